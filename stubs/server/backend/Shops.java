/*
 * Loads kinds, shops, foods, shop comments, life articles, orders and help articles from
 * seed-shops.json into static lists, then registers each handler under /app/shop/ through route,
 * which passes a String answer through unchanged and serializes any other answer to JSON with null
 * values kept. Most list handlers filter one of these lists with a predicate and hand it to page,
 * which returns six items per page plus the page count, each under keys chosen by the caller.
 * Comment, life-comment and order submissions first look the user up in Accounts, then append to
 * the shared lists, and new comments and orders take their ids from the nextId counter, which
 * starts at 1000. Refund requests find an order by its number, check the account name and sn
 * against the order's owner, and move payState to 4 only while it is still 0 or 1.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Shops routes of the backend stand-in: business kinds, shops with positions, shop comments, life
 * articles with comments, discounts and recommended shops, menus, orders with refunds, help
 * articles and the searches. Users and sessions come from Accounts (uid plus sn as the password).
 */
public class Shops {
	public static class Kind {
		public String id, name, img;
	}

	public static class Shop {
		public String id, name, classId, mobile, tel, address, content, style, qq, hours, discount, pay, pic;
		public int click;
		public boolean rec;
		public double lng, lat;
	}

	public static class Food {
		public int id, classId;
		public String shopId, name, price, pic;
		public boolean taochan, sellout;
	}

	public static class Comment {
		public int id, userId;
		public String shopId, content, time;
	}

	public static class Life {
		public int id, userId, click, comments;
		public String title, author, content, pic, lng, lat;
		public long time;
	}

	public static class Item {
		public int foodId, num;
	}

	/** An order; payState 0 unpaid, 1 paid, 2 shipped, 3 done, 4 refunded. A refund names the user by account or name. */
	public static class Order {
		public int id, userId, payState;
		public String shopId, orderNum, name, mobile, address;
		public long time;
		public List<Item> goods = new ArrayList<Item>();
	}

	public static class Help {
		public int id;
		public String title, content, time;
	}

	public static final List<Kind> kinds = new ArrayList<Kind>();
	public static final List<Shop> shops = new ArrayList<Shop>();
	public static final List<Food> foods = new ArrayList<Food>();
	public static final List<Comment> comments = new ArrayList<Comment>();
	public static final List<Life> lifes = new ArrayList<Life>();
	public static final List<Order> orders = new ArrayList<Order>();
	public static final List<Help> helps = new ArrayList<Help>();
	/** Comments on life articles: article id and text, in the order they came. */
	public static final List<String[]> lifeComments = new ArrayList<String[]>();
	static final int PAGE = 6;
	static int nextId = 1000;

	static void register() throws Exception {
		JSONObject seed = Backend.seed("seed-shops.json");
		kinds.addAll(seed.getJSONArray("kinds").toJavaList(Kind.class));
		shops.addAll(seed.getJSONArray("shops").toJavaList(Shop.class));
		foods.addAll(seed.getJSONArray("foods").toJavaList(Food.class));
		comments.addAll(seed.getJSONArray("comments").toJavaList(Comment.class));
		lifes.addAll(seed.getJSONArray("lifes").toJavaList(Life.class));
		orders.addAll(seed.getJSONArray("orders").toJavaList(Order.class));
		helps.addAll(seed.getJSONArray("helps").toJavaList(Help.class));

		route("get_business_kind_list", req -> {
			JSONArray out = new JSONArray();
			for (Kind k : kinds)
				out.add(obj("id", k.id, "Img", k.img, "Name", k.name));
			return out;
		});
		route("get_business_kind_list1", req -> {
			JSONArray out = new JSONArray();
			for (Kind k : kinds)
				out.add(obj("id", k.id, "Img", k.img, "ClassName", k.name));
			return obj("Datalist", out);
		});
		route("get_shop_list1", req -> {
			String cid = req.get("cid"), key = req.get("key");
			return page(req.num("page", 1), shops, s -> ("0".equals(cid) || s.classId.equals(cid)) && s.name.contains(key == null ? "" : key),
					Shops::json, "TotalPageCount", "Datalist");
		});
		route("get_shop_info_click", req -> {
			Shop s = shop(req.get("sid"));
			if (s == null)
				return "0";
			s.click++;
			return "1";
		});
		route("get_life_preferential", req -> page(req.num("page", 1), shops, s -> s.discount != null, Shops::json, "TotalPageCount", "ShopList"));
		route("get_recommend", req -> {
			JSONArray out = new JSONArray();
			for (Shop s : shops)
				if (s.rec)
					out.add(json(s));
			return out;
		});
		route("post_search_shop", req -> {
			String key = req.get("key"), cid = req.get("cid");
			double lng = num(req.get("Longitude")), lat = num(req.get("Latitude"));
			return page(req.num("page", 1), shops, s -> (s.name + s.address + s.content).contains(key == null ? "" : key)
					&& ("0".equals(cid) || s.classId.equals(cid)) && (lng == 0 || lat == 0 || km(lat, lng, s.lat, s.lng) <= 5),
					Shops::json, "TotalPageCount", "ShopList");
		});
		route("get_my_comments_shop", Shops::myComments);

		route("get_if_can_comments", req -> Accounts.bySession(req.get("uid"), req.get("pwd")) != null && shop(req.get("sid")) != null ? "3" : "0");
		route("get_shop_comments", req -> {
			List<Comment> list = new ArrayList<Comment>();
			for (Comment c : comments)
				if (c.shopId.equals(req.get("sid")))
					list.add(0, c);
			return page(req.num("page", 1), list, c -> true, c -> {
				Accounts.User u = Accounts.byId(c.userId);
				return obj("id", c.id + "", "PID", "0", "UserID", c.userId + "", "PostTime", c.time, "PostIP", "127.0.0.1", "Islock", false,
						"commid", c.id + "", "cType", "0", "ShopID", c.shopId, "Content", c.content, "UserName", u == null ? "" : u.username);
			}, "TotalPageCount", "CommList");
		});
		route("post_submit_shop_comments", req -> {
			Accounts.User u = Accounts.byId(req.num("uid", 0));
			if (u == null || shop(req.get("sid")) == null || blank(req.get("comm")))
				return obj("ErrCode", 1);
			Comment c = new Comment();
			c.id = nextId++;
			c.userId = u.id;
			c.shopId = req.get("sid");
			c.content = req.get("comm");
			c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			comments.add(c);
			return obj("ErrCode", 0);
		});

		route("get_shops_list", req -> page(req.num("page", 1), lifes, l -> true, Shops::json, "PgCount", "List"));
		route("post_search_shop_ad", req -> {
			String key = req.get("key");
			if (!"searhLifelist".equals(req.get("action")))
				return "";
			return page(req.num("page", 1), lifes, l -> (l.title + l.content).contains(key == null ? "" : key), Shops::json, "PgCount", "List");
		});
		route("get_life_detail", req -> {
			for (Life l : lifes)
				if ((l.id + "").equals(req.get("id")))
					return obj("Title", l.title, "Author", l.author, "DateNum", "/Date(" + l.time + ")/", "Content", "<p>" + l.content + "</p>");
			return "";
		});
		route("post_news_comments_submit", req -> {
			Life life = null;
			for (Life l : lifes)
				if ((l.id + "").equals(req.get("infoid")))
					life = l;
			if (Accounts.bySession(req.get("uid"), req.get("Pwd")) == null || life == null || blank(req.get("comm")))
				return obj("ErrCode", 1);
			life.comments++;
			lifeComments.add(new String[] { life.id + "", req.get("uid"), req.get("comm") });
			return obj("ErrCode", 0);
		});

		route("get_food_list", req -> {
			List<Food> list = new ArrayList<Food>();
			for (Food f : foods)
				if (f.shopId.equals(req.get("sid")))
					list.add(f);
			if (list.isEmpty())
				return obj("TotalPageCount", 0, "FoodList", null);
			return page(req.num("page", 1), list, f -> true, f -> obj("FoodId", f.id, "BuyNumber", 0, "Name", f.name, "Price", f.price, "UnitId", "份",
					"Pic", f.pic, "Discount", 10.0, "ClassId", f.classId, "IsTaoChan", f.taochan, "PostTime", "2016-03-01", "IsSellOut", f.sellout,
					"ShopId", f.shopId), "TotalPageCount", "FoodList");
		});
		route("post_submit_order", req -> {
			Accounts.User u = Accounts.bySession(req.get("uid"), req.get("Pwd"));
			if (u == null)
				return obj("ErrCode", 1, "Msg", "请先登录");
			Order o = new Order();
			for (String part : req.get("foods").split(",")) {
				String[] p = part.split(":");
				Food f = food(Integer.parseInt(p[0]));
				if (f == null || !f.shopId.equals(req.get("sid")) || f.sellout)
					return obj("ErrCode", 2, "Msg", "菜品已下架");
				Item item = new Item();
				item.foodId = f.id;
				item.num = Integer.parseInt(p[1]);
				o.goods.add(item);
			}
			o.id = nextId++;
			o.userId = u.id;
			o.shopId = req.get("sid");
			o.time = System.currentTimeMillis();
			o.orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)) + o.id;
			o.name = req.get("name");
			o.mobile = req.get("mobile");
			o.address = req.get("address");
			orders.add(o);
			return obj("ErrCode", 0, "Msg", "下单成功，订单号" + o.orderNum);
		});
		route("get_my_order", req -> {
			Accounts.User u = Accounts.bySession(req.get("uid"), req.get("pwd"));
			if (u == null)
				return "";
			List<Order> list = new ArrayList<Order>();
			for (Order o : orders)
				if (o.userId == u.id)
					list.add(0, o);
			return page(req.num("page", 1), list, o -> true, Shops::json, "TotalPageCount", "TableList");
		});
		route("get_chargebacks", req -> {
			Accounts.User u = Accounts.byAccount(req.get("username"));
			if (u != null && (u.sn == null || !u.sn.equals(req.get("pwd"))))
				u = null;
			for (Order o : orders)
				if (o.orderNum.equals(req.get("ordernum"))) {
					if (u == null || o.userId != u.id)
						return obj("ErrCode", 2, "Msg", "请先登录");
					if (o.payState > 1)
						return obj("ErrCode", 1, "Msg", "商家已发货，不能退款");
					o.payState = 4;
					return obj("ErrCode", 0, "Msg", "退款申请已提交");
				}
			return obj("ErrCode", 3, "Msg", "订单不存在");
		});

		route("get_life_helper", req -> page(req.num("page", 1), helps, h -> true,
				h -> obj("id", h.id, "title", h.title, "Content", h.content, "PostTime", h.time), "TotalPageCount", "TableList"));
	}

	/** Registers /app/shop/NAME; the answer goes out as JSON with its null values kept. */
	static void route(String name, Backend.Route route) {
		Backend.route("/app/shop/" + name, req -> {
			Object out = route.answer(req);
			return out instanceof String ? out : JSON.toJSONString(out, SerializerFeature.WriteMapNullValue);
		});
	}

	/** The shops the user has commented on. */
	static Object myComments(Backend.Req req) {
		int uid = req.num("userid", 0);
		return page(req.num("page", 1), shops, s -> {
			for (Comment c : comments)
				if (c.userId == uid && c.shopId.equals(s.id))
					return true;
			return false;
		}, Shops::json, "TotalPageCount", "ShopList");
	}

	static <T> JSONObject page(int page, List<T> all, Predicate<T> keep, Function<T, Object> json, String countKey, String listKey) {
		List<T> list = new ArrayList<T>();
		for (T t : all)
			if (keep.test(t))
				list.add(t);
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE; i >= 0 && i < list.size() && i < page * PAGE; i++)
			out.add(json.apply(list.get(i)));
		return obj(countKey, (list.size() + PAGE - 1) / PAGE, listKey, out);
	}

	public static JSONObject json(Shop s) {
		// a missing phone is sent as empty text, as the screens read it
		return obj("id", s.id, "ShopName", s.name, "Mobile", s.mobile == null ? "" : s.mobile, "Tel", s.tel == null ? "" : s.tel,
				"AddRess", s.address, "ClassID", s.classId,
				"Content", s.content, "PostTime", "2016-01-01 00:00:00", "PostIP", "127.0.0.1", "IsLock", 0, "UserID", "1", "Click", s.click + "",
				"Pic", s.pic, "IsRec", s.rec, "QQ", s.qq, "YYTime", s.hours, "Discount", s.discount, "Style", s.style, "XiaoFei", s.pay,
				"Longitude", s.lng, "Latitude", s.lat);
	}

	static JSONObject json(Life l) {
		Accounts.User u = Accounts.byId(l.userId);
		return obj("UserId", l.userId + "", "UserPic", u == null ? "" : u.headimg, "UserName", l.author, "Id", l.id + "",
				"PostTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(l.time)), "Click", l.click + "", "Comments", l.comments,
				"Pic", l.pic, "Title", l.title, "Content", l.content, "Longitude", l.lng, "Latitude", l.lat);
	}

	static JSONObject json(Order o) {
		JSONArray goods = new JSONArray();
		double total = 0;
		for (Item i : o.goods) {
			Food f = food(i.foodId);
			total += Double.parseDouble(f.price) * i.num;
			goods.add(obj("Foodname", f.name, "Foodpic", f.pic, "Price", f.price, "Paystate", o.payState, "IsTaoChan", f.taochan,
					"FoodNUM", i.num, "ShopId", f.shopId, "id", f.id));
		}
		String time = "/Date(" + o.time + ")/";
		return obj("Trade_no", "", "Paymethod", 0, "Wl", 0, "Paystate", o.payState, "Isfrom", 0, "Shopname", shop(o.shopId).name,
				"id", o.id + "", "EnterUserId", o.userId + "", "CustmerName", o.name, "Mobile", o.mobile, "Address", o.address,
				"OrderTime", time, "PostTime", time, "State", o.payState + "", "TableId", "", "OrderPrice", total + "", "FoodListIds", "",
				"TotalPrice", total + "", "ModifyTime", time, "OrderNum", o.orderNum, "PeopleNUM", "1", "ShopId", o.shopId,
				"OrderUserId", o.userId + "", "Goodslist", goods);
	}

	public static Shop shop(String id) {
		for (Shop s : shops)
			if (s.id.equals(id))
				return s;
		return null;
	}

	static Food food(int id) {
		for (Food f : foods)
			if (f.id == id)
				return f;
		return null;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
