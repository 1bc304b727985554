package com.obvinia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.ui.AccountMenagerActivity;
import com.obvinia.main.ui.FocusActivity;
import com.obvinia.main.ui.ForgetPwdActivity;
import com.obvinia.main.ui.HPActivity;
import com.obvinia.main.ui.HelpActivity;
import com.obvinia.main.ui.LSJLoginActivity;
import com.obvinia.main.ui.MyActivity;
import com.obvinia.main.ui.MyReleaseActivity;
import com.obvinia.main.ui.NickNameActivity;
import com.obvinia.main.ui.PersonActivity;
import com.obvinia.main.ui.PwdChangeActivity;
import com.obvinia.main.ui.SettingActivity;
import com.obvinia.main.ui.TabManagerActivity;
import com.obvinia.main.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() {
		AppTestSupport.server().reset();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static JSONObject info(JSONObject session) throws Exception {
		return AppTestSupport.call("Q_UserInfo", "user_id", session.getString("user_id"), "token",
				session.getString("token")).getJSONObject("resBody");
	}

	private static void addGoods(String id, String content) {
		AppTestSupport.call("T_AddGoods", "token", PreferenceUtils.getString("token"), "type", "T1",
				"title", AppTestSupport.encoded("标题"), "content", AppTestSupport.encoded(content), "goods_id", id,
				"place_latitude", "", "place_longitude", "");
	}

	private static LSJLoginActivity login(String phone, String pwd, int button) {
		LSJLoginActivity login = start(LSJLoginActivity.class, null);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(button).performClick();
		return login;
	}

	@Test
	public void registerLogInAndFindThePassword() throws Exception {
		// A space, +, & and # in the password reach the server as typed.
		String pwd = "p w+1&#";
		LSJLoginActivity reg = login(PHONE, pwd, R.id.btn_regist);
		AppTestSupport.idleUntil(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(PHONE, PreferenceUtils.getString("username"));
		assertEquals(pwd, PreferenceUtils.getString("password"));
		String userId = PreferenceUtils.getString("user_id");
		assertEquals("c" + userId, PreferenceUtils.getString("contactid"));
		assertFalse(PreferenceUtils.getString("token").isEmpty());

		// 忘记密码: ForgetPwdActivity returns the password, which fills the field
		LSJLoginActivity login = login(PHONE, "", R.id.tv_forget);
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, forResult.intent);
		assertEquals(PHONE, text(forget, R.id.et_phone));
		forget.findViewById(R.id.btn_sure).performClick();
		AppTestSupport.idleUntil(forget::isFinishing);
		assertEquals(20, shadowOf(forget).getResultCode());
		shadowOf(login).receiveResult(forResult.intent, 20, shadowOf(forget).getResultIntent());
		assertEquals(pwd, text(login, R.id.et_pwd));
		PreferenceUtils.putString("user_id", "");
		login.findViewById(R.id.btn_login).performClick();
		AppTestSupport.idleUntil(login::isFinishing);
		assertEquals(userId, PreferenceUtils.getString("user_id"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswords() {
		AppTestSupport.call("T_UserRegister", "mobile_phone", PHONE, "password", "pw1");
		LSJLoginActivity a = login("", "pw1", R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_phone, PHONE);
		type(a, R.id.et_pwd, "");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_pwd, "bad");
		a.findViewById(R.id.btn_login).performClick();
		AppTestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_regist).performClick();
		AppTestSupport.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", PreferenceUtils.getString("token"));
	}

	@Test
	public void myPageShowsCountsAndOpensItsScreens() throws Exception {
		Robolectric.buildActivity(TabManagerActivity.class).setup();
		// not logged in: the login opens for a result, and coming back selects the home tab
		MyActivity guest = start(MyActivity.class, null);
		Intent loginIntent = next(guest, LSJLoginActivity.class);
		TabManagerActivity.tabHost.setCurrentTab(4);
		shadowOf(guest).receiveResult(loginIntent, Activity.RESULT_OK, null);
		assertEquals(0, TabManagerActivity.tabHost.getCurrentTab());

		JSONObject fan = AppTestSupport.login("13800000002", "pw2");
		JSONObject seller = AppTestSupport.login("13800000003", "pw3");
		JSONObject me = AppTestSupport.login(PHONE, "pw1");
		AppTestSupport.call("T_SetMyGuanzuUser", "token", me.getString("token"), "set_type", "add",
				"guanzu_user_id", seller.getString("user_id"));
		AppTestSupport.call("T_SetMyGuanzuUser", "token", fan.getString("token"), "set_type", "add",
				"guanzu_user_id", me.getString("user_id"));
		addGoods("g1", "一");
		addGoods("g2", "二");
		MyActivity my = start(MyActivity.class, null);
		AppTestSupport.idleUntil(() -> text(my, R.id.tv_fs_number).equals("2"));
		assertEquals(PHONE, text(my, R.id.tv_name));
		assertEquals("1", text(my, R.id.tv_gz_number));
		assertEquals("1", text(my, R.id.tv_bz_number));

		my.findViewById(R.id.ll_help).performClick();
		start(HelpActivity.class, next(my, HelpActivity.class));
		my.findViewById(R.id.ll_setting).performClick();
		SettingActivity setting = start(SettingActivity.class, next(my, SettingActivity.class));
		setting.findViewById(R.id.ll_accountmanager).performClick();
		AccountMenagerActivity account = start(AccountMenagerActivity.class,
				next(setting, AccountMenagerActivity.class));
		account.findViewById(R.id.ll_pwd_change).performClick();
		next(account, PwdChangeActivity.class);
	}

	@Test
	public void changingTheAvatarUploadsItAndUpdatesTheProfile() throws Exception {
		Robolectric.buildActivity(TabManagerActivity.class).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject me = AppTestSupport.login(PHONE, "pw1");
		final MyActivity my;
		// Before the profile has arrived a tap on the avatar starts nothing.
		synchronized (AppTestSupport.server()) {
			my = start(MyActivity.class, null);
			my.findViewById(R.id.iv_person).performClick();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppTestSupport.idleUntil(() -> text(my, R.id.tv_name).equals(PHONE));
		my.findViewById(R.id.iv_person).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(8, pick.requestCode);
		shadowOf(my).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(9, crop.requestCode);
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		AppTestSupport.idleUntil(() -> {
			try {
				return !info(me).getString("logo_image").isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String logo = info(me).getString("logo_image");
		assertTrue(logo, logo.matches("upload/\\d+\\.png"));
	}

	@Test
	public void profileChangesNicknameAndSex() throws Exception {
		JSONObject me = AppTestSupport.login(PHONE, "pw1");
		AppTestSupport.call("Q_MobileUserUpdate", "user_id", me.getString("user_id"), "token", me.getString("token"),
				"name", AppTestSupport.encoded("老王"), "mobile_phone", PHONE, "logo_image_ext", ".png", "logo_image", "",
				"area", AppTestSupport.encoded("北京 朝阳"), "sex", "1", "signature", AppTestSupport.encoded("你好 100%+1"));
		MyActivity my = start(MyActivity.class, null);
		AppTestSupport.idleUntil(() -> text(my, R.id.tv_name).equals("老王"));
		my.findViewById(R.id.tv_data).performClick();
		PersonActivity person = start(PersonActivity.class, next(my, PersonActivity.class));
		assertEquals("老王", text(person, R.id.tv_nickname));
		assertEquals("女", text(person, R.id.tv_sex));
		assertEquals("北京 朝阳", text(person, R.id.tv_address));
		assertEquals("你好 100%+1", text(person, R.id.tv_signature));
		assertEquals(PHONE, text(person, R.id.tv_usename));

		person.findViewById(R.id.ll_nickname).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(person).getNextStartedActivityForResult();
		NickNameActivity nick = start(NickNameActivity.class, forResult.intent);
		assertEquals("老王", text(nick, R.id.eidttext));
		type(nick, R.id.eidttext, "小李");
		nick.findViewById(R.id.tv_more).performClick();
		shadowOf(person).receiveResult(forResult.intent, shadowOf(nick).getResultCode(),
				shadowOf(nick).getResultIntent());
		assertEquals("小李", text(person, R.id.tv_nickname));
		AppTestSupport.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小李", info(me).getString("name"));

		person.findViewById(R.id.ll_sex).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_womale).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.iv_male).getVisibility());
		dialog.findViewById(R.id.ll_male).performClick();
		assertEquals("男", text(person, R.id.tv_sex));
		AppTestSupport.idleUntil(() -> {
			try {
				return info(me).getString("sex").equals("0");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JSONObject saved = info(me);
		assertEquals("小李", saved.getString("name"));
		assertEquals("北京 朝阳", saved.getString("area"));
		assertEquals("你好 100%+1", saved.getString("signature"));
	}

	@Test
	public void focusListShowsFollowedUsersAndOpensTheirPage() throws Exception {
		JSONObject seller = AppTestSupport.login("13800000003", "pw3");
		JSONObject me = AppTestSupport.login(PHONE, "pw1");
		AppTestSupport.call("T_SetMyGuanzuUser", "token", me.getString("token"), "set_type", "add",
				"guanzu_user_id", seller.getString("user_id"));
		FocusActivity focus = start(FocusActivity.class, null);
		ListView list = (ListView) focus.findViewById(R.id.listview);
		AppTestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13800000003", ((TextView) row.findViewById(R.id.tv_itemname)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent hp = next(focus, HPActivity.class);
		assertEquals(seller.getString("user_id"), hp.getStringExtra("id"));
	}

	@Test
	public void myGoodsDeleteInEditModeAndHeaderReturns20() throws Exception {
		AppTestSupport.login(PHONE, "pw1");
		addGoods("g1", "旧的");
		addGoods("g2", "新的");
		MyReleaseActivity release = start(MyReleaseActivity.class,
				new Intent().putExtra("img", "").putExtra("name", PHONE).putExtra("sign", "签名"));
		assertEquals("签名", text(release, R.id.tv_sign));
		ListView list = (ListView) release.findViewById(R.id.listview);
		AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(1, null, list);
		assertEquals("新的", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_delete).getVisibility());
		release.findViewById(R.id.tv_more).performClick(); // 编辑
		row = adapter.getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
		row.findViewById(R.id.tv_delete).performClick();
		AppTestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, adapter.getCount());
		JSONObject left = AppTestSupport.call("Q_MyGoods", "token", PreferenceUtils.getString("token"),
				"pageSize", "20", "pageNo", "1").getJSONObject("resBody");
		assertEquals(1, left.getJSONArray("datas").length());
		assertEquals("g1", left.getJSONArray("datas").getJSONObject(0).getString("goods_id"));

		adapter.getView(0, null, list).findViewById(R.id.iv_photo).performClick();
		assertTrue(release.isFinishing());
		assertEquals(20, shadowOf(release).getResultCode());
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		AppTestSupport.login(PHONE, "old1");
		PwdChangeActivity pwd = start(PwdChangeActivity.class, null);
		type(pwd, R.id.et_old, "old1");
		type(pwd, R.id.et_new, "new1");
		type(pwd, R.id.et_new_sure, "new2");
		pwd.findViewById(R.id.btn_sure).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_new, "");
		type(pwd, R.id.et_new_sure, "");
		pwd.findViewById(R.id.btn_sure).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_old, "wrong");
		type(pwd, R.id.et_new, "new1");
		type(pwd, R.id.et_new_sure, "new1");
		pwd.findViewById(R.id.btn_sure).performClick();
		AppTestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());
		type(pwd, R.id.et_old, "old1");
		pwd.findViewById(R.id.btn_sure).performClick();
		AppTestSupport.idleUntil(pwd::isFinishing);

		LSJLoginActivity login = login(PHONE, "new1", R.id.btn_login);
		AppTestSupport.idleUntil(login::isFinishing);
		assertEquals("new1", PreferenceUtils.getString("password"));
	}
}
