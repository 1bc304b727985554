package stub;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stub's own rules that jobs rest on: paging, filters, distance, sessions, ownership. */
public class MarketServerTest {
	static MarketServer server;

	@BeforeClass
	public static void start() {
		server = new MarketServer();
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void reset() {
		server.reset();
	}

	/** Raw JSON in the query, as BaseTitleActivity posts it; form=true posts it as a form field. */
	static JSONObject post(String json, boolean form) throws Exception {
		String url = server.baseUrl() + "liuda/App" + (form ? "" : "?jsonParameters=" + json);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		if (form) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("jsonParameters=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(b);
		}
		return new JSONObject(b.toString("UTF-8"));
	}

	static String token(String phone) throws Exception {
		post("{\"trxcode\":\"T_UserRegister\",\"mobile_phone\":\"" + phone + "\",\"password\":\"p\"}", false);
		return post("{\"trxcode\":\"T_UserLogin\",\"mobile_phone\":\"" + phone + "\",\"password\":\"p\"}", false)
				.getJSONObject("resBody").getString("token");
	}

	static JSONObject add(String token, String id, String type, String text, String lat, String lng) throws Exception {
		return post("{\"trxcode\":\"T_AddGoods\",\"type\":\"" + type + "\",\"title\":\"" + text + "\",\"content\":\""
				+ text + "\",\"token\":\"" + token + "\",\"goods_id\":\"" + id + "\",\"place_latitude\":\"" + lat
				+ "\",\"place_longitude\":\"" + lng + "\"}", false);
	}

	static JSONArray search(String type, String kw, String page, String lat, String lng) throws Exception {
		return post("{\"trxcode\":\"Q_serchGoods\",\"type_id\":\"" + type + "\",\"title\":\"\",\"content\":\"" + kw
				+ "\",\"place_latitude\":\"" + lat + "\",\"place_longitude\":\"" + lng + "\",\"pageSize\":5" + page
				+ "}", false).getJSONObject("resBody").getJSONArray("datas");
	}

	static String ids(JSONArray a) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++)
			s.append(a.getJSONObject(i).getString("goods_id")).append(' ');
		return s.toString().trim();
	}

	@Test
	public void searchIsNewestFirstPagedAndFilteredByTypeAndKeyword() throws Exception {
		String t = token("100");
		for (int i = 0; i < 6; i++)
			add(t, "g" + i, "T1", "pear", "", "");
		add(t, "a", "T2", "apple", "", "");
		assertEquals("g5 g4 g3 g2 g1", ids(search("T1", "", ",\"pageNo\":1", "", "")));
		assertEquals("g0", ids(search("T1", "", ",\"pageNo\":\"2\"", "", "")));
		assertEquals("a g5 g4 g3 g2", ids(search("", "", "", "", "")));
		assertEquals("a", ids(search("", "appl", ",\"pageNo\":1", "", "")));
	}

	/** The app's twice-encoded text is stored plain, whether the JSON came in the query or a form field. */
	@Test
	public void twiceEncodedTextIsStoredPlainInBothRequestForms() throws Exception {
		String t = token("100"), e = URLEncoder.encode(URLEncoder.encode("旧车 a+b&c", "UTF-8"), "UTF-8");
		add(t, "q", "T1", e, "", "");
		post("{\"trxcode\":\"T_AddGoods\",\"type\":\"T1\",\"title\":\"" + e + "\",\"content\":\"" + e
				+ "\",\"token\":\"" + t + "\",\"goods_id\":\"f\"}", true);
		JSONArray a = search("", e, "", "", "");
		assertEquals("f q", ids(a));
		assertEquals("旧车 a+b&c", a.getJSONObject(0).getString("title"));
		assertEquals("旧车 a+b&c", a.getJSONObject(1).getString("content"));
	}

	@Test
	public void distanceIsGreatCircleKmOrEmptyWithoutACoordinate() throws Exception {
		String t = token("100");
		add(t, "bj", "T1", "x", "39.9042", "116.4074");
		add(t, "none", "T1", "y", "", "");
		JSONArray a = search("T1", "", "", "31.2304", "121.4737");
		assertEquals("", a.getJSONObject(0).getString("distance"));
		assertEquals(1067.3, Double.parseDouble(a.getJSONObject(1).getString("distance")), 1.0);
		assertEquals("", search("T1", "x", "", "", "121.4737").getJSONObject(0).getString("distance"));
	}

	@Test
	public void sessionsAreCheckedAndOnlyOwnGoodsAreDeleted() throws Exception {
		String owner = token("100"), other = token("200");
		JSONObject r = post("{\"trxcode\":\"T_AddGoods\",\"token\":\"bad\",\"goods_id\":\"x\"}", true);
		assertEquals("0001 登录状态异常", r.getString("resCode") + " " + r.getString("resMessage"));
		add(owner, "g", "T1", "pear", "", "");
		String del = "{\"trxcode\":\"T_SetMyGoods\",\"set_type\":\"delete\",\"goods_id\":\"g\",\"token\":\"";
		assertEquals("0007", post(del + other + "\"}", true).getString("resCode"));
		assertEquals("g", ids(search("", "", "", "", "")));
		assertEquals("0000", post(del + owner + "\"}", true).getString("resCode"));
		assertEquals("", ids(search("", "", "", "", "")));
	}
}
