package com.obvinia.main.util.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvinia.main.util.Config;
import com.obvinia.main.util.PreferenceUtils;

import java.io.File;

/**
 * 选择拍照或相册的对话框
 */
public class DialogHelper {

	public static AlertDialog createAlertDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择图片");
		builder.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// 拍照
							File dir = new File(Config.IMG_ADDRESS);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							File file = new File(dir, System.currentTimeMillis() + ".jpg");
							// 照片的存放地址,拍照返回后读取
							PreferenceUtils.putString("photo_url", file.getAbsolutePath());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent,
									ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_CAMERA);
						} else {// 相册
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent,
									ActivityForResultUtil.REQUESTCODE_UPLOADAVATAR_LOCATION);
						}
					}
				});
		return builder.create();
	}
}
