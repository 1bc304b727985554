package com.obvinia.main.util.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvinia.main.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 系统裁剪照片并保存
 */
public class CropPhotoUtil {
	private Activity activity;

	public CropPhotoUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 调用系统裁剪,裁剪后的图片在返回数据的"data"中
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent,
				ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_CROP);
	}

	/**
	 * 保存裁剪后的图片
	 * 
	 * @param data
	 * @return 裁剪后的图片
	 */
	public Bitmap saveCropPhoto(Intent data) {
		Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
		File dir = new File(Config.IMG_ADDRESS);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
