package stub;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's server (which cannot be had): a small working replacement that keeps
 * everything in memory. It answers POST .../App (jsonParameters as a form field), POST
 * .../upServer (multipart photo upload) and GET .../upload/&lt;file&gt;.
 * Start: new MarketServer().start(); or run main (prints the base URL, runs until killed).
 */
public class MarketServer extends NanoHTTPD {
	static final String SESSION_MSG = "登录状态异常";
	static final String[][] TYPES = { { "T1", "闲置" }, { "T2", "求助" }, { "T3", "活动" },
			{ "T4", "交友" }, { "T5", "其他" } };
	/**
	 * Fields the app URL-encodes once inside jsonParameters, stored plain: the form decode gives
	 * the JSON as the app built it, and one layer is left on these.
	 */
	static final String[] ENCODED = { "title", "content", "message", "name", "signature", "area" };

	static class User {
		String id, phone, password, name, logo = "", area = "", signature = "", sex = "", registerDate;
	}

	static class Goods {
		long seq;
		String id, userId, type, title, content, lat, lng, time;
	}

	static class Comment {
		long seq;
		String goodsId, userId, message, time;
	}

	/** A follow (T_SetMyGuanzuUser) or a friend (T_SetMyFavUser): from -> to. */
	static class Link {
		String from, to, time;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
	private final Map<String, List<String>> images = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Link> follows = new ArrayList<Link>();
	private final List<Link> friends = new ArrayList<Link>();
	private long seq, nextUserId;

	private final int port;

	public MarketServer() {
		this(freePort());
	}

	private MarketServer(int port) {
		super("127.0.0.1", port);
		this.port = port;
		reset();
	}

	private static int freePort() {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	@Override
	public void start() {
		try {
			super.start(SOCKET_READ_TIMEOUT, true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clears all data back to the initial state (only the goods types exist). */
	public synchronized void reset() {
		users.clear();
		tokens.clear();
		goods.clear();
		images.clear();
		files.clear();
		comments.clear();
		follows.clear();
		friends.clear();
		seq = 0;
		nextUserId = 1;
	}

	public static void main(String[] args) throws Exception {
		MarketServer s = new MarketServer();
		s.start();
		System.out.println("MarketServer at " + s.baseUrl());
		Thread.currentThread().join();
	}

	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (session.getMethod() == Method.GET && uri.contains("/upload/")) {
				byte[] data = file(uri.substring(uri.lastIndexOf("/upload/") + 8));
				if (data == null)
					return text(Response.Status.NOT_FOUND, "");
				return close(newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri),
						new ByteArrayInputStream(data), data.length));
			}
			if (session.getMethod() == Method.POST) {
				Map<String, String> parts = new HashMap<String, String>();
				session.parseBody(parts);
				Map<String, String> parms = session.getParms();
				if (uri.endsWith("/App"))
					return text(Response.Status.OK, app(parms.get("jsonParameters")).toString());
				if (uri.endsWith("/upServer") && parts.get("file") != null)
					return text(Response.Status.OK,
							upload(parms, Files.readAllBytes(Paths.get(parts.get("file")))));
				return text(Response.Status.BAD_REQUEST, "");
			}
		} catch (Exception e) {
			return text(Response.Status.INTERNAL_ERROR, "");
		}
		return text(Response.Status.NOT_FOUND, "");
	}

	private static Response text(Response.Status status, String body) {
		return close(newFixedLengthResponse(status, "text/plain;charset=UTF-8", body));
	}

	private static Response close(Response r) {
		r.closeConnection(true);
		return r;
	}

	private synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** Multipart upload: the photo kept as upload/&lt;fileName&gt;, an image tied to goods staffid. */
	private synchronized String upload(Map<String, String> parms, byte[] data) {
		String name = last(parms.get("fileName"));
		files.put(name, data);
		if ("image".equals(parms.get("type"))) {
			String staffid = str(parms.get("staffid"));
			if (!images.containsKey(staffid))
				images.put(staffid, new ArrayList<String>());
			if (!images.get(staffid).contains(name))
				images.get(staffid).add(name);
		}
		return "upload/" + name;
	}

	/** One trxcode request; always answers trxcode, resCode, resMessage and resBody. */
	synchronized JSONObject app(String json) throws JSONException {
		JSONObject q;
		try {
			q = new JSONObject(json == null ? "" : json);
		} catch (JSONException e) {
			q = new JSONObject();
		}
		for (String k : ENCODED)
			if (q.has(k))
				q.put(k, decode(q.optString(k)));
		String trx = q.optString("trxcode");
		JSONObject body = new JSONObject();
		String err = handle(trx, q, body, tokens.get(q.optString("token")) == null ? null
				: users.get(tokens.get(q.optString("token"))));
		JSONObject r = new JSONObject();
		r.put("trxcode", trx);
		r.put("resCode", err == null ? "0000" : err.substring(0, 4));
		r.put("resMessage", err == null ? "成功" : err.substring(4));
		r.put("resBody", err == null ? body : new JSONObject());
		return r;
	}

	/** Fills body; returns null on success or resCode + resMessage. */
	private String handle(String trx, JSONObject q, JSONObject body, User me) throws JSONException {
		JSONArray datas = new JSONArray();
		switch (trx) {
		case "T_UserRegister":
		case "T_UserLogin": {
			User u = byPhone(q.optString("mobile_phone"));
			if (trx.equals("T_UserRegister")) {
				if (u != null)
					return "0004该手机号已注册";
				u = new User();
				u.id = String.valueOf(nextUserId++);
				u.phone = q.optString("mobile_phone");
				u.name = u.phone;
				u.password = q.optString("password");
				u.registerDate = now();
				users.put(u.id, u);
			} else if (u == null) {
				return "0003用户不存在";
			} else if (!u.password.equals(q.optString("password"))) {
				return "0002密码错误";
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.id);
			body.put("user_id", u.id).put("token", token).put("contactid", "c" + u.id)
					.put("name", u.name).put("logo_image", u.logo);
			return null;
		}
		case "T_UserFindPassword": {
			User u = byPhone(q.optString("mobile_phone"));
			if (u == null)
				return "0003用户不存在";
			body.put("password", u.password);
			return null;
		}
		case "Q_GoodsTypes":
			for (String[] t : TYPES)
				datas.put(new JSONObject().put("type", t[0]).put("name", t[1]));
			body.put("datas", datas);
			return null;
		case "Q_serchGoods": {
			String type = q.optString("type_id");
			String kw = q.optString("content").length() > 0 ? q.optString("content") : q.optString("title");
			List<Goods> list = new ArrayList<Goods>();
			for (Goods g : newest())
				if ((type.isEmpty() || type.equals(g.type))
						&& (kw.isEmpty() || g.title.contains(kw) || g.content.contains(kw)))
					list.add(g);
			for (Goods g : page(list, q)) {
				User u = users.get(g.userId);
				datas.put(goodsRow(g, "image").put("user_id", g.userId).put("username", u.name)
						.put("contactid", "c" + u.id).put("logo_image", u.logo)
						.put("place_longitude", g.lng).put("place_latitude", g.lat)
						.put("distance", distance(q.optString("place_latitude"),
								q.optString("place_longitude"), g.lat, g.lng)));
			}
			body.put("datas", datas);
			return null;
		}
		case "Q_UserInfo": {
			User u = users.get(q.optString("user_id"));
			if (u == null && q.optString("user_id").isEmpty())
				u = me;
			if (u == null)
				return "0003用户不存在";
			body.put("user_id", u.id).put("name", u.name).put("mobile_phone", u.phone)
					.put("logo_image", u.logo).put("register_date", u.registerDate).put("area", u.area)
					.put("signature", u.signature).put("sex", u.sex).put("subid", "sub" + u.id)
					.put("subtoken", "subtoken" + u.id).put("contactid", "c" + u.id)
					.put("usertoken", "usertoken" + u.id);
			return null;
		}
		case "Q_UserGoods":
			goodsOf(q.optString("user_id"), q, body);
			return null;
		case "T_GoodsComment":
			for (Comment c : newestComments())
				if (c.goodsId.equals(q.optString("goods_id")))
					datas.put(commentRow(c));
			body.put("datas", datas);
			return null;
		case "Q_DeleteImage": {
			List<String> list = images.get(q.optString("goods_id"));
			String name = last(q.optString("imageName"));
			if (list == null || !list.remove(name))
				return "0005图片不存在";
			files.remove(name);
			return null;
		}
		}
		if (!isSessionTrx(trx))
			return "9999未知的交易";
		if (me == null)
			return "0001" + SESSION_MSG;
		switch (trx) {
		case "T_UserUpdatePassword":
			if (!me.password.equals(q.optString("password")))
				return "0002密码错误";
			me.password = q.optString("new_password");
			return null;
		case "T_AddGoods": {
			if (goods.containsKey(q.optString("goods_id")))
				return "0006商品已存在";
			Goods g = new Goods();
			g.seq = ++seq;
			g.id = q.optString("goods_id");
			g.userId = me.id;
			g.type = q.optString("type");
			g.title = q.optString("title");
			g.content = q.optString("content");
			g.lat = q.optString("place_latitude");
			g.lng = q.optString("place_longitude");
			g.time = now();
			goods.put(g.id, g);
			return null;
		}
		case "T_SetMyGoods": {
			Goods g = goods.get(q.optString("goods_id"));
			if (g == null)
				return "0005商品不存在";
			if (!g.userId.equals(me.id))
				return "0007只能删除自己的商品";
			goods.remove(g.id);
			List<String> list = images.remove(g.id);
			if (list != null)
				for (String f : list)
					files.remove(f);
			return null;
		}
		case "T_SetMyGuanzuUser":
		case "T_SetMyFavUser": {
			boolean follow = trx.equals("T_SetMyGuanzuUser");
			String to = q.optString(follow ? "guanzu_user_id" : "fav_user_id");
			if (!users.containsKey(to))
				return "0003用户不存在";
			List<Link> links = follow ? follows : friends;
			for (Link l : links)
				if (l.from.equals(me.id) && l.to.equals(to))
					return null;
			Link l = new Link();
			l.from = me.id;
			l.to = to;
			l.time = now();
			links.add(0, l);
			return null;
		}
		case "Q_GuanzuUsers":
			for (Link l : follows)
				if (l.from.equals(me.id)) {
					User u = users.get(l.to);
					datas.put(new JSONObject().put("guanzu_user_id", u.id).put("name", u.name)
							.put("mobile_phone", u.phone).put("logo_image", u.logo)
							.put("register_date", u.registerDate).put("time14", l.time));
				}
			body.put("datas", datas);
			return null;
		case "Q_FavUsers":
			for (Link l : friends)
				if (l.from.equals(me.id)) {
					User u = users.get(l.to);
					datas.put(new JSONObject().put("user_id", me.id).put("fav_user_id", u.id)
							.put("username", u.name).put("logo_image", u.logo).put("contactid", "c" + u.id)
							.put("subid", "sub" + u.id).put("subtoken", "subtoken" + u.id)
							.put("usertoken", "usertoken" + u.id));
				}
			body.put("datas", datas);
			return null;
		case "T_GuanzuUserGoods": {
			List<Goods> list = new ArrayList<Goods>();
			for (Goods g : newest())
				for (Link l : follows)
					if (l.from.equals(me.id) && l.to.equals(g.userId))
						list.add(g);
			for (Goods g : page(list, q))
				datas.put(goodsRow(g, "food_name"));
			body.put("datas", datas);
			return null;
		}
		case "Q_MyGoods":
			goodsOf(me.id, q, body);
			return null;
		case "Q_MobileUserCount": {
			int mine = 0, fans = 0, count = 0;
			for (Link l : follows) {
				mine += l.from.equals(me.id) ? 1 : 0;
				fans += l.to.equals(me.id) ? 1 : 0;
			}
			for (Goods g : goods.values())
				count += g.userId.equals(me.id) ? 1 : 0;
			body.put("mygzusercount", String.valueOf(mine)).put("bgzusercount", String.valueOf(fans))
					.put("usergoods", String.valueOf(count));
			return null;
		}
		case "Q_MobileUserUpdate": {
			me.name = q.optString("name");
			me.area = q.optString("area");
			me.signature = q.optString("signature");
			me.sex = q.optString("sex");
			String logo = last(q.optString("logo_image"));
			if (logo.isEmpty())
				me.logo = "";
			else if (files.containsKey(logo))
				me.logo = "upload/" + logo;
			return null;
		}
		case "T_AddGoodsComment": {
			if (!goods.containsKey(q.optString("goods_id")))
				return "0005商品不存在";
			Comment c = new Comment();
			c.seq = ++seq;
			c.goodsId = q.optString("goods_id");
			c.userId = me.id;
			c.message = q.optString("message");
			c.time = now();
			comments.add(c);
			return null;
		}
		case "T_InitComment":
			for (Comment c : newestComments()) {
				Goods g = goods.get(c.goodsId);
				if (g != null && g.userId.equals(me.id))
					datas.put(commentRow(c));
			}
			body.put("datas", datas);
			return null;
		default: // Q_AllUserInfo
			String name = q.optString("name"), phone = q.optString("mobile_phone");
			for (User u : users.values())
				if (name.isEmpty() ? !phone.isEmpty() && u.phone.equals(phone) : u.name.contains(name))
					datas.put(new JSONObject().put("user_id", u.id).put("name", u.name)
							.put("signature", u.signature).put("logo_image", u.logo));
			body.put("datas", datas);
			return null;
		}
	}

	private static boolean isSessionTrx(String trx) {
		return Arrays.asList("T_UserUpdatePassword", "T_AddGoods", "T_SetMyGoods", "T_SetMyGuanzuUser",
				"T_SetMyFavUser", "Q_GuanzuUsers", "Q_FavUsers", "T_GuanzuUserGoods", "Q_MyGoods",
				"Q_MobileUserCount", "Q_MobileUserUpdate", "T_AddGoodsComment", "T_InitComment",
				"Q_AllUserInfo").contains(trx);
	}

	/** Q_UserGoods / Q_MyGoods: the user's goods, newest first, one page. */
	private void goodsOf(String userId, JSONObject q, JSONObject body) throws JSONException {
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : newest())
			if (g.userId.equals(userId))
				list.add(g);
		JSONArray datas = new JSONArray();
		for (Goods g : page(list, q))
			datas.put(goodsRow(g, "image"));
		body.put("datas", datas);
	}

	/** goods_id, type, title, content, create_time14 and items[{imageKey: "upload/file"}]. */
	private JSONObject goodsRow(Goods g, String imageKey) throws JSONException {
		JSONArray items = new JSONArray();
		if (images.containsKey(g.id))
			for (String f : images.get(g.id))
				items.put(new JSONObject().put(imageKey, "upload/" + f));
		return new JSONObject().put("goods_id", g.id).put("type", g.type).put("title", g.title)
				.put("content", g.content).put("create_time14", g.time).put("items", items);
	}

	private JSONObject commentRow(Comment c) throws JSONException {
		User u = users.get(c.userId);
		return new JSONObject().put("message", c.message).put("user_id", c.userId).put("time14", c.time)
				.put("goods_id", c.goodsId).put("name", u.name).put("logo_image", u.logo);
	}

	private List<Goods> newest() {
		List<Goods> list = new ArrayList<Goods>(goods.values());
		list.sort((a, b) -> Long.compare(b.seq, a.seq));
		return list;
	}

	private List<Comment> newestComments() {
		List<Comment> list = new ArrayList<Comment>(comments);
		list.sort((a, b) -> Long.compare(b.seq, a.seq));
		return list;
	}

	/** pageSize / pageNo arrive as numbers or strings; pageNo missing means 1. */
	private static <T> List<T> page(List<T> list, JSONObject q) {
		int size = Math.max(1, q.optInt("pageSize", 10));
		int from = (Math.max(1, q.optInt("pageNo", 1)) - 1) * size;
		return from >= list.size() ? new ArrayList<T>()
				: new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** Great-circle distance in km ("12.345"); "" when either side lacks a coordinate. */
	static String distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
			return String.format(Locale.ROOT, "%.3f", 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h))));
		} catch (NumberFormatException | NullPointerException e) {
			return "";
		}
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Last path segment: "upload/a.png" -> "a.png". */
	private static String last(String s) {
		s = str(s);
		return s.substring(s.lastIndexOf('/') + 1);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
	}
}
