/*
 * Shows the signed-in user's profile and counters, and lets the user replace the avatar. Requests
 * go out through the inherited doPost. Replies come back through onResponse, which branches on the
 * reply's trxcode: a Q_UserInfo reply fills pBean and the name, signature and avatar views, and a
 * Q_MobileUserCount reply fills the three counters. Fields set from those replies feed the
 * navigation intents and the avatar upload. timeChuo, stamped when the avatar is tapped, names the
 * uploaded file, and after a background upload changeUserMessage posts the profile with that file
 * name.
 */
package com.obvinia.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.Config;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.ThreadPoolFactory;
import com.obvinia.main.util.bean.PersonBean;
import com.obvinia.main.util.photo.ActivityForResultUtil;
import com.obvinia.main.util.photo.CropPhotoUtil;
import com.obvinia.main.util.photo.DialogHelper;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab screen. It reloads the user's info and counters on every resume and runs the avatar
 * change chain: the camera or album request starts a crop, and the crop request shows and uploads
 * the cropped image.
 */
public class MyActivity extends BaseTitleActivity implements View.OnClickListener{
    private ImageView ivPerson;
    /**
     * Null until a Q_UserInfo reply succeeds. The avatar tap does nothing while it is null, and
     * the data screen receives it as it stands.
     */
    private PersonBean pBean;
    /**
     * Taken from the Q_UserInfo reply body and sent as the upload's user_id. The outgoing requests
     * read user_id from preferences instead.
     */
    private String user_id;
    private String username;
    private String sign;
    private String imgUrl;
    private TextView tvSignature;
    private TextView tvName;
    private TextView tvGZNumber;
    private TextView tvFSNumber;
    private TextView tvBZNumber;
    /**
     * Millisecond timestamp as text, replaced on each avatar tap. It becomes both the upload's
     * staffid and the base of its file name: a tap at millisecond 1234 gives staffid 1234 and file
     * 1234.png.
     */
    private String timeChuo = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my);
		bindView();
	}
	
	@Override
	public void bindView() {
		setTitleLayoutVisiable(false);
		ivPerson = (ImageView) findViewById(R.id.iv_person);
		ivPerson.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvSignature = (TextView) findViewById(R.id.tv_signature);
		tvGZNumber = (TextView) findViewById(R.id.tv_gz_number);
		tvFSNumber = (TextView) findViewById(R.id.tv_fs_number);
		tvBZNumber = (TextView) findViewById(R.id.tv_bz_number);
		findViewById(R.id.tv_data).setOnClickListener(this);
		findViewById(R.id.ll_release).setOnClickListener(this);
		findViewById(R.id.ll_frend).setOnClickListener(this);
		findViewById(R.id.ll_setting).setOnClickListener(this);
		findViewById(R.id.ll_help).setOnClickListener(this);
		findViewById(R.id.ll_focus).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both requests are posted one after the other. Their replies are told apart by trxcode in
		// onResponse, not by arrival order.
		try {
			String token = PreferenceUtils.getString("token");
			if(!TextUtils.isEmpty(token)){
				String userId = PreferenceUtils.getString("user_id");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "Q_UserInfo");
				jsonObject.put("token", token);
				jsonObject.put("user_id", userId);
				doPost(jsonObject);
				
				JSONObject json2 = new JSONObject();
				json2.put("trxcode", "Q_MobileUserCount");
				json2.put("user_id", userId);
				json2.put("token", token);
				doPost(json2);
			}else{
				// With no stored token the login screen opens under request code 0. On return,
				// onActivityResult's case 0 moves the tabs back to the first one.
				Intent intent = new Intent();
				intent.setClass(MyActivity.this, LSJLoginActivity.class);
				startActivityForResult(intent, 0);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_person:
			// The profile update after the upload needs pBean from a Q_UserInfo reply.
			if (pBean == null) {
				break;
			}
			// The stamp is taken before the picker dialog opens, so one name is fixed for the
			// whole camera or album, crop and upload chain.
			long timeInMillis = System.currentTimeMillis();
			timeChuo = timeInMillis + "";
			DialogHelper.createAlertDialog(MyActivity.this).show();
			break;
		case R.id.tv_data:
			Intent intent = new Intent();
			intent.setClass(MyActivity.this, PersonActivity.class);
			// pBean is null here if no Q_UserInfo reply has arrived yet.
			intent.putExtra("bean", pBean);
			startActivity(intent);
			break;
		case R.id.ll_focus:
			Intent intent2 = new Intent();
			intent2.setClass(MyActivity.this, FocusActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_release:
			Intent intent3 = new Intent();
			intent3.setClass(MyActivity.this, MyReleaseActivity.class);
			// These three values come from the last Q_UserInfo reply. Request code 0 sends the
			// return through the same tab handling as the login screen.
			intent3.putExtra("img", imgUrl);
			intent3.putExtra("name", username);
			intent3.putExtra("sign", sign);
			startActivityForResult(intent3, 0);
			break;
		case R.id.ll_frend:
			Intent intent4 = new Intent();
			intent4.setClass(MyActivity.this, MyFriendActivity.class);
			startActivity(intent4);
			break;
		case R.id.ll_setting:
			Intent intent5 = new Intent();
			intent5.setClass(MyActivity.this, SettingActivity.class);
			startActivity(intent5);
			break;
		case R.id.ll_help:
			Intent intent6 = new Intent();
			intent6.setClass(MyActivity.this, HelpActivity.class);
            startActivity(intent6);
			break;
		}
	}
	
	/**
	 * Activity返回值处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is shared by the login screen and the release screen.
		switch (requestCode) {
		case 0:
			TabManagerActivity.tabHost.setCurrentTab(0);
			TabManagerActivity.llTab.setVisibility(View.VISIBLE);
			break;
		case ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_CAMERA:
            if (resultCode == Activity.RESULT_OK) {
				// The camera wrote its picture to the path stored under photo_url, and that file
				// is handed to the cropper.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					String photoPath = PreferenceUtils
							.getString("photo_url");
					LogUtil.e("图片存放地址:" + photoPath);
					File file = new File(photoPath);
					//将照片的路径转换成Uri
					Uri uri = Uri.fromFile(file);
					CropPhotoUtil util = new CropPhotoUtil(this);
					util.startPhotoZoom(uri);
				} else{
					Toast.makeText(MyActivity.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					// Returning here skips the result-code tab handling after the switch.
					return;
				}
			} else {
				Toast.makeText(MyActivity.this, "取消上传",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_LOCATION:
			// Checked before resultCode: a cancelled picker delivers no data, and the early return
			// skips the tab handling below.
			if (data == null) {
				Toast.makeText(MyActivity.this, "取消上传",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Uri localUri = data.getData();
					CropPhotoUtil util = new CropPhotoUtil(this);
					util.startPhotoZoom(localUri);
				} else{
					Toast.makeText(MyActivity.this, "SD不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(MyActivity.this, "照片获取失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_CROP:
			if (data == null) {
				Toast.makeText(MyActivity.this, "取消上传",Toast.LENGTH_SHORT).show();
				return;
			} else{
				// The cropped bitmap is shown at once and uploaded. The server profile changes
				// only after the upload returns a non-empty result.
				CropPhotoUtil util = new CropPhotoUtil(this);
				//把裁剪的图片保存至本地
				Bitmap bitmap = util.saveCropPhoto(data);
				ivPerson.setImageBitmap(bitmap);
				uploadFile(bitmap);
			}
			
			break;
		}
		// Runs after the switch for every case that did not return early. Result 20 shows tab 2
		// and hides the tab bar, 30 shows tab 4, and 10 leaves the tabs as they are. Any other
		// code, RESULT_OK (-1) included, goes to tab 0 with the bar shown.
		if(resultCode == 20){
			TabManagerActivity.tabHost.setCurrentTab(2);
			TabManagerActivity.llTab.setVisibility(View.GONE);
		}else if(resultCode == 30){
			TabManagerActivity.tabHost.setCurrentTab(4);
			TabManagerActivity.llTab.setVisibility(View.VISIBLE);
		}else if(resultCode == 10){

		}else {
			TabManagerActivity.tabHost.setCurrentTab(0);
			TabManagerActivity.llTab.setVisibility(View.VISIBLE);
		}

	}
		
		@Override
		public void onResponse(String response, String tag) {
			super.onResponse(response, tag);
			LogUtil.e("response:"+response);
			// A JSONException from a missing key stops parsing where it occurs, so fields and
			// views set before that point keep their new values.
			try {
				JSONObject jsonObject = new JSONObject(response);
				String resCode = jsonObject.getString("resCode");
				// Only resCode 0000 counts as success. Any other reply shows resMessage as a
				// toast, except the login-state message, which opens the login screen.
				if(resCode.equals("0000")){
					String trxcode = jsonObject.getString("trxcode");
					if(trxcode.equals("Q_UserInfo")){
						JSONObject jsonBody = jsonObject.getJSONObject("resBody");
						pBean = new PersonBean();
						user_id = jsonBody.getString("user_id");
						
						pBean.setUser_id(user_id);
						String name = jsonBody.getString("name");
						username = name;
						pBean.setName(name);
						tvName.setText(name);
						PreferenceUtils.putString("sign", name);
						String mobile_phone = jsonBody.getString("mobile_phone");
						pBean.setMobile_phone(mobile_phone);
						String logo_image = jsonBody.getString("logo_image");
						imgUrl = logo_image;
						LogUtil.e("logo_image:" + Config.HOST + "liuda/" + logo_image);
						pBean.setLogo_image(logo_image);
						String register_date = jsonBody.getString("register_date");
						pBean.setRegister_date(register_date);
						String area = jsonBody.getString("area");
						pBean.setArea(area);
						String signature = jsonBody.getString("signature");
						sign = signature;
						pBean.setSignature(signature);
						tvSignature.setText(signature);
						String sex = jsonBody.getString("sex");
						pBean.setSex(sex);
						
						// The avatar URL is Config.HOST followed by liuda/ and the returned name.
						// It is drawn as a circle with memory and disk caching, and the same URL
						// is saved under my_logo.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
			     		.cacheInMemory(true)
			     		.cacheOnDisk(true)
			     		.displayer(new CircleBitmapDisplayer())
			     		.build();
						ImageLoader.getInstance().displayImage(Config.HOST + "liuda/" + logo_image,ivPerson , options);
						
						PreferenceUtils.putString("my_logo",  Config.HOST + "liuda/" + logo_image);
					}else if(trxcode.equals("Q_MobileUserCount")){
						JSONObject jsonBody = jsonObject.getJSONObject("resBody");
						String mygzusercount = jsonBody.getString("mygzusercount");
						tvGZNumber.setText(mygzusercount);
						String bgzusercount = jsonBody.getString("bgzusercount");
						tvBZNumber.setText(bgzusercount);
						String usergoods = jsonBody.getString("usergoods");
						tvFSNumber.setText(usergoods);
					}
				}else{
					String resMessage = jsonObject.getString("resMessage");
					if(resMessage.equals("登录状态异常")){
						Intent intent = new Intent();
						intent.setClass(MyActivity.this, LSJLoginActivity.class);
						startActivity(intent);
					}else{
						ToastUtil.showMessage(resMessage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds the form fields fileName, type, user_id and staffid, then uploads on a pool
		 * thread. fileName is timeChuo plus .png, so it matches the stamp taken on the last avatar
		 * tap.
		 */
		private void uploadFile(final Bitmap bitmap) {
			long timeInMillis = System.currentTimeMillis();
			LogUtil.e("time :"+timeInMillis);
			LogUtil.e("user_id:"+user_id);
			LogUtil.e("staffid:"+timeChuo);
			final String logoImage = timeChuo + ".png";
			final List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("fileName", logoImage));
			formparams.add(new BasicNameValuePair("type", "logo"));
			formparams.add(new BasicNameValuePair("user_id", user_id));
			formparams.add(new BasicNameValuePair("staffid", timeChuo));
			
			 // LDUtil.upload runs off the main thread. On a non-empty result, changeUserMessage is
			 // called from that pool thread and reads the pBean field as it is at that moment.
			 ThreadPoolFactory.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String uploadResult = LDUtil.upload(bitmap, formparams);
					LogUtil.e("uploadResult ："+uploadResult);
					if (!TextUtils.isEmpty(uploadResult)) {
						changeUserMessage(MyActivity.this, pBean, logoImage);
					} 
				}
			});
		}

		

		/**
		 * Saves pBean (from a Q_UserInfo reply) with Q_MobileUserUpdate, posted by the given screen;
		 * PersonActivity saves its edits through it too. After an upload, logo_image repeats the
		 * upload fileName so the profile points at the uploaded file.
		 */
		static void changeUserMessage(BaseTitleActivity activity, PersonBean pBean, String logoImage) {
			String name = pBean.getName();
			LogUtil.e("name:"+name);
			String area = pBean.getArea();
			LogUtil.e("area"+area);
			String signature = pBean.getSignature();
			LogUtil.e("signature:"+signature);
			try {
				// Each text field is URL-encoded once. For example, "李" becomes "%E6%9D%8E".
				name = URLEncoder.encode(name, "UTF-8");
				signature = URLEncoder.encode(signature, "UTF-8");
				area = URLEncoder.encode(area, "UTF-8");
				
				// Token and user_id are read from preferences, not from pBean.
				String token = PreferenceUtils.getString("token");
				String userId = PreferenceUtils.getString("user_id");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trxcode", "Q_MobileUserUpdate");
				jsonObject.put("user_id", userId);
				jsonObject.put("name", name);
				jsonObject.put("mobile_phone", pBean.getMobile_phone());
				// The extension is fixed to .png, matching the name uploadFile builds.
				jsonObject.put("logo_image_ext", ".png");
				jsonObject.put("logo_image", logoImage);
				jsonObject.put("area", area);
				jsonObject.put("sex", pBean.getSex());
				jsonObject.put("signature", signature);
				jsonObject.put("token", token);
				// The reply goes to the given activity's onResponse, so a caller such as
				// PersonActivity handles its own result.
				activity.doPost(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
}
