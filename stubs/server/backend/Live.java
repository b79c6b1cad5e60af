/*
 * Holds rooms, feed entries, comments and muted "liveid:userid" pairs in static lists seeded from
 * seed-live.json, and registers the /app/live routes. The helpers user and own resolve the session
 * and, for writes, require a reporter (isrep 1) who owns the room; otherwise they return a code
 * string, so each route checks for a String first. New rooms, entries and comments go to the front
 * of their lists, so the ten-row slices from page come out newest first. Publishing an entry sets
 * its room's status to 1 and stopLive sets it to 2. Pictures and videos are decoded by store and
 * served under /upload/live through a newly added route.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Live routes of the backend stand-in: rooms, their feed, comments and mutes. Lists keep the newest first. */
public class Live {
	static final int SIZE = 10;

	/** A row written by a user, shown with the user's name and avatar. */
	public static class Owned {
		public int id, userid;

		public String getUsername() {
			Accounts.User u = Accounts.byId(userid);
			return u == null ? "" : u.username;
		}

		public String getHeadimg() {
			Accounts.User u = Accounts.byId(userid);
			return u == null ? "" : u.headimg;
		}
	}

	public static class Room extends Owned {
		public int status;
		public String title, desc, livebg = "";
	}

	public static class Entry {
		public int id, liveid, contenttype;
		public String content, addtime;
	}

	public static class Comm extends Owned {
		public int liveid;
		public String content, addtime;
	}

	public static final List<Room> rooms = new ArrayList<Room>();
	public static final List<Entry> entries = new ArrayList<Entry>();
	public static final List<Comm> comms = new ArrayList<Comm>();
	/** "liveid:userid" of muted users. */
	public static final Set<String> muted = new HashSet<String>();
	static int nextId = 1000, files;

	static void register() throws Exception {
		JSONObject seed = Backend.seed("seed-live.json");
		rooms.addAll(seed.getJSONArray("rooms").toJavaList(Room.class));
		entries.addAll(seed.getJSONArray("entries").toJavaList(Entry.class));
		comms.addAll(seed.getJSONArray("comments").toJavaList(Comm.class));
		muted.addAll(seed.getJSONArray("muted").toJavaList(String.class));

		Backend.route("/app/live/teletextList", r -> page(rooms, r));
		Backend.route("/app/live/myTeletextList", r -> {
			List<Room> mine = new ArrayList<Room>();
			if (Accounts.bySession(r.get("userid"), r.get("sn")) != null)
				for (Room room : rooms)
					if (room.userid == r.num("userid", 0))
						mine.add(room);
			return page(mine, r);
		});
		Backend.route("/app/live/createTeletext", r -> {
			Object u = user(r, true);
			if (u instanceof String)
				return u;
			Room room = new Room();
			room.id = ++nextId;
			room.userid = ((Accounts.User) u).id;
			edit(room, r);
			rooms.add(0, room);
			return "0";
		});
		Backend.route("/app/live/updateTeletext", r -> {
			Object room = own(r);
			if (room instanceof String)
				return room;
			edit((Room) room, r);
			return "0";
		});
		Backend.route("/app/live/deleLive", r -> {
			Object room = own(r);
			if (room instanceof String)
				return room;
			rooms.remove(room);
			return "0";
		});
		Backend.route("/app/live/stopLive", r -> {
			Object room = own(r);
			if (room instanceof String)
				return room;
			((Room) room).status = 2;
			return "0";
		});
		Backend.route("/app/live/teletextDetail", r -> {
			Object u = user(r, false);
			return u instanceof String ? u : page(of(entries, r.num("liveid", 0)), r);
		});
		Backend.route("/app/live/publishTeletext", r -> {
			Object room = own(r);
			if (room instanceof String)
				return room;
			String content = r.get("content");
			if (content == null || content.trim().isEmpty())
				return "6002";
			Entry e = new Entry();
			e.id = ++nextId;
			e.liveid = ((Room) room).id;
			e.contenttype = r.num("contenttype", 0);
			e.content = e.contenttype == 0 ? content : store(content, e.contenttype == 1 ? ".jpg" : ".mp4");
			e.addtime = now();
			entries.add(0, e);
			((Room) room).status = 1;
			return "0";
		});
		Backend.route("/app/live/deleTeletext", r -> {
			Object room = own(r);
			if (room instanceof String)
				return room;
			for (Entry e : of(entries, ((Room) room).id))
				if (e.id == r.num("detailid", 0))
					return entries.remove(e) ? "0" : "1";
			return "1";
		});
		Backend.route("/app/live/commList", r -> {
			Object u = user(r, false);
			return u instanceof String ? u : page(of(comms, r.num("liveid", 0)), r);
		});
		Backend.route("/app/live/commTeletext", r -> {
			Object u = user(r, false);
			if (u instanceof String)
				return u;
			String content = r.get("content");
			if (content == null || content.trim().isEmpty())
				return "6002";
			if (room(r) == null)
				return "6003";
			if (muted.contains(r.get("liveid") + ":" + ((Accounts.User) u).id))
				return "6005";
			Comm c = new Comm();
			c.id = ++nextId;
			c.liveid = r.num("liveid", 0);
			c.userid = ((Accounts.User) u).id;
			c.content = content;
			c.addtime = now();
			comms.add(0, c);
			return "0";
		});
		Backend.route("/app/live/deleComm", r -> {
			Object u = user(r, true);
			if (u instanceof String)
				return u;
			for (Comm c : of(comms, r.num("liveid", 0)))
				if (c.id == r.num("commid", 0))
					return comms.remove(c) ? "0" : "1";
			return "1";
		});
		Backend.route("/app/live/silenceUser", r -> {
			Object u = user(r, true);
			if (u instanceof String)
				return u;
			if (room(r) == null)
				return "6003";
			if (Accounts.byId(r.num("slcuserid", 0)) == null)
				return "6004";
			muted.add(r.get("liveid") + ":" + r.get("slcuserid"));
			return "0";
		});
	}

	/**
	 * The user of the request's userid and sn, or the code the app shows: "1001" no such account, "1202" signed in
	 * elsewhere, "1203" not a reporter (when asked).
	 */
	static Object user(Backend.Req r, boolean reporter) {
		Accounts.User u = Accounts.bySession(r.get("userid"), r.get("sn"));
		if (u == null)
			return Accounts.byId(r.num("userid", 0)) == null ? "1001" : "1202";
		return reporter && u.isrep != 1 ? "1203" : u;
	}

	/** The request's room when the user is the reporter who owns it; else a code ("6003" no such room). */
	static Object own(Backend.Req r) {
		Object u = user(r, true);
		if (u instanceof String)
			return u;
		Room room = room(r);
		if (room == null)
			return "6003";
		return room.userid == ((Accounts.User) u).id ? room : "1203";
	}

	static Room room(Backend.Req r) {
		for (Room room : rooms)
			if (room.id == r.num("liveid", 0))
				return room;
		return null;
	}

	static void edit(Room room, Backend.Req r) {
		room.title = r.get("title");
		room.desc = r.get("desc");
		if (r.get("livebg") != null)
			room.livebg = store(r.get("livebg"), ".jpg");
	}

	static <T> List<T> of(List<T> all, int liveid) {
		List<T> out = new ArrayList<T>();
		for (T t : all)
			if ((t instanceof Entry ? ((Entry) t).liveid : ((Comm) t).liveid) == liveid)
				out.add(t);
		return out;
	}

	static Map<String, Object> page(List<?> all, Backend.Req r) {
		int p = Math.max(1, r.num("pagenow", 1));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("pageNow", p);
		m.put("pageSize", SIZE);
		m.put("datas", new ArrayList<Object>(all.subList(Math.min(all.size(), (p - 1) * SIZE), Math.min(all.size(), p * SIZE))));
		return m;
	}

	/** Keeps an uploaded Base64 file and serves it at the returned path. */
	static String store(String base64, String ext) {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		String path = "/upload/live/" + (++files) + ext;
		Backend.route(path, r -> bytes);
		return path;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
