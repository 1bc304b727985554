/*
 * Robolectric tests for adding friends, the friend list, per-conversation chat history and the
 * messages tab, run against the stub server from AppTestSupport. Accounts are seeded with
 * AppTestSupport.login, and the last login leaves its session in preferences for the screens built
 * after it. Screens are built with Robolectric and their views clicked directly. idleUntil then
 * runs the main looper until a Volley reply has filled a list. The friend test also opens the
 * app's liuda.db to check what the friend list stored.
 */
package com.obvinia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.ui.AddFriendActivity;
import com.obvinia.main.ui.LSJLoginActivity;
import com.obvinia.main.ui.MyFriendActivity;
import com.obvinia.main.ui.TabManagerActivity;
import com.obvinia.main.ui.chatting.ChattingActivity;
import com.obvinia.main.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsChatTest {

	@Before
	public void setUp() {
		// Each test seeds its own accounts, so the shared stub is reset first; server() also
		// starts it on first use and sets the obvinia.server property.
		AppTestSupport.server().reset();
	}

	/**
	 * Builds a fresh row for every adapter position with getView(i, null, list), so rows that are
	 * not laid out on screen are read too. A missing adapter gives an empty list, and a row
	 * without the given id fails with a NullPointerException.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * Searches, waits for the result adapter and expects exactly one row showing shownName. It
	 * then clicks that row's add icon on a freshly built row view and waits up to 30 s for the add
	 * screen to finish before reading the latest toast.
	 */
	private static void addFriend(String search, String shownName) {
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.edittext)).setText(search);
		add.findViewById(R.id.tv_search).performClick();
		ListView list = (ListView) add.findViewById(R.id.listview);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(List.of(shownName), texts(list, R.id.tv_itemname));
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_add).performClick();
		AppTestSupport.idleUntil(add::isFinishing);
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only fits ann: the phone is fixed to her number. The name is URL-encoded once, as the app
	 * sends it, and the other profile fields are sent empty.
	 */
	private static void rename(JSONObject user, String name) throws Exception {
		AppTestSupport.call("Q_MobileUserUpdate", "user_id", user.getString("user_id"), "token", user.getString("token"),
				"name", AppTestSupport.encoded(name), "mobile_phone", "13900000003", "logo_image_ext", ".png",
				"logo_image", "", "area", "", "sex", "", "signature", "");
	}

	@Test
	public void friendsFoundByPhoneAndNameAreListedStoredAndOpenTheChat() throws Exception {
		// Both friends register first and 13900000001 logs in last, because login overwrites the
		// stored session and the screens below act as that last user.
		JSONObject bob = AppTestSupport.login("13900000002", "pw2");
		JSONObject ann = AppTestSupport.login("13900000003", "pw3");
		rename(ann, "小安");
		AppTestSupport.login("13900000001", "pw1");

		// Bob is never renamed, so his search result is expected to show his phone as the name.
		addFriend("13900000002", "13900000002");
		addFriend("小安", "小安");

		// The controller is kept so the test can pause and resume the list screen later.
		ActivityController<MyFriendActivity> controller = Robolectric.buildActivity(MyFriendActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listview);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		List<String> names = texts(list, R.id.tv_itemname);
		// The size check and containsAll together pin the two names without assuming their order.
		assertEquals(2, names.size());
		assertTrue(names.containsAll(List.of("13900000002", "小安")));

		// Every resume fetches and stores the list again: a stored contact is replaced, not doubled.
		rename(ann, "安安");
		// A new adapter instance after the resume is the sign that the refetched list has arrived.
		ListAdapter first = list.getAdapter();
		controller.pause().resume();
		AppTestSupport.idleUntil(() -> list.getAdapter() != first);
		// Reads the app database directly. ORDER BY nickname puts "13900000002" before "安安"
		// because digits sort below CJK characters. Each contact must appear once, and ann's row
		// must carry her new name.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				ECApplication.getInstance().getDatabasePath("liuda.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT contactid, nickname FROM contacts ORDER BY nickname", null);
		List<String> stored = new ArrayList<String>();
		while (c.moveToNext()) {
			stored.add(c.getString(0) + "=" + c.getString(1));
		}
		c.close();
		db.close();
		assertEquals(List.of(bob.getString("contactid") + "=13900000002", ann.getString("contactid") + "=安安"), stored);

		// Ann's row is found by her name rather than by a fixed position, since the list order is
		// not asserted.
		int annRow = texts(list, R.id.tv_itemname).indexOf("安安");
		list.performItemClick(list.getAdapter().getView(annRow, null, list), annRow, annRow);
		// The chat intent must carry the clicked friend's contactid as recipients and the shown
		// name as contact_user.
		Intent chat = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ann.getString("contactid"), chat.getStringExtra("recipients"));
		assertEquals("安安", chat.getStringExtra("contact_user"));
		// Resumed again before the reply: the one wait dialog closes when the replies arrive.
		synchronized (AppTestSupport.server()) {
			// Both pause/resume cycles run while the server's monitor is held, so both fetches are
			// sent before any reply.
			controller.pause().resume();
			controller.pause().resume();
		}
		// If the dialog stayed open, idleUntil fails after 30 s.
		AppTestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void searchNeedsTextAndASession() {
		// This test never logs in, so no token is stored. An empty search field gives a toast
		// before anything is sent.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		add.findViewById(R.id.tv_search).performClick();
		assertEquals("请您先输入对方用户名", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edittext)).setText("13900000002");
		add.findViewById(R.id.tv_search).performClick();
		assertEquals(LSJLoginActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Gives the chat screen the same two extras the friend list passes.
	 */
	private static ChattingActivity openChat(String recipients, String name) {
		Intent intent = new Intent(ECApplication.getInstance(), ChattingActivity.class);
		intent.putExtra("recipients", recipients);
		intent.putExtra("contact_user", name);
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	private static void send(ChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chatting_content_et)).setText(text);
		chat.findViewById(R.id.chatting_send_btn).performClick();
	}

	@Test
	public void chatMessagesAreKeptPerConversation() {
		// The stored contactid is this device's side of the conversation.
		PreferenceUtils.putString("contactid", "c1");
		ChattingActivity chat = openChat("c2", "小明");
		assertEquals("小明", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		send(chat, "你好");
		// A whitespace-only message is not added, so the expected history skips it.
		send(chat, "   ");
		send(chat, "在吗");
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		assertEquals(List.of("你好", "在吗"), texts(list, R.id.chatting_content_itv));
		assertEquals("", ((EditText) chat.findViewById(R.id.chatting_content_et)).getText().toString());
		chat.finish();

		// A new chat screen for c2 shows the same history, so messages outlive the first activity;
		// c3 below has none.
		ListView again = (ListView) openChat("c2", "小明").findViewById(R.id.chatting_history_lv);
		assertEquals(List.of("你好", "在吗"), texts(again, R.id.chatting_content_itv));
		View mine = again.getAdapter().getView(0, null, again);
		// In a row for a message this user sent, the content view is the first child; at 280, a
		// received row starts with the avatar.
		assertEquals(R.id.chatting_content_itv, ((ViewGroup) mine).getChildAt(0).getId());
		assertEquals(0, ((ListView) openChat("c3", "小红").findViewById(R.id.chatting_history_lv)).getCount());

		// Logged in as the other side on this device, the same messages show as received.
		PreferenceUtils.putString("contactid", "c2");
		// With the contactid switched to c2, opening c1 reads the same conversation from the other
		// side.
		ListView theirs = (ListView) openChat("c1", "我").findViewById(R.id.chatting_history_lv);
		assertEquals(List.of("你好", "在吗"), texts(theirs, R.id.chatting_content_itv));
		View received = theirs.getAdapter().getView(0, null, theirs);
		assertEquals(R.id.chatting_avatar_iv, ((ViewGroup) received).getChildAt(0).getId());
	}

	@Test
	public void messagesTabListsCommentsOnMyGoods() throws Exception {
		// The seller posts goods with a caller-chosen goods_id, bob comments on that id, and the
		// seller logs in again so the tab loads comments on their goods.
		JSONObject me = AppTestSupport.login("13900000001", "pw1");
		AppTestSupport.call("T_AddGoods", "type", "T1", "title", AppTestSupport.encoded("旧自行车"),
				"content", AppTestSupport.encoded("八成新"), "token", me.getString("token"), "goods_id", "1700000000000",
				"place_latitude", "", "place_longitude", "");
		JSONObject bob = AppTestSupport.login("13900000002", "pw2");
		AppTestSupport.call("T_AddGoodsComment", "user_id", bob.getString("user_id"), "message",
				AppTestSupport.encoded("还在吗"), "goods_id", "1700000000000", "token", bob.getString("token"));
		AppTestSupport.login("13900000001", "pw1");

		TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class).setup().get();
		// llTab and tabHost are static fields of the tab activity; child 3 is the messages tab.
		TabManagerActivity.llTab.getChildAt(3).performClick();
		assertEquals(3, TabManagerActivity.tabHost.getCurrentTab());
		ListView list = (ListView) tabs.findViewById(R.id.address_contactlist);
		assertTrue(list.isShown());
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		// The commenter is listed by phone, since bob has no name set.
		assertEquals(List.of("13900000002"), texts(list, R.id.tv_itemname));
	}
}
