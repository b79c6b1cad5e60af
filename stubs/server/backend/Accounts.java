/*
 * Keeps users, session tokens and pending codes in static in-memory collections; register() must
 * run before the server is bound, since it loads seed-accounts.json and then binds each account
 * route with Backend.route, where Backend runs answers one at a time under its class lock. The
 * .ashx routes answer JSON maps with messages, while the /app/user routes answer bare numeric
 * codes or the user's JSON from json(u). The .ashx login hashes the plain password with md5, but
 * the /app routes compare or store accpass as sent, ignoring case on login. send() logs a random
 * six-digit code under the phone or e-mail address that to() picks, and codeOk() removes it on its
 * first match. add() gives each new user one more than the highest id present, so the first user
 * on an empty list gets 1.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts of the backend stand-in: users, sessions (sn), the codes "sent" by text message or
 * e-mail (kept in codes and written to the log), the update record and the ad.
 * Passwords are kept as the MD5 hex the app sends as accpass.
 */
public class Accounts {
	/** A user; the JSON field names are those the app's Userinfo reads. */
	public static class User {
		public int id, sex, isrep, istopic;
		public String sn, username, headimg = "", phone, email, accpass, logintype, openid;
	}

	public static final List<User> users = new ArrayList<User>();
	/** The last code sent to each phone number or e-mail address. */
	public static final Map<String, String> codes = new HashMap<String, String>();
	/** The version on offer (its versionCode, APK URL and text) and the current ad. */
	public static int versionCode, adErrcode, adIndex;
	public static String apkUrl, depict, adImage;
	private static final Random random = new Random();
	private static int uploads;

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

	/** The user with this phone number, e-mail address or user name, or null. */
	public static User byAccount(String account) {
		for (User u : users)
			if (!blank(account) && (account.equals(u.phone) || account.equals(u.email) || account.equals(u.username)))
				return u;
		return null;
	}

	static User byOpenid(String logintype, String openid) {
		for (User u : users)
			if (openid != null && openid.equals(u.openid) && u.logintype.equals(logintype))
				return u;
		return null;
	}

	static void register() throws Exception {
		JSONObject seed = Backend.seed("seed-accounts.json");
		users.addAll(seed.getJSONArray("users").toJavaList(User.class));
		JSONObject version = seed.getJSONObject("version"), ad = seed.getJSONObject("ad");
		versionCode = version.getIntValue("code");
		apkUrl = version.getString("url");
		depict = version.getString("depict");
		adErrcode = ad.getIntValue("errcode");
		adIndex = ad.getIntValue("index");
		adImage = ad.getString("image");

		// ReqBakColation GETs (relative to http://news.example/) and the legacy register POST
		Backend.route("/Api/GetVersionInfo.ashx", r -> map("ErrCode", 0, "Url", apkUrl, "UserId", versionCode, "Depict", depict));
		Backend.route(URI.create(apkUrl).getPath(), r -> ("stand-in package, version " + versionCode).getBytes(StandardCharsets.UTF_8));
		Backend.route("/Api/GetAd.ashx", r -> map("Errcode1", adErrcode, "PageIndex", adIndex, "Datalist", adImage));
		Backend.route("/Api/Login.ashx", r -> {
			User u = byAccount(r.get("UserName"));
			if (u == null || !md5(r.get("PassWord")).equalsIgnoreCase(u.accpass))
				return map("Message", "用户名或密码错误", "UserId", "", "Password", "");
			return map("Message", "登录成功", "UserId", String.valueOf(u.id), "Password", session(u));
		});
		Backend.route("/Api/ThirdPartyLogin.ashx", r -> {
			User u = byOpenid(r.get("LoginFrom"), r.get("Uid"));
			return u == null ? map("UserID", "", "Password", "") : map("UserID", String.valueOf(u.id), "Password", session(u));
		});
		Backend.route("/Api/GetUserInfo.ashx", r -> {
			User u = byId(r.num("UserId", 0));
			return u == null ? "" : map("Sex", u.sex == 1 ? "女" : "男", "PicHead", u.headimg);
		});
		Backend.route("/Api/Register.ashx", r -> {
			String name = r.get("UserName"), pass = r.get("PassWord");
			if (blank(name) || blank(pass))
				return "账号和密码不能为空";
			if (!pass.equals(r.get("RePassWord")))
				return "两次输入的密码不一致";
			if (byAccount(name) != null || byAccount(r.get("tel")) != null || byAccount(r.get("Email")) != null)
				return "该账号、手机号或邮箱已被注册";
			User u = add();
			u.username = name;
			u.accpass = md5(pass);
			u.phone = r.get("tel");
			u.email = r.get("Email");
			u.sex = "woman".equals(r.get("Sex")) ? 1 : 0;
			return "注册成功";
		});
		Backend.route("/Api/ForgetPassword.ashx", r -> {
			User u = byAccount(r.get("Email"));
			if (u == null || !r.get("Email").equals(u.email))
				return map("ErrCode", 1, "Msg", "该邮箱未注册");
			send(u.email);
			return map("ErrCode", 0, "Msg", "验证码已发送到您的邮箱");
		});
		Backend.route("/Api/SubmitPassword.ashx", r -> {
			User u = byAccount(r.get("Email"));
			if (u == null || !r.get("Email").equals(u.email))
				return map("ErrCode", 1, "Msg", "该邮箱未注册");
			if (blank(r.get("PassWord")) || !r.get("PassWord").equals(r.get("RePassWord")))
				return map("ErrCode", 1, "Msg", "两次输入的密码不一致");
			if (!codeOk(u.email, r.get("Code")))
				return map("ErrCode", 1, "Msg", "验证码错误");
			u.accpass = md5(r.get("PassWord"));
			return map("ErrCode", 0, "Msg", "密码修改成功，请用新密码登录");
		});

		// AsyncHttpClient form POSTs on MyConstants.DOMAIN: bare codes or the user's JSON
		Backend.route("/app/user/login", r -> {
			String account = r.get("account"), pass = r.get("accpass");
			if (blank(account) || blank(pass))
				return "1000";
			User u = byAccount(account);
			if (u == null)
				return "1001";
			if (!pass.equalsIgnoreCase(u.accpass))
				return "1002";
			u.sn = newSn();
			return json(u);
		});
		Backend.route("/app/user/thirdLoginUpDate", r -> {
			String type = r.get("logintype"), openid = r.get("openid");
			if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type))
				return "5001";
			if (blank(openid))
				return "5002";
			User u = byOpenid(type, openid);
			if (u == null) {
				u = add();
				u.logintype = type;
				u.openid = openid;
			}
			if (!blank(r.get("username")))
				u.username = r.get("username");
			if (!blank(r.get("headimg")))
				u.headimg = r.get("headimg");
			u.sn = newSn();
			return json(u);
		});
		Backend.route("/app/user/getCheckCode", r -> {
			String phone = r.get("mobile");
			if (phone == null || !phone.matches("1\\d{10}"))
				return "1003";
			return byAccount(phone) != null ? "1004" : send(phone);
		});
		Backend.route("/app/user/register", r -> {
			String phone = r.get("account");
			if (byAccount(phone) != null)
				return "1001";
			if (blank(r.get("accpass")))
				return "1008";
			if (blank(r.get("checkcode")))
				return "1009";
			if (!codeOk(phone, r.get("checkcode")))
				return "1010";
			User u = add();
			u.username = u.phone = phone;
			u.accpass = r.get("accpass");
			return "1011";
		});
		Backend.route("/app/user/forgotCheckCode", r -> {
			String account = r.get("account") != null ? r.get("account") : r.get("mobile");
			User u = byAccount(account);
			return u == null ? "1001" : send(to(u, account));
		});
		Backend.route("/app/user/forgotPassCom", r -> {
			String account = r.get("account");
			if (blank(account))
				return "1007";
			if (blank(r.get("accpass")))
				return "1008";
			if (blank(r.get("checkcode")))
				return "1009";
			User u = byAccount(account);
			if (u == null)
				return "1001";
			if (!codeOk(to(u, account), r.get("checkcode")))
				return "1010";
			u.accpass = r.get("accpass");
			return "0";
		});
		Backend.route("/app/user/getCode", r -> {
			User u = byId(r.num("userid", 0));
			return u == null ? "1001" : send(to(u, null));
		});
		Backend.route("/app/user/updatePasword", r -> {
			User u = bySession(r.get("userid"), r.get("sn"));
			if (u == null)
				return "1001";
			if (blank(r.get("accpass")))
				return "1008";
			if (blank(r.get("checkcode")))
				return "1009";
			if (!codeOk(to(u, null), r.get("checkcode")))
				return "1010";
			u.accpass = r.get("accpass");
			return "0";
		});
		Backend.route("/app/user/updateUser", r -> {
			User u = bySession(r.get("userid"), r.get("sn"));
			if (u == null)
				throw new IllegalArgumentException("updateUser: userid and sn do not match");
			u.sex = r.num("sex", u.sex);
			if (!blank(r.get("username")))
				u.username = r.get("username");
			if (!blank(r.get("headimg"))) {
				byte[] image = Base64.getMimeDecoder().decode(r.get("headimg"));
				u.headimg = "/upload/head/" + u.id + "_" + (++uploads) + ".jpg";
				Backend.route(u.headimg, q -> image);
			}
			return json(u);
		});
	}

	public static User add() {
		User u = new User();
		for (User other : users)
			u.id = Math.max(u.id, other.id);
		u.id++;
		users.add(u);
		return u;
	}

	/** The address a code for this user goes to: the e-mail address if one was typed, else the phone. */
	static String to(User u, String account) {
		return account != null && account.contains("@") || u.phone == null ? u.email : u.phone;
	}

	/** "Sends" a new code to a phone number (1006) or an e-mail address (1016). */
	static String send(String to) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(to, code);
		boolean email = to.contains("@");
		Backend.log((email ? "e-mail to " : "text message to ") + to + ": 验证码 " + code);
		return email ? "1016" : "1006";
	}

	/** A code is good once. */
	static boolean codeOk(String to, String code) {
		if (to == null || code == null || !code.equals(codes.get(to)))
			return false;
		codes.remove(to);
		return true;
	}

	static String session(User u) {
		if (u.sn == null)
			u.sn = newSn();
		return u.sn;
	}

	static String newSn() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static JSONObject json(User u) {
		return map("id", u.id, "sn", u.sn, "username", u.username, "headimg", u.headimg, "sex", u.sex, "isrep", u.isrep,
				"istopic", u.istopic);
	}

	static JSONObject map(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
