/*
 * Robolectric tests for the tab launcher, the home feed's paging, refresh, type pages and search,
 * the followed feed, the park grid, row recycling and the image pager. Goods are seeded through
 * stub calls under whichever user logged in last, with caller-chosen goods ids so that rows can be
 * identified. Scrolling and pulling are simulated with synthetic touch drags, and idleUntil waits
 * for the Volley replies. Positions come from a shadowed LocationManager or from the Latitude and
 * Longitude preferences. Adapter positions count the list header, so the first data row is
 * position 1.
 */
package com.obvinia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.ui.ContactListFragment;
import com.obvinia.main.ui.GoodDetailActivity;
import com.obvinia.main.ui.HomeActivity;
import com.obvinia.main.ui.ImageActivity;
import com.obvinia.main.ui.MyActivity;
import com.obvinia.main.ui.ParkActivity;
import com.obvinia.main.ui.SearchActivity;
import com.obvinia.main.ui.TabManagerActivity;
import com.obvinia.main.ui.TypeActivity;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.bean.GoodBean;
import com.obvinia.main.util.view.listview.AutoListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	@Before
	public void setUp() {
		// Each test seeds its own goods, so the shared stub is reset first.
		AppTestSupport.server().reset();
	}

	/** Goods of the logged-in seller at (31.2, 121.4); the first added is the oldest. */
	private static void addGoods(String id, String type, String content) {
		// The token comes from preferences, so the goods belong to the user who logged in last.
		// The title is a fixed prefix plus the id.
		AppTestSupport.call("T_AddGoods", "token", PreferenceUtils.getString("token"), "type", type,
				"title", AppTestSupport.encoded("标题" + id), "content", AppTestSupport.encoded(content),
				"goods_id", id, "place_latitude", "31.2", "place_longitude", "121.4");
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call checks the next start. A
	 * test that started nothing fails here with a NullPointerException.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Home with its first page of "all" loaded; returns that page's list. */
	private static AutoListView home(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpagerLayout);
		// Waits for the pager and for page 0's list, which the tests treat as the "all" page.
		AppTestSupport.idleUntil(() -> pager.getAdapter() != null
				&& ((AutoListView) pager.getChildAt(0)).getAdapter() != null);
		return (AutoListView) pager.getChildAt(0);
	}

	/** Data rows: the list minus its header and footer. */
	private static int rows(AutoListView list) {
		// Example: an adapter count of 4 with 1 header and 1 footer gives 2 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at x = 100; it is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger drag from y1 to y2 in steps, as a user scrolls or pulls the list. */
	private static void drag(View v, float y1, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, y1);
		// Ten evenly spaced moves; for 0 to 300 the moves land at y = 30, 60, … 300.
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, y1 + (y2 - y1) * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, y2);
		// Idles the main looper so that work posted during the drag runs before the caller checks
		// the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void lastPosition(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// The provider is enabled and given a last known fix for the app to read.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void withoutLocationPermissionNoPositionIsStored() {
		// No permission is granted here, so the stored latitude stays an empty string.
		lastPosition(31.25, 121.5);
		Robolectric.buildActivity(TabManagerActivity.class).setup();
		assertEquals("", PreferenceUtils.getString("Latitude"));
	}

	@Test
	public void launcherShowsFiveTabsAndStoresTheLastPosition() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		lastPosition(31.25, 121.5);
		TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class).setup().get();
		// The coordinates are stored as their decimal strings.
		assertEquals("31.25", PreferenceUtils.getString("Latitude"));
		assertEquals("121.5", PreferenceUtils.getString("Longitude"));
		// Tab 3 holds a fragment container rather than an activity, hence the null entry.
		Class<?>[] screens = { HomeActivity.class, ParkActivity.class, TypeActivity.class, null, MyActivity.class };
		Intent homeTab = null;
		for (int i = 0; i < 5; i++) {
			TabManagerActivity.llTab.getChildAt(i).performClick();
			assertEquals(i, TabManagerActivity.tabHost.getCurrentTab());
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(TabManagerActivity.tabHost).getCurrentTabSpec());
			if (screens[i] == null) {
				assertEquals(R.id.contact_container, spec.getContentViewId());
			} else {
				assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
				// Keeps the first activity tab's intent, the home screen, to build it below.
				homeTab = homeTab == null ? spec.getContentAsIntent() : homeTab;
			}
		}
		assertTrue(tabs.getFragmentManager().findFragmentById(R.id.contact_container) instanceof ContactListFragment);

		// Back on a tab's screen while the tab host is on top: a toast first, the app stays.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Fakes a running task with the tab host on top, which the home screen's back handling is
		// checked against.
		task.topActivity = new ComponentName(tabs, TabManagerActivity.class);
		shadowOf((ActivityManager) tabs.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeTab).setup().get();
		// onKeyDown returning true means the back press was consumed.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void homeFeedPagesRefreshesAndSwitchesTypes() {
		AppTestSupport.login("13800000011", "pw");
		// h1 is type T2 and g1 is T1, at 31.2 / 121.4, while the stored position is 31.2 / 121.5.
		addGoods("h1", "T2", "求助内容");
		addGoods("g1", "T1", "闲置物品1");
		PreferenceUtils.putString("Latitude", "31.2");
		PreferenceUtils.putString("Longitude", "121.5");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoListView all = home(home);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(R.id.horizontalScrollView)).getChildAt(0);
		// Six type buttons; button 0 is "all" and button 2 is the T2 type.
		assertEquals(6, buttons.getChildCount());
		assertEquals("所有", ((TextView) buttons.getChildAt(0)).getText().toString());
		assertEquals("求助", ((TextView) buttons.getChildAt(2)).getText().toString());
		// A page of fewer than 5 closes the footer.
		assertEquals(2, rows(all));
		assertEquals(0, all.getFooterViewsCount());
		// Adds g2 to g6, making seven goods in all.
		for (int i = 2; i <= 6; i++) {
			addGoods("g" + i, "T1", "闲置物品" + i);
		}
		// Pulling down at the top refreshes: page 1 replaces the list and the footer comes back.
		drag(all, 0, 300);
		// Page 1 is five rows, newest first: g6 down to g2.
		AppTestSupport.idleUntil(() -> rows(all) == 5);
		assertEquals(1, all.getFooterViewsCount());
		// Scrolling to the end loads page 2, which has fewer than 5 and closes the footer.
		drag(all, 300, 0);
		drag(all, 300, 0);
		// Page 2 adds g1 and h1: two rows, fewer than 5, so the footer closes. Position 7 is the
		// last data row, h1, the oldest.
		AppTestSupport.idleUntil(() -> rows(all) == 7);
		assertEquals(0, all.getFooterViewsCount());
		assertEquals("h1", ((GoodBean) all.getAdapter().getItem(7)).getGoods_id());
		// Position 1 is the newest goods, g6.
		View row = all.getAdapter().getView(1, null, all);
		String km = ((TextView) row.findViewById(R.id.tv_distance)).getText().toString();
		// The goods are 0.1° of longitude away at latitude 31.2: 0.1 × 111.32 km × cos 31.2° ≈ 9.5
		// km, hence "9." plus one or two decimals.
		assertTrue(km, km.matches("9\\.\\d{1,2}km"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_type).getVisibility());
		all.performItemClick(row, 1, 0);
		assertEquals("g6", ((GoodBean) next(home, GoodDetailActivity.class).getSerializableExtra("bean")).getGoods_id());
		// Pulling down after a load-more fetches page 1 again, not the page last loaded.
		addGoods("g7", "T1", "闲置物品7");
		// Returns to the top, since a pull only refreshes there.
		all.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(all, 0, 300);
		// g7 first and only 5 rows shows that page 1 was fetched rather than page 3.
		AppTestSupport.idleUntil(() -> rows(all) == 5 && "g7".equals(((GoodBean) all.getAdapter().getItem(1)).getGoods_id()));
		// A load-more whose reply arrives after a switch to tab 1 still lands on "all"; tab 1
		// gets only its own type. The stub answers once the lock is let go.
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpagerLayout);
		// The type pages are found by their tags; tag "1" is button 1's page.
		AutoListView t1 = (AutoListView) pager.findViewWithTag("1");
		synchronized (AppTestSupport.server()) {
			// Both drags and the tab switch happen before any reply is let through.
			drag(all, 300, 0);
			drag(all, 300, 0);
			buttons.getChildAt(1).performClick();
		}
		// With eight goods, page 2 of "all" adds g2, g1 and h1 for 8 rows. Tab 1 shows the first 5
		// of its seven T1 goods.
		AppTestSupport.idleUntil(() -> rows(all) == 8 && t1.getAdapter() != null);
		assertEquals(5, rows(t1));
		// A type button shows its page, which fetches only that type.
		buttons.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		AutoListView t2 = (AutoListView) pager.findViewWithTag("2");
		AppTestSupport.idleUntil(() -> t2.getAdapter() != null);
		// h1 is the only T2 goods. On a type page, the type label is hidden.
		assertEquals(1, rows(t2));
		assertEquals(View.GONE, t2.getAdapter().getView(1, null, t2).findViewById(R.id.tv_type).getVisibility());
	}

	@Test
	public void searchReturnsTheKeywordAndHomeRefetchesWithIt() {
		AppTestSupport.login("13800000012", "pw");
		// a1 is T1, and a2 to a7 are T2; seven goods in all.
		addGoods("a1", "T1", "苹果手机");
		addGoods("a2", "T2", "苹果平板");
		for (int i = 3; i <= 7; i++) {
			addGoods("a" + i, "T2", "旧书桌" + i);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoListView all = home(home);
		assertEquals(5, rows(all));
		// Scrolling to the end loads page 2 before the search.
		drag(all, 300, 0);
		drag(all, 300, 0);
		AppTestSupport.idleUntil(() -> rows(all) == 7);
		// The intent that started the search screen is reused to build it and to deliver its
		// result back.
		home.findViewById(R.id.iv_search).performClick();
		Intent intent = next(home, SearchActivity.class);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.et_content)).setText("苹果");
		search.findViewById(R.id.tv_search).performClick();
		assertTrue(search.isFinishing());
		// The search screen finishes with result code 10 and the keyword in the kw extra.
		assertEquals(10, shadowOf(search).getResultCode());
		Intent data = shadowOf(search).getResultIntent();
		assertEquals("苹果", data.getStringExtra("kw"));
		shadowOf(home).receiveResult(intent, 10, data);
		// Page 1 of the matches replaces the list, whatever page was loaded before.
		AppTestSupport.idleUntil(() -> rows(all) == 2);
		// a2 and a1 both contain the keyword in their content; the newer one, a2, comes first. Row
		// 2 shows a1's content text as its name.
		assertEquals("a2", ((GoodBean) all.getAdapter().getItem(1)).getGoods_id());
		View row = all.getAdapter().getView(2, null, all);
		assertEquals("苹果手机", ((TextView) row.findViewById(R.id.tv_itemname)).getText().toString());
		// A search made on tab 2 lists its matches on "all" when the user goes back to it.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(R.id.horizontalScrollView)).getChildAt(0);
		buttons.getChildAt(2).performClick();
		AutoListView t2 = (AutoListView) ((ViewPager) home.findViewById(R.id.viewpagerLayout)).findViewWithTag("2");
		AppTestSupport.idleUntil(() -> t2.getAdapter() != null);
		// The same result intent is reused with a new keyword and delivered while tab 2 is
		// showing. Tab 2 matches a3 to a7, five rows.
		data.putExtra("kw", "书桌");
		shadowOf(home).receiveResult(intent, 10, data);
		AppTestSupport.idleUntil(() -> rows(t2) == 5);
		buttons.getChildAt(0).performClick();
		AppTestSupport.idleUntil(() -> rows(all) == 5);
		// Back on "all", the five matches are listed newest first, starting with a7.
		assertEquals("a7", ((GoodBean) all.getAdapter().getItem(1)).getGoods_id());
	}

	@Test
	public void followingASellerListsTheirGoodsInTheFollowedFeed() {
		AppTestSupport.login("13800000015", "pw");
		// Two sellers post one goods each, and a third user logs in to view them. Row 2 is f1, the
		// older goods.
		addGoods("f1", "T1", "台灯");
		AppTestSupport.login("13800000016", "pw");
		addGoods("f2", "T1", "椅子");
		AppTestSupport.login("13800000017", "pw");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoListView all = home(home);
		assertEquals("f1", ((GoodBean) all.getAdapter().getItem(2)).getGoods_id());
		all.getAdapter().getView(2, null, all).findViewById(R.id.ll_focus).performClick();
		AppTestSupport.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.tv_focus).performClick();
		ListView focus = (ListView) home.findViewById(R.id.list_focu);
		AppTestSupport.idleUntil(() -> focus.getAdapter() != null);
		// Only the followed seller's f1 is listed; f2 is left out.
		assertEquals(1, focus.getAdapter().getCount());
		focus.performItemClick(focus.getAdapter().getView(0, null, focus), 0, 0);
		assertEquals("f1", ((GoodBean) next(home, GoodDetailActivity.class).getSerializableExtra("bean")).getGoods_id());
		// A refused feed shows the server's message and closes the wait dialog.
		PreferenceUtils.putString("token", "expired");
		home.findViewById(R.id.tv_focus).performClick();
		AppTestSupport.idleUntil(() -> "登录状态异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void parkShowsTheGridOfTypeOneGoods() {
		AppTestSupport.login("13800000013", "pw");
		// Two T1 goods and one T2; the grid shows only the two T1 goods, newest first, so child 0
		// is p3 and child 1 is p1.
		addGoods("p1", "T1", "自行车");
		addGoods("p2", "T2", "求助");
		addGoods("p3", "T1", "台灯");
		ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
		GridView grid = (GridView) park.findViewById(R.id.gridView);
		AppTestSupport.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// Two laid-out children means both cells were built, which the clicks below rely on.
		assertEquals(2, grid.getChildCount());
		assertEquals("台灯", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("p1", ((GoodBean) next(park, GoodDetailActivity.class).getSerializableExtra("bean")).getGoods_id());
	}

	@Test
	public void aRecycledRowShowsWhatItsNewItemHas() {
		AppTestSupport.login("13800000018", "pw");
		// staffid carries the id of the goods the image belongs to, r1 here.
		LDUtil.upload(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
				Arrays.<NameValuePair>asList(new BasicNameValuePair("fileName", "r1.png"),
						new BasicNameValuePair("staffid", "r1"), new BasicNameValuePair("type", "image"),
						new BasicNameValuePair("user_id", PreferenceUtils.getString("user_id"))));
		addGoods("r1", "T1", "有图");
		AppTestSupport.login("13800000019", "pw");
		// The second user posts r2 with no title, no place and no image.
		AppTestSupport.call("T_AddGoods", "token", PreferenceUtils.getString("token"), "type", "T1",
				"title", "", "content", AppTestSupport.encoded("无图"), "goods_id", "r2");
		PreferenceUtils.putString("Latitude", "31.2");
		PreferenceUtils.putString("Longitude", "121.5");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoListView all = home(home);
		// Row 1 is the user's own goods with no image or place; its view is reused for row 2.
		View row = all.getAdapter().getView(1, null, all);
		assertEquals(View.GONE, row.findViewById(R.id.iv_main).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_focus).getVisibility());
		// Passing the old row as convertView recycles it. Each view that row 1 hid must become
		// visible again for r1, while the second image slot stays hidden because r1 has one image.
		row = all.getAdapter().getView(2, row, all);
		for (int id : new int[] { R.id.iv_main, R.id.ni_icon1, R.id.tv_distance, R.id.ll_focus }) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
		assertEquals(View.GONE, row.findViewById(R.id.ni_icon2).getVisibility());
	}

	@Test
	public void aRowImageOpensThePagerOfItsImages() {
		String userId = AppTestSupport.login("13800000014", "pw").optString("user_id");
		for (String name : new String[] { "i1.png", "i2.png" }) {
			// Two images are uploaded under goods id m1 in this order, which is the order the
			// pager's URL list is expected in.
			LDUtil.upload(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
					Arrays.<NameValuePair>asList(new BasicNameValuePair("fileName", name),
							new BasicNameValuePair("staffid", "m1"), new BasicNameValuePair("type", "image"),
							new BasicNameValuePair("user_id", userId)));
		}
		addGoods("m1", "T1", "两张图");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AutoListView all = home(home);
		all.getAdapter().getView(1, null, all).findViewById(R.id.iv_main).performClick();
		Intent intent = next(home, ImageActivity.class);
		assertEquals(Arrays.asList("upload/i1.png", "upload/i2.png"), intent.getStringArrayListExtra("url"));
		ImageActivity images = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) images.findViewById(R.id.whatsnew_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// Jumps to page 1 without animation, then idles so that the page is laid out before it is
		// clicked.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(1).performClick();
		assertTrue(images.isFinishing());
	}
}
