/*
 * Robolectric tests that drive the publish screen, type picker, goods detail, comments screen, a
 * user's page and the location screen against the server reached through AppTestSupport, then
 * check both the screens and what the server returns. Each test starts from a reset server and a
 * login as 13800000001, kept in me. The publishing tests add photos through the album picker, wait
 * until each upload is served, publish, and read the goods back with a direct Q_serchGoods call.
 * The detail tests seed a second user's goods 900 with two images and two comments through
 * sellerGoods and open GoodDetailActivity on it through detail().
 */
package com.obvinia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.obvinia.main.ui.CommentsActivity;
import com.obvinia.main.ui.GoodDetailActivity;
import com.obvinia.main.ui.HPActivity;
import com.obvinia.main.ui.ImageActivity;
import com.obvinia.main.ui.LocationActivity;
import com.obvinia.main.ui.MainActivity;
import com.obvinia.main.ui.TypeActivity;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.bean.MainImgBean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Publishing with photos, the detail, comments, a user's page and location. */
@RunWith(RobolectricTestRunner.class)
public class PublishAndDetailTest {
	/**
	 * The login response; its token and user_id are used to post comments as this user and to
	 * check who owns the published goods.
	 */
	private JSONObject me;

	@Before
	public void setUp() {
		// The reset comes first so goods, comments and uploads left by earlier tests cannot show
		// up in searches.
		AppTestSupport.server().reset();
		// Robolectric resets shadow state between tests, so external storage is reported as
		// mounted again before each one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = AppTestSupport.login("13800000001", "pw1");
	}

	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Each row is built fresh by the adapter and the view with the given id is read; a null
		// adapter gives an empty list, and a row without that id fails with a
		// NullPointerException.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean served(String name) {
		try {
			// Fetches the file by name from the liuda/upload/ path; only a 200 counts and any
			// exception gives false, so the check works as a wait condition both ways.
			HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + "liuda/upload/" + name)
					.openConnection();
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	/** Type list shown by TypeActivity; clicks the row of the given name. */
	private static void pickType(TypeActivity types, String name) {
		ListView list = (ListView) types.findViewById(R.id.listview);
		// The types arrive after setup, so the list is read only once its adapter is set.
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(List.of("闲置", "求助", "活动", "交友", "其他"), texts(list, android.R.id.text1));
		// Clicks by the row's position; no view is passed and the id is 0.
		list.performItemClick(null, texts(list, android.R.id.text1).indexOf(name), 0);
	}

	private static MainActivity publishScreen() {
		// The publish screen with type T1, the type the deletion test later searches for.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("type", "T1").putExtra("name", "闲置")).setup().get();
	}

	/** Add button -> 相册 -> the picker hands back a PNG; waits until the upload reached the server. */
	private static String addAlbumPhoto(MainActivity main) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// The last cell is the add button, at position count - 1.
		int count = grid.getAdapter().getCount();
		grid.performItemClick(null, count - 1, 0);
		// Item 1 of the dialog is the album choice; the picker it asks for is read below, not run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The screen must ask for the picked photo with request code 8, which the result below
		// answers.
		assertEquals(8, pick.requestCode);
		File png = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// A photo adds one cell before the add button: an empty grid has count 1, and after the
		// first photo the count is 2 with the photo at position 0, so getItem(count - 1) is the
		// new photo.
		assertEquals(count + 1, grid.getAdapter().getCount());
		String name = ((MainImgBean) grid.getAdapter().getItem(count - 1)).getName();
		// Returns only once the server serves the file, so a later publish sees every photo
		// uploaded.
		AppTestSupport.idleUntil(() -> served(name));
		return name;
	}

	private static void release(MainActivity main, String content) {
		((TextView) main.findViewById(R.id.et_content)).setText(content);
		main.findViewById(R.id.tv_release).performClick();
	}

	private static JSONArray search(String type) throws Exception {
		// Page 1 of 5 rows seen from 31.240, 121.480; with an empty type the tests read across all
		// types and take row 0 as the goods just published.
		return AppTestSupport.call("Q_serchGoods", "type_id", type, "title", "", "content", "", "pageSize", 5,
				"pageNo", 1, "place_latitude", "31.240", "place_longitude", "121.480")
				.getJSONObject("resBody").getJSONArray("datas");
	}

	private static List<String> images(JSONObject row) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < row.getJSONArray("items").length(); i++) {
			out.add(row.getJSONArray("items").getJSONObject(i).getString("image"));
		}
		return out;
	}

	@Test
	public void publishesTextAndTwoAlbumPhotosUnderThePickedType() throws Exception {
		TypeActivity tab = Robolectric.buildActivity(TypeActivity.class).setup().get();
		pickType(tab, "求助");
		// Picking in the tab opens the publish screen with the picked type's id: 求助 gives T2.
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("T2", open.getStringExtra("type"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals("求助", text(main, R.id.tv_type));

		// fl_type: TypeActivity started for a result returns 10 with the type picked there
		main.findViewById(R.id.fl_type).performClick();
		IntentForResult forType = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<TypeActivity> c = Robolectric.buildActivity(TypeActivity.class, forType.intent);
		// The calling activity is set before setup so the picker knows it was started for a
		// result; in that mode a pick finishes it with result code 10 and starts nothing.
		shadowOf(c.get()).setCallingActivity(new ComponentName(main, MainActivity.class));
		TypeActivity types = c.setup().get();
		// Clears what setup started so the null check after the pick sees only what the pick
		// started.
		shadowOf(types).clearNextStartedActivities();
		pickType(types, "活动");
		assertTrue(types.isFinishing());
		assertEquals(10, shadowOf(types).getResultCode());
		assertNull(shadowOf(types).getNextStartedActivity());
		// Robolectric does not pass results between separately built activities, so the picker's
		// result is handed over here.
		shadowOf(main).receiveResult(forType.intent, 10, shadowOf(types).getResultIntent());
		assertEquals("活动", text(main, R.id.tv_type));

		String a = addAlbumPhoto(main), b = addAlbumPhoto(main);
		release(main, "九成新 自行车");
		// The screen finishes once publishing succeeds, and only then is the toast checked.
		AppTestSupport.idleUntil(main::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The goods carries the type picked last, T3, with its name 活动 as title, and the images
		// keep upload order.
		JSONObject row = search("").getJSONObject(0);
		assertEquals("T3", row.getString("type"));
		assertEquals("活动", row.getString("title"));
		assertEquals("九成新 自行车", row.getString("content"));
		assertEquals(List.of("upload/" + a, "upload/" + b), images(row));
		assertEquals(me.getString("user_id"), row.getString("user_id"));
	}

	@Test
	public void aPhotoDeletedBeforePublishingLeavesTheServerAndTheGoods() throws Exception {
		MainActivity main = publishScreen();
		String a = addAlbumPhoto(main), b = addAlbumPhoto(main);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// With two photos the add button sits at position 2 and hides its delete icon.
		assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_delete).getVisibility());
		// Deleting the first photo shrinks the grid from 3 to 2 and takes its file off the server,
		// which is awaited.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		AppTestSupport.idleUntil(() -> !served(a));

		release(main, "旧书");
		AppTestSupport.idleUntil(main::isFinishing);
		assertEquals(List.of("upload/" + b), images(search("T1").getJSONObject(0)));
	}

	@Test
	public void blankTextIsRefusedWithItsToast() throws Exception {
		MainActivity main = publishScreen();
		// Whitespace alone counts as blank: the toast shows and the screen stays open.
		release(main, "   ");
		assertEquals("请输入发布的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/** A seller's goods with two uploaded images and two comments (older first), as found by the search. */
	private JSONObject sellerGoods() throws Exception {
		JSONObject seller = AppTestSupport.call("T_UserRegister", "mobile_phone", "13800000002", "password", "pw2")
				.getJSONObject("resBody");
		for (String f : new String[] { "g1.png", "g2.png" }) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			// staffid 900 ties both uploads to goods 900, added below; LDUtil.upload must answer
			// with each file's upload path.
			form.add(new BasicNameValuePair("fileName", f));
			form.add(new BasicNameValuePair("staffid", "900"));
			form.add(new BasicNameValuePair("type", "image"));
			form.add(new BasicNameValuePair("user_id", ""));
			assertEquals("upload/" + f, LDUtil.upload(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), form));
		}
		// The goods lies 0.01 degrees south and west of the search point: about 1.11 km and 0.95
		// km at this latitude, about 1.46 km in all, which the detail's 1.xx km check expects.
		AppTestSupport.call("T_AddGoods", "token", seller.getString("token"), "goods_id", "900", "type", "T1",
				"title", "xianzhi", "content", "bike", "place_latitude", "31.230", "place_longitude", "121.470");
		// Both comments come from the logged-in user, "first" posted before "second".
		for (String m : new String[] { "first", "second" }) {
			AppTestSupport.call("T_AddGoodsComment", "token", me.getString("token"), "user_id",
					me.getString("user_id"), "goods_id", "900", "message", m);
		}
		// After the reset this is the only goods of type T1, so it is row 0.
		return search("T1").getJSONObject(0);
	}

	/** The detail opened on the seller's goods, the row made into the bean as HomeActivity does. */
	private ActivityController<GoodDetailActivity> detail() throws Exception {
		JSONObject row = sellerGoods();
		GoodBean bean = new GoodBean();
		bean.setGoods_id(row.getString("goods_id"));
		bean.setUser_id(row.getString("user_id"));
		bean.setContent(row.getString("content"));
		bean.setUsername(row.getString("username"));
		bean.setContactid(row.getString("contactid"));
		bean.setCreate_time14(row.getString("create_time14"));
		bean.setPlace_latitude(row.getString("place_latitude"));
		bean.setPlace_longitude(row.getString("place_longitude"));
		bean.setLogo_image(row.getString("logo_image"));
		bean.setDistance(row.getString("distance"));
		bean.setmList(new ArrayList<String>(images(row)));
		// The controller comes back after setup so tests can drive the detail's lifecycle.
		return Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("bean", bean)).setup();
	}

	@Test
	public void detailShowsBothImagesAndTheCommentsOldestFirst() throws Exception {
		// Live dispatcher threads before any screen opens, so the end check can wait for the count
		// to return to it.
		long dispatchers = dispatchers();
		ActivityController<GoodDetailActivity> dc = detail();
		GoodDetailActivity d = dc.get();
		assertEquals("bike", text(d, R.id.tv_itemname));
		assertEquals("13800000002", text(d, R.id.tv_name));
		assertTrue(text(d, R.id.tv_distance).matches("1\\.\\d{1,2}km"));
		assertEquals(2, ((android.support.v4.view.ViewPager) d.findViewById(R.id.whatsnew_viewpager)).getAdapter()
				.getCount());
		ListView list = (ListView) d.findViewById(R.id.listview);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		// Oldest first, each showing the commenter's phone.
		assertEquals(List.of("first", "second"), texts(list, R.id.tv_message));
		assertEquals(List.of("13800000001", "13800000001"), texts(list, R.id.tv_usename));
		// The detail and the big images stop their request threads when they close.
		ActivityController<ImageActivity> images = Robolectric.buildActivity(ImageActivity.class,
				new Intent().putStringArrayListExtra("url", new ArrayList<String>(List.of("upload/a.png")))).setup();
		images.pause().stop().destroy();
		dc.pause().stop().destroy();
		// Destroying both screens must bring the dispatcher count back to the baseline.
		AppTestSupport.idleUntil(() -> dispatchers() == dispatchers);
	}

	/** Live Volley dispatcher threads. */
	private static long dispatchers() {
		// NetworkDispatcher and CacheDispatcher are Volley's Thread subclasses, so their live
		// instances are counted among all threads.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}

	@Test
	public void aPostedCommentIsListedBackOnTheDetail() throws Exception {
		ActivityController<GoodDetailActivity> dc = detail();
		dc.get().findViewById(R.id.fl_comments).performClick();
		Intent open = shadowOf(dc.get()).getNextStartedActivity();
		// The comments screen gets the goods id from the detail's bean.
		assertEquals("900", open.getStringExtra("goodId"));
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
		((TextView) comments.findViewById(R.id.et_comment)).setText("third");
		comments.findViewById(R.id.tv_more).performClick();
		AppTestSupport.idleUntil(comments::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) dc.get().findViewById(R.id.listview);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		// Pausing and resuming the detail makes it load the comments again; the wait ends when the
		// third appears, last as the newest.
		dc.pause().resume();
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(List.of("first", "second", "third"), texts(list, R.id.tv_message));
	}

	@Test
	public void anEmptyCommentIsRefused() {
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
				new Intent().putExtra("goodId", "900")).setup().get();
		((TextView) comments.findViewById(R.id.et_comment)).setText(" ");
		comments.findViewById(R.id.tv_more).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(comments.isFinishing());
	}

	@Test
	public void aUsersPageListsTheirGoodsAndOpensTheDetail() throws Exception {
		JSONObject row = sellerGoods();
		final HPActivity hp;
		// Follow and chat taps before the profile has arrived do nothing.
		synchronized (AppTestSupport.server()) {
			hp = Robolectric.buildActivity(HPActivity.class,
					new Intent().putExtra("id", row.getString("user_id"))).setup().get();
			hp.findViewById(R.id.ll_guanzhu).performClick();
			hp.findViewById(R.id.ll_chat).performClick();
		}
		assertNull(shadowOf(hp).getNextStartedActivity());
		ListView list = (ListView) hp.findViewById(R.id.listview);
		// The goods list and the profile name arrive separately, so the wait covers both.
		AppTestSupport.idleUntil(() -> list.getAdapter() != null && text(hp, R.id.tv_name).length() > 0);
		assertEquals("13800000002", text(hp, R.id.tv_name));
		assertEquals(List.of("bike"), texts(list, R.id.tv_item_name));
		// The row shows the goods' image count, 2.
		assertEquals(List.of("共2张"), texts(list, R.id.tv_size));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(hp).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("900", ((GoodBean) open.getSerializableExtra("bean")).getGoods_id());
	}

	@Test
	public void theDistanceOpensTheLocationWithTheItemsCoordinates() throws Exception {
		GoodDetailActivity d = detail().get();
		d.findViewById(R.id.tv_distance).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), open.getComponent().getClassName());
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
		// The location screen shows the goods' own coordinates, not the search point's.
		assertEquals("纬度:31.230\n经度:121.470", text(map, R.id.map));
	}
}
