/*
 * Loads the headline, the news, the tip-offs and their comments from seed-news.json into fastjson
 * lists, and registers the /app/news and /app/blog routes. feed filters by channel, keyword and
 * author and reverses the order; page cuts out ten rows; view copies an item and adds its author's
 * name and avatar. A new comment's or tip-off's id is one more than the id of the last entry in
 * its list. The detail routes answer an HTML page with escaped text, images whose tap calls
 * imagelistener.openImage, and the comments. discuss returns comments under each screen's key
 * names with a page count rounded up, so 11 comments give PgCount 2. Write routes check for
 * "1001", "1202", "3001" or "3002" before answering "0".
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * News and tip-offs ("鲜料", blog in the app) of the backend stand-in: the feeds (paged, by keyword, by
 * author), the headline, comments, the user's comments, writing a tip-off with pictures, and the article
 * pages the detail screens show. Items and comments are the fastjson objects of seed-news.json.
 */
public class News {
	static final int PAGE_SIZE = 10;
	static JSONObject headline;
	public static final List<JSONObject> news = new ArrayList<JSONObject>(), blogs = new ArrayList<JSONObject>();
	public static final List<JSONObject> newsComments = new ArrayList<JSONObject>(), blogComments = new ArrayList<JSONObject>();

	static void register() throws Exception {
		JSONObject seed = Backend.seed("seed-news.json");
		headline = seed.getJSONObject("headline");
		news.addAll(seed.getJSONArray("news").toJavaList(JSONObject.class));
		blogs.addAll(seed.getJSONArray("blogs").toJavaList(JSONObject.class));
		newsComments.addAll(seed.getJSONArray("newsComments").toJavaList(JSONObject.class));
		blogComments.addAll(seed.getJSONArray("blogComments").toJavaList(JSONObject.class));

		Backend.route("/app/news/getAdInfo", req -> headline == null ? "{}" : headline);
		Backend.route("/app/news/getNewsByChannel", req -> page(feed(news, req.num("channelid", 0), null, -1), req.num("pagenow", 1)));
		Backend.route("/app/news/getNewsByCond", req -> page(feed(news, 0, req.get("filtercond"), -1), req.num("pagenow", 1)));
		Backend.route("/app/news/getNewsDetail", req -> html(find(news, req.num("newsid", 0)), newsComments));
		Backend.route("/app/news/shareNewsDetail", req -> html(find(news, req.num("newsid", 0)), newsComments));
		Backend.route("/app/news/addNewsComment", req -> comment(req, news, newsComments, "newsid"));
		Backend.route("/app/news/get_news_discuss", req -> discuss(find(news, req.num("newsid", 0)), newsComments,
				req.num("page", 1), "Id", "NewsID", "Username", null, "content"));
		Backend.route("/app/news/myNewsComment", req -> mine(req, news, newsComments));

		Backend.route("/app/blog/queryBlog", req -> {
			int userid = req.get("userid") == null ? -1 : req.num("userid", 0);
			if (userid != -1 && Accounts.bySession(req.get("userid"), req.get("sn")) == null)
				return "1202";
			return page(feed(blogs, 0, req.get("filtercond"), userid), req.num("pagenow", 1));
		});
		Backend.route("/app/blog/getBlogDetail", req -> html(find(blogs, req.num("blogid", 0)), blogComments));
		Backend.route("/app/blog/shareBlogDetail", req -> html(find(blogs, req.num("blogid", 0)), blogComments));
		Backend.route("/app/blog/addBlogComment", req -> comment(req, blogs, blogComments, "blogid"));
		Backend.route("/app/blog/get_blog_discuss", req -> discuss(find(blogs, req.num("blogid", 0)), blogComments,
				req.num("page", 1), "ID", "BlogID", "UserName", "UserID", "Content"));
		Backend.route("/app/blog/myBlogComment", req -> mine(req, blogs, blogComments));
		Backend.route("/app/blog/addBlog", News::addBlog);
	}

	public static JSONObject find(List<JSONObject> items, int id) {
		for (JSONObject item : items)
			if (item.getIntValue("id") == id)
				return item;
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The item as the app reads it; a tip-off carries its author's name and avatar. */
	public static JSONObject view(JSONObject item) {
		JSONObject v = (JSONObject) item.clone();
		Accounts.User u = item.containsKey("userid") ? Accounts.byId(item.getIntValue("userid")) : null;
		if (u != null) {
			v.put("username", u.username);
			v.put("headimg", u.headimg);
		}
		return v;
	}

	/** Newest first; channel 0 is every channel; a keyword matches title or text; userid -1 is anyone's. */
	static List<JSONObject> feed(List<JSONObject> items, int channel, String keyword, int userid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject item : items)
			if ((channel == 0 || item.getIntValue("channelid") == channel) && (userid == -1 || item.getIntValue("userid") == userid)
					&& (blank(keyword) || (item.getString("title") + item.getString("content")).contains(keyword.trim())))
				out.add(0, view(item));
		return out;
	}

	/** {datas, pageSize}: page pagenow (from 1) of the list. */
	static JSONObject page(List<?> all, int pagenow) {
		JSONObject out = new JSONObject();
		int from = Math.min(all.size(), Math.max(0, (pagenow - 1) * PAGE_SIZE));
		out.put("datas", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
		out.put("pageSize", PAGE_SIZE);
		return out;
	}

	static List<JSONObject> commentsOf(JSONObject item, List<JSONObject> comments) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : comments)
			if (item != null && c.getIntValue("infoid") == item.getIntValue("id"))
				out.add(0, c);
		return out;
	}

	static String name(JSONObject comment) {
		Accounts.User u = Accounts.byId(comment.getIntValue("userid"));
		return u == null ? "" : u.username;
	}

	/** {"PgCount", "List"} of an item's comments, with the key names (and case) each screen reads. */
	static JSONObject discuss(JSONObject item, List<JSONObject> comments, int page, String id, String infoid, String user,
			String userid, String content) {
		List<JSONObject> all = commentsOf(item, comments);
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			JSONObject c = all.get(i), row = new JSONObject(true);
			row.put(id, c.getString("id"));
			row.put(infoid, c.getString("infoid"));
			row.put(user, name(c));
			if (userid != null)
				row.put(userid, c.getString("userid"));
			row.put(content, c.getString("content"));
			row.put("PostTime", c.getString("posttime"));
			rows.add(row);
		}
		JSONObject out = new JSONObject(true);
		out.put("PgCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		out.put("List", rows);
		return out;
	}

	/** Adds a comment: 1001 no such account, 1202 not logged in, 3001 no such item, 3002 blank text. */
	static Object comment(Backend.Req req, List<JSONObject> items, List<JSONObject> comments, String idParam) {
		if (Accounts.byId(req.num("userid", -1)) == null)
			return "1001";
		if (Accounts.bySession(req.get("userid"), req.get("sn")) == null)
			return "1202";
		JSONObject item = find(items, req.num(idParam, -1));
		if (item == null)
			return "3001";
		if (blank(req.get("content")))
			return "3002";
		JSONObject c = new JSONObject();
		c.put("id", comments.isEmpty() ? 1 : comments.get(comments.size() - 1).getIntValue("id") + 1);
		c.put("infoid", item.getIntValue("id"));
		c.put("userid", req.num("userid", 0));
		c.put("content", req.get("content").trim());
		c.put("posttime", now());
		comments.add(c);
		return "0";
	}

	/** 1202 unless logged in, else {datas, pageSize} of the user's comments, each with its item's fields. */
	static Object mine(Backend.Req req, List<JSONObject> items, List<JSONObject> comments) {
		Accounts.User u = Accounts.bySession(req.get("userid"), req.get("sn"));
		if (u == null)
			return "1202";
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			JSONObject item = find(items, c.getIntValue("infoid"));
			if (c.getIntValue("userid") == u.id && item != null) {
				JSONObject row = view(item);
				row.put("id", c.getIntValue("id"));
				row.put("infoid", item.getIntValue("id"));
				row.put("username", u.username);
				row.put("content", c.getString("content"));
				row.put("posttime", c.getString("posttime"));
				out.add(0, row);
			}
		}
		return page(out, req.num("pagenow", 1));
	}

	/** A new tip-off: its pictures (comma-separated Base64) are stored and served; titleimg lists their paths. */
	static Object addBlog(Backend.Req req) {
		if (Accounts.byId(req.num("userid", -1)) == null)
			return "1001";
		if (Accounts.bySession(req.get("userid"), req.get("sn")) == null)
			return "1202";
		if (blank(req.get("title")) || blank(req.get("content")))
			return "3002";
		int id = blogs.isEmpty() ? 1 : blogs.get(blogs.size() - 1).getIntValue("id") + 1;
		List<String> paths = new ArrayList<String>();
		for (String part : req.get("contentimg") == null ? new String[0] : req.get("contentimg").split(",")) {
			final byte[] image = Base64.getMimeDecoder().decode(part.trim());
			if (image.length == 0)
				continue;
			String path = "/upload/blog/" + id + "_" + paths.size() + ".jpg";
			Backend.route(path, r -> image);
			paths.add(path);
		}
		JSONObject b = new JSONObject();
		b.put("id", id);
		b.put("userid", req.num("userid", 0));
		b.put("title", req.get("title").trim());
		b.put("content", req.get("content").trim());
		b.put("titleimg", String.join(",", paths));
		b.put("address", req.get("address"));
		b.put("longitude", req.get("longitude") == null ? 0 : Double.parseDouble(req.get("longitude")));
		b.put("latitude", req.get("latitude") == null ? 0 : Double.parseDouble(req.get("latitude")));
		b.put("posttime", now());
		blogs.add(b);
		Backend.log("tip-off " + id + " by user " + b.get("userid") + " with " + paths.size() + " pictures");
		return "0";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The article page: title, author and time, text, pictures (a tap opens them full screen) and comments. */
	static String html(JSONObject item, List<JSONObject> comments) {
		if (item == null)
			return "<html><head><meta charset=\"utf-8\"></head><body><p>内容不存在</p></body></html>";
		JSONObject v = view(item);
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(v.getString("title")))
				.append("</title><script>function refreshPage(){location.reload();}</script></head><body><h3>")
				.append(esc(v.getString("title"))).append("</h3><p>").append(esc(v.getString("username"))).append(" ")
				.append(esc(v.getString("posttime"))).append("</p><p>").append(esc(v.getString("content"))).append("</p>");
		for (String img : v.getString("titleimg").split(","))
			if (!img.isEmpty())
				sb.append("<p><img src=\"").append(esc(img)).append("\" onclick=\"imagelistener.openImage(this.src)\"></p>");
		List<JSONObject> all = commentsOf(item, comments);
		sb.append("<h4>评论(").append(all.size()).append(")</h4>");
		for (JSONObject c : all)
			sb.append("<p><b>").append(esc(name(c))).append("</b> ").append(esc(c.getString("posttime"))).append("<br>")
					.append(esc(c.getString("content"))).append("</p>");
		return sb.append("</body></html>").toString();
	}
}
