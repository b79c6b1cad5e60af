package backend;

import java.util.ArrayList;
import java.util.List;

/** Accounts of the backend stand-in: users, sessions (sn) and the account routes. */
public class Accounts {
	/** A user; the JSON field names are those the app's Userinfo reads. */
	public static class User {
		public int id, sex, isrep, istopic;
		public String sn, username, headimg = "", phone, email, accpass;
	}

	public static final List<User> users = new ArrayList<User>();

	public static User byId(int id) {
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	/** The user whose id and session token match, or null. */
	public static User bySession(String userid, String sn) {
		for (User u : users)
			if (String.valueOf(u.id).equals(userid) && u.sn != null && u.sn.equals(sn))
				return u;
		return null;
	}

	static void register() throws Exception {
	}
}
