/*
 * An Android screen for composing a post: the user enters text, picks a category, toggles three
 * share icons and attaches photos from the camera, the gallery or a crop step. Each photo is
 * appended to a grid whose last cell is a fixed "add" tile, and the photo is uploaded at once on a
 * pooled thread, tagged with the post id. That id is a millisecond timestamp string taken when the
 * screen is built, and it links the uploaded images, the delete requests and the final post
 * request. doRelease sends the post through doPost, and onResponse or onErrorResponse then closes
 * the progress dialog.
 */
package com.obvinia.main.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.common.dialog.TipDialog;
import com.obvinia.main.common.utils.LogUtil;
import com.obvinia.main.common.utils.ToastUtil;
import com.obvinia.main.util.LDUtil;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.ThreadPoolFactory;
import com.obvinia.main.util.bean.MainImgBean;
import com.obvinia.main.util.photo.ActivityForResultUtil;
import com.obvinia.main.util.photo.CropPhotoUtil;
import com.obvinia.main.util.photo.DialogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖
 * 
 */
public class MainActivity extends BaseTitleActivity implements
		View.OnClickListener {
	/**
	 * Progress dialog built on each release; it stays null until the first release, so both
	 * response callbacks check for null before dismissing it.
	 */
	private TipDialog tipDialog;
	private GridView gridView;
	private MyAdapter adapter;
	/**
	 * Backs the grid, and its last element is always the add tile, so photos are inserted at
	 * size() - 1 and the adapter hides the delete icon on the last cell.
	 */
	private List<MainImgBean> bitmaps;
	private ImageView ivFrend, ivSina,ivSpace;
	/**
	 * Toggled by the three share icons in onClick; they change only the icon backgrounds in the
	 * code here.
	 */
	private boolean isSina = false, isFrend = false, isSpace = false;
	/**
	 * Post id shared by every image of this screen (setGoodId), by the upload form's staffid field
	 * and by the release request's goods_id.
	 */
	private String timeChuo = "";
	private TextView tvType;
	/**
	 * Category code sent with the release; it starts from the launching intent and is replaced
	 * when the category picker returns.
	 */
	private String type = "";
	private String name = null;
	private TextView etContent;

	/**
	 * Millisecond time of the most recent photo; it names the image ("<millis>.png"), and
	 * uploadFile reads this field for the upload file name.
	 */
	private long curentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_main);
		bindView();
	}

	@Override
	public void bindView() {

		setTitleLayoutVisiable(false);// 隐藏头部标题

		// 用当前时间戳作为本次发布的商品id
		long time = System.currentTimeMillis();
		timeChuo = time + "";
		// Both extras may be absent, in which case getStringExtra returns null and the label stays
		// empty.
		type = getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		tvType = (TextView) findViewById(R.id.tv_type);
		tvType.setText(name);// 默认选择一个分类.

		etContent = (TextView) findViewById(R.id.et_content);
		findViewById(R.id.fl_type).setOnClickListener(this);// 商品的类别选择

		findViewById(R.id.tv_release).setOnClickListener(this);// 发布按钮

		ivSina = (ImageView) findViewById(R.id.iv_sina);
		ivSina.setOnClickListener(this);
		ivFrend = (ImageView) findViewById(R.id.iv_frend);
		ivFrend.setOnClickListener(this);
		ivSpace = (ImageView) findViewById(R.id.iv_space);
		ivSpace.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridView);

		// The grid starts with only the add tile, built from the release_add drawable and carrying
		// no id or name.
		bitmaps = new ArrayList<MainImgBean>();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.release_add);
		MainImgBean imgBean = new MainImgBean();
		imgBean.setBitmap(bitmap);
		bitmaps.add(imgBean);

		adapter = new MyAdapter(this, 0, bitmaps);
		gridView.setAdapter(adapter);
		// A click on any cell, not only the add tile, opens the camera-or-gallery chooser; the
		// picked image arrives in onActivityResult.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 选择拍照或相册
				DialogHelper.createAlertDialog(MainActivity.this).show();
			}
		});

	}

	/**
	 * 点击发布
	 */
	private void doRelease() {
		// Trimmed first, so text made only of spaces counts as empty and is rejected.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showMessage(R.string.null_release_content);
		} else {
			try {
				String token = PreferenceUtils.getString("token");
				String place_latitude = PreferenceUtils.getString("Latitude");
				String place_longitude = PreferenceUtils.getString("Longitude");

				// Without a stored login token nothing is sent and the login screen opens instead.
				if (!TextUtils.isEmpty(token)) {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("trxcode", "T_AddGoods");
					jsonObject.put("type", type);
					// Percent-encoded once, inside the form-encoded jsonParameters. For example,
					// "a b" becomes "a+b", which the server decodes back to the text.
					String title = URLEncoder.encode(name, "UTF-8");
					jsonObject.put("title", title);

					content = URLEncoder.encode(content, "UTF-8");
					jsonObject.put("content", content);
					jsonObject.put("token", token);
					jsonObject.put("goods_id", timeChuo);
					jsonObject.put("place_latitude", place_latitude);
					jsonObject.put("place_longitude", place_longitude);
					// The request is queued before the dialog appears; its outcome comes back
					// through onResponse or onErrorResponse, which dismiss the dialog.
					doPost(jsonObject);
					tipDialog = new TipDialog(this);
					tipDialog.setTipMessage("发布中,请稍后...");
					tipDialog.show();

				} else {
					Intent intent = new Intent();
					intent.setClass(this, LSJLoginActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据id和imageName删除图片
	 * 
	 * @param id
	 * @param imageName
	 */
	private void deleteImg(String id, String imageName) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "Q_DeleteImage");
			jsonObject.put("goods_id", id);
			jsonObject.put("imageName", imageName);
			// The reply reaches onResponse with trxcode Q_DeleteImage; a success there needs no UI
			// change, and a failure shows resMessage.
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		ToastUtil.showMessage("发布失败,请重新发布");
		// Any transport failure, whether from a release or a delete request, shows the same
		// failure toast.
		if (tipDialog != null)
			tipDialog.dismiss();

	}

	@Override
	public void onResponse(String response, String tag) {
		super.onResponse(response, tag);
		LogUtil.e("response:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");
			// Only a successful T_AddGoods clears the form, returns result code 10 to the caller
			// and closes the screen; a successful delete falls through to the dialog dismissal.
			if (resCode.equals(SUCCESS)) {
				if (trxcode.equals("T_AddGoods")) {
					etContent.setText("");
					tvType.setText("");
					bitmaps.clear();
					adapter.notifyDataSetChanged();
					ToastUtil.showMessage("发布成功");
					setResult(10);
					finish();
				}
			} else {
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.showMessage(resMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after success, failure or a JSON parse error, so the progress dialog never stays up
		// after a reply.
		if (tipDialog != null)
			tipDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_release:// 发布
			doRelease();
			break;
		case R.id.iv_space:
			// Each share icon flips its flag and swaps between its selected and unselected
			// drawable.
			if (!isSpace) {
				ivSpace.setBackgroundResource(R.drawable.share_space);
				isSpace = true;
			} else {
				ivSpace.setBackgroundResource(R.drawable.share_space_no);
				isSpace = false;
			}
			break;
		case R.id.iv_frend://朋友圈
			if (!isFrend) {
				ivFrend.setBackgroundResource(R.drawable.share_frend);
				isFrend = true;
			} else {
				ivFrend.setBackgroundResource(R.drawable.share_frend_no);
				isFrend = false;
			}

			break;
		case R.id.iv_sina://微博
			if (!isSina) {
				ivSina.setBackgroundResource(R.drawable.share_sina);
				isSina = true;
			} else {
				ivSina.setBackgroundResource(R.drawable.share_sina_no);
				isSina = false;
			}
			break;
		case R.id.fl_type:// 商品的类型选择
			Intent intent = new Intent();
			intent.setClass(this, TypeActivity.class);
			// The picker's reply is recognised in onActivityResult by resultCode 10, not by this
			// request code 0.
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * 已添加图片的适配器
	 */
	class MyAdapter extends ArrayAdapter<MainImgBean> {

		public MyAdapter(Context context, int textViewResourceId,
				List<MainImgBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled cells; the holder avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_main, null);
				holder = new ViewHolder();
				holder.ivItemIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.ivDelete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The delete icon shows on every cell but the last. For example, with [photoA, photoB,
			// add] (size 3), positions 0 and 1 show it and position 2 hides it; with only [add],
			// nothing shows it.
			if (bitmaps.size() == 1) {// 只有添加按钮
				holder.ivDelete.setVisibility(View.GONE);
			} else if (position < bitmaps.size() - 1) {// 只要不是添加按钮,就需要显示删除按钮
				holder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				holder.ivDelete.setVisibility(View.GONE);
			}

			holder.ivItemIcon.setImageBitmap(getItem(position).getBitmap());
			// The listener captures this cell's position at bind time; notifyDataSetChanged after
			// the removal rebinds every cell, so later positions get fresh listeners.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.e("id:" + getItem(position).getGoodId());
					LogUtil.e("name:" + getItem(position).getName());
					// Asks the server to drop the uploaded file by post id and file name, then
					// removes the cell locally without waiting for the reply.
					deleteImg(getItem(position).getGoodId(), getItem(position).getName());// 删除图片
					bitmaps.remove(position);
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView ivItemIcon, ivDelete;
			TextView tvItemName;
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			startActivity(intent);
		}
	}

	/** 处理分类选择与图片选取的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before any request code, so a category picker result (code 10) is handled here
		// whatever request started it.
		if (resultCode == 10) {
			type = data.getStringExtra("type");
			name = data.getStringExtra("name");
			tvType.setText(name);
		} else if (requestCode == ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_CAMERA) {// 拍照
			if (resultCode == RESULT_OK) {
				// A camera photo is read from external storage, so it is skipped with a toast when
				// the storage is not mounted.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MainActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
				} else {
					// The camera capture path is read back from preferences under "photo_url"; if
					// no file exists there, nothing is added or uploaded.
					String url = PreferenceUtils.getString("photo_url");
					LogUtil.e("图片存放地址:" + url);
					File file = new File(url);
					curentTime = System.currentTimeMillis();
					LogUtil.e("timeChuo :" + timeChuo);
					LogUtil.e("curentTime :" + curentTime);// 时间戳:手机当前的毫秒数
					if (file.exists()) {
						// A thumbnail with 1000 by 1000 bounds is used, not the full-size capture,
						// for both the grid and the upload.
						Bitmap rawBitmap1 = LDUtil.getImageThumbnail(url, 1000,
								1000);
						MainImgBean mainImgBean = new MainImgBean();
						mainImgBean.setBitmap(rawBitmap1);
						mainImgBean.setGoodId(timeChuo);
						mainImgBean.setName(curentTime + ".png");
						// Inserting before the add tile keeps it last. For example, [add] becomes
						// [A, add], then [A, B, add]; index 0 and size() - 1 are equal when only
						// the tile is present.
						if (bitmaps.size() == 1) {// 只有添加按钮时插到最前面
							bitmaps.add(0, mainImgBean);
							
						} else {
							bitmaps.add(bitmaps.size() - 1, mainImgBean); // 插在添加按钮之前
						}
						adapter.notifyDataSetChanged();
						// Upload starts right after the grid updates; it does not wait for
						// release.
						uploadFile(rawBitmap1, curentTime);
					}
				}
			} else {
				Toast.makeText(MainActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_LOCATION) {// 相册
			if (data == null) {
				Toast.makeText(MainActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
			} else {
				if (resultCode == RESULT_OK) {// 判断SD卡是否可用
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(MainActivity.this, "SD不可用", Toast.LENGTH_SHORT).show();
					} else {
						ContentResolver resolver = getContentResolver();
						// The gallery returns a content URI, and MediaStore decodes the full image
						// from it, with no downscaling.
						Uri uri = data.getData();
						try {
							// 使用ContentProvider通过URI获取原始图片
							Bitmap bm = MediaStore.Images.Media.getBitmap(
									resolver, uri);
							curentTime = System.currentTimeMillis();
							LogUtil.e("timeChuo :" + timeChuo);
							LogUtil.e("curentTime :" + curentTime);

							MainImgBean mainImgBean = new MainImgBean();
							mainImgBean.setBitmap(bm);
							mainImgBean.setGoodId(timeChuo);
							mainImgBean.setName(curentTime + ".png");
							if (bitmaps.size() == 1) {// 只有添加按钮时插到最前面
								bitmaps.add(0, mainImgBean);
							} else {
								bitmaps.add(bitmaps.size() - 1, mainImgBean); // 插在添加按钮之前
							}

							adapter.notifyDataSetChanged();
							uploadFile(bm, curentTime);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(MainActivity.this, "照片获取失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_CROP) {// 裁剪
			if (data == null) {
				Toast.makeText(MainActivity.this, "取消上传", Toast.LENGTH_SHORT).show();
			} else {
				CropPhotoUtil cropPhotoUtil = new CropPhotoUtil(
						MainActivity.this);
				// CropPhotoUtil both saves the cropped photo and returns its bitmap, which goes
				// into the grid and the upload.
				final Bitmap bitmap = cropPhotoUtil.saveCropPhoto(data);// 在该过程中完成了剪切照片保存的操作
				curentTime = System.currentTimeMillis();
				LogUtil.e("time :" + curentTime);
				MainImgBean mainImgBean = new MainImgBean();
				mainImgBean.setBitmap(bitmap);
				mainImgBean.setGoodId(timeChuo);
				mainImgBean.setName(curentTime + ".png");
				if (bitmaps.size() == 1) {// 只有添加按钮时插到最前面
					bitmaps.add(0, mainImgBean);
				} else {
					bitmaps.add(bitmaps.size() - 1, mainImgBean); // 插在添加按钮之前
				}

				adapter.notifyDataSetChanged();

				uploadFile(bitmap, curentTime);
			}
		}

	}

	/**
	 * 上传图片-子线程
	 * 
	 * @param bitmap
	 *            要上传的图片
	 * @param time
	 *            时间戳
	 */
	private void uploadFile(final Bitmap bitmap, long time) {
		// Form fields for the upload: the file name, the post id sent as staffid, a fixed "image"
		// type and an empty user_id.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		// Uses the curentTime field, set by each caller just before this call, so it matches the
		// name stored on the grid item and later sent by deleteImg.
		formparams.add(new BasicNameValuePair("fileName", curentTime
				+ ".png"));
		formparams.add(new BasicNameValuePair("staffid", timeChuo));
		formparams.add(new BasicNameValuePair("type", "image"));
		formparams.add(new BasicNameValuePair("user_id", ""));

		// The upload runs off the main thread; its result is only logged, so an upload failure
		// leaves the grid unchanged.
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String uploadResult = LDUtil.upload(bitmap, formparams);
				LogUtil.e("uploadResult ：" + uploadResult);
			}
		});
	}

}
