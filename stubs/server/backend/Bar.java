/*
 * Keeps topics, questions and replies in static lists loaded from seed-bar.json, and registers the
 * /app/topic, /app/questions, /app/follow and /app/reply routes on Backend. Those routes answer
 * with string codes ("0" for success, other values for errors) or with JSON. Session checks go
 * through Accounts.bySession with the request's userid and sn. New ids come from the shared
 * counter nextId, which starts at 1000 and also names uploaded background images. List routes use
 * page, which walks the rows newest first and returns ten per page under pageNow, pageSize and
 * datas. Deleting questions also drops every reply whose question is gone, and the json helpers
 * add names and avatars from Accounts plus, for a question, the first reply written by the topic's
 * owner.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Bar routes of the backend stand-in: topics ("问吧") with owners and review states, questions, replies, follows. */
public class Bar {
	/** A topic; status 0 waits for review, 1 is approved, 2 rejected (with a reason). */
	public static class Topic {
		public int id, userid, status;
		public String topicuser, title, content, bgimg = "", telphone, reason = "";
		public Set<Integer> fans = new LinkedHashSet<Integer>();
	}

	public static class Question {
		public int id, topicid, userid;
		public String content, addtime;
	}

	public static class Reply {
		public int id, questionid, userid, touserid;
		public String content, addtime;
	}

	public static final List<Topic> topics = new ArrayList<Topic>();
	public static final List<Question> questions = new ArrayList<Question>();
	public static final List<Reply> replies = new ArrayList<Reply>();
	static final int PAGE = 10;
	static int nextId = 1000;

	static void register() throws Exception {
		JSONObject seed = Backend.seed("seed-bar.json");
		topics.addAll(seed.getJSONArray("topics").toJavaList(Topic.class));
		questions.addAll(seed.getJSONArray("questions").toJavaList(Question.class));
		replies.addAll(seed.getJSONArray("replies").toJavaList(Reply.class));
		for (Object f : seed.getJSONArray("follows"))
			topic(((JSONObject) f).getIntValue("topicid")).fans.add(((JSONObject) f).getIntValue("userid"));

		Backend.route("/app/topic/topics", req -> {
			String key = req.get("filtercond");
			return page(req, topics, t -> t.status == 1 && (key == null || (t.title + t.topicuser + t.content).contains(key)),
					t -> json(t, req.num("userid", 0)));
		});
		Backend.route("/app/topic/myTopic", req -> {
			String code = session(req);
			if (code != null)
				return code;
			for (Topic t : topics)
				if (t.userid == req.num("userid", 0))
					return json(t, t.userid);
			return "";
		});
		Backend.route("/app/topic/topicById", req -> {
			Topic t = topic(req.num("topicid", 0));
			return t == null ? new JSONObject() : json(t, req.num("userid", 0));
		});
		Backend.route("/app/topic/applyTopic", req -> {
			Accounts.User u = Accounts.bySession(req.get("userid"), req.get("sn"));
			if (u == null)
				return "1202";
			if (blank(req.get("topicuser")))
				return "4003";
			if (blank(req.get("telphone")))
				return "4004";
			if (blank(req.get("title")))
				return "4005";
			if (blank(req.get("content")))
				return "4006";
			Topic t = null;
			for (Topic o : topics)
				if (o.userid == u.id)
					t = o;
			if (t == null) {
				t = new Topic();
				t.id = ++nextId;
				t.userid = u.id;
				topics.add(t);
			}
			t.topicuser = req.get("topicuser");
			t.title = req.get("title");
			t.telphone = req.get("telphone");
			t.content = req.get("content");
			t.status = 0;
			t.reason = "";
			if (!blank(req.get("bgimg"))) {
				byte[] img = Base64.getMimeDecoder().decode(req.get("bgimg"));
				t.bgimg = "/upload/topic/" + t.id + "-" + (++nextId) + ".jpg";
				Backend.route(t.bgimg, r -> img);
			}
			u.istopic = 1;
			return "0";
		});

		Backend.route("/app/questions/findAll", req -> {
			int topicid = req.num("topicid", 0);
			return page(req, questions, q -> q.topicid == topicid, q -> json(q));
		});
		Backend.route("/app/questions/findById", req -> {
			Question q = question(req.num("questionid", 0));
			return q == null ? new JSONObject() : json(q);
		});
		Backend.route("/app/questions/addQuestion", req -> {
			if (Accounts.byId(req.num("userid", 0)) == null)
				return "4001";
			if (topic(req.num("topicid", 0)) == null)
				return "4008";
			if (blank(req.get("content")))
				return "4007";
			Question q = new Question();
			q.id = ++nextId;
			q.topicid = req.num("topicid", 0);
			q.userid = req.num("userid", 0);
			q.content = req.get("content").trim();
			q.addtime = now();
			questions.add(q);
			return "0";
		});
		Backend.route("/app/questions/delQuestionsByTopic", req -> {
			List<String> ids = Arrays.asList(String.valueOf(req.get("questionids")).split(","));
			int topicid = req.num("topicid", 0);
			boolean gone = questions.removeIf(q -> q.topicid == topicid && ids.contains(String.valueOf(q.id)));
			replies.removeIf(r -> question(r.questionid) == null);
			return gone ? "0" : "1";
		});

		Backend.route("/app/follow/follow", req -> follow(req, true));
		Backend.route("/app/follow/cancelFollow", req -> follow(req, false));
		Backend.route("/app/follow/myFollow", req -> {
			JSONArray out = new JSONArray();
			Accounts.User u = Accounts.bySession(req.get("userid"), req.get("sn"));
			for (Topic t : topics)
				if (u != null && t.fans.contains(u.id)) {
					JSONObject o = json(t, u.id);
					o.put("topicid", t.id);
					out.add(o);
				}
			return out;
		});

		Backend.route("/app/reply/findReplys", req -> {
			int questionid = req.num("questionid", 0);
			return page(req, replies, r -> r.questionid == questionid, r -> json(r));
		});
		Backend.route("/app/reply/addReply", req -> {
			if (Accounts.bySession(req.get("userid"), req.get("sn")) == null)
				return "4001";
			if (question(req.num("questionid", 0)) == null)
				return "4008";
			if (blank(req.get("content")))
				return "4007";
			Reply r = new Reply();
			r.id = ++nextId;
			r.questionid = req.num("questionid", 0);
			r.userid = req.num("userid", 0);
			r.touserid = req.num("touserid", 0);
			r.content = req.get("content").trim();
			r.addtime = now();
			replies.add(r);
			return "0";
		});
		Backend.route("/app/reply/delReplys", req -> replies.removeIf(
				r -> r.id == req.num("replyids", 0) && r.userid == req.num("userid", 0)) ? "0" : "1");
		Backend.route("/app/reply/myReply", req -> {
			Accounts.User u = Accounts.bySession(req.get("userid"), req.get("sn"));
			return page(req, replies, r -> u != null && r.userid == u.id, r -> json(r));
		});
	}

	/** "1001" unknown user, "1202" the session token does not match, else null. */
	static String session(Backend.Req req) {
		if (Accounts.byId(req.num("userid", 0)) == null)
			return "1001";
		return Accounts.bySession(req.get("userid"), req.get("sn")) == null ? "1202" : null;
	}

	static String follow(Backend.Req req, boolean on) {
		if (blank(req.get("userid")))
			return "4001";
		String code = session(req);
		if (code != null)
			return code;
		Topic t = topic(req.num("topicid", 0));
		if (t == null)
			return "4002";
		if (on)
			t.fans.add(req.num("userid", 0));
		else
			t.fans.remove(req.num("userid", 0));
		return "0";
	}

	/** One page (newest first) of the rows that match, as the app's list envelope. */
	static <T> JSONObject page(Backend.Req req, List<T> all, Predicate<T> match, java.util.function.Function<T, JSONObject> json) {
		List<T> rows = new ArrayList<T>();
		for (int i = all.size() - 1; i >= 0; i--)
			if (match.test(all.get(i)))
				rows.add(all.get(i));
		int p = Math.max(1, req.num("pagenow", 1));
		JSONArray datas = new JSONArray();
		for (int i = (p - 1) * PAGE; i < rows.size() && i < p * PAGE; i++)
			datas.add(json.apply(rows.get(i)));
		JSONObject out = new JSONObject(true);
		out.put("pageNow", p);
		out.put("pageSize", PAGE);
		out.put("datas", datas);
		return out;
	}

	public static JSONObject json(Topic t, int userid) {
		JSONObject o = (JSONObject) JSON.toJSON(t);
		o.remove("fans");
		o.put("headimg", head(t.userid));
		o.put("follownum", t.fans.size());
		o.put("isfollow", t.fans.contains(userid) ? 1 : 0);
		return o;
	}

	public static JSONObject json(Question q) {
		Topic t = topic(q.topicid);
		JSONObject o = (JSONObject) JSON.toJSON(q);
		o.put("username", name(q.userid));
		o.put("headimg", head(q.userid));
		o.put("topicuser", t == null ? "" : t.topicuser);
		int count = 0;
		o.put("replyid", 0);
		for (Reply r : replies)
			if (r.questionid == q.id) {
				count++;
				if (t != null && r.userid == t.userid && o.getIntValue("replyid") == 0) {
					o.put("replyid", r.id);
					o.put("replydate", r.addtime);
					o.put("replycontent", r.content);
				}
			}
		o.put("replynum", count);
		return o;
	}

	public static JSONObject json(Reply r) {
		Question q = question(r.questionid);
		Topic t = q == null ? null : topic(q.topicid);
		JSONObject o = (JSONObject) JSON.toJSON(r);
		o.put("istopic", t != null && t.userid == r.userid ? 1 : 0);
		o.put("headimg", head(r.userid));
		o.put("topicuser", t == null ? "" : t.topicuser);
		o.put("replyuser", name(r.userid));
		o.put("touser", r.touserid > 0 ? name(r.touserid) : "");
		o.put("questioncontent", q == null ? "" : q.content);
		return o;
	}

	public static Topic topic(int id) {
		for (Topic t : topics)
			if (t.id == id)
				return t;
		return null;
	}

	public static Question question(int id) {
		for (Question q : questions)
			if (q.id == id)
				return q;
		return null;
	}

	static String name(int userid) {
		Accounts.User u = Accounts.byId(userid);
		return u == null ? "" : u.username;
	}

	static String head(int userid) {
		Accounts.User u = Accounts.byId(userid);
		return u == null ? "" : u.headimg;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
