/*
 * Static helpers with no shared state. They find the short class name of the top activity,
 * reformat 14-digit timestamps, read the screen height, make a scaled and cropped bitmap
 * thumbnail, and send a bitmap with form fields as a multipart POST to the configured upload
 * address.
 */
package com.obvinia.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具:栈顶Activity,时间格式,屏幕高度,图片缩略图与上传
 */
public class LDUtil {

	/**
	 * 当前任务栈顶的Activity,如 ".TabManagerActivity"
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		String className = tasks.get(0).topActivity.getClassName();
		// The leading dot is kept, so callers must compare against names that start with '.'.
		return className.substring(className.lastIndexOf('.'));
	}

	/**
	 * yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm,无法解析时原样返回
	 */
	public static String rulesDate(String time14) {
		if (time14 == null) {
			return null;
		}
		SimpleDateFormat from = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		// Strict parsing rejects out-of-range fields. For example, a month of 13 ends in the catch
		// and the input is returned unchanged, instead of rolling over into the next year.
		from.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(from.parse(time14));
		} catch (ParseException e) {
			return time14;
		}
	}

	public static int getWindowHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 按指定宽高取图片文件的缩略图
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image's size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int beWidth = options.outWidth / width;
		int beHeight = options.outHeight / height;
		// Uses the smaller of the two ratios, with a floor of 1. For a 4000x3000 image and a
		// 200x200 target, the ratios are 20 and 15, so it decodes at 1/15 scale, which gives
		// 266x200. The decoder may round that down to a power of two, which only leaves the image
		// larger. Either way, the decoded image is at least the target size in both dimensions.
		options.inSampleSize = Math.max(1, Math.min(beWidth, beHeight));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Centre-crops to exactly width x height and recycles the intermediate bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 把图片(PNG)和表单参数以multipart方式上传,返回服务器的应答,失败时返回""
	 */
	public static String upload(Bitmap bitmap, List<NameValuePair> params) {
		String boundary = "----LDUpload" + System.currentTimeMillis();
		String fileName = "image.png";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Config.UPLOAD_IMG_ADDRESS).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (NameValuePair pair : params) {
				// A "fileName" pair names the file part and is also sent as an ordinary field. If
				// there are several, the last one wins; with none, the name is image.png.
				if (pair.getName().equals("fileName")) {
					fileName = pair.getValue();
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ pair.getName() + "\"\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ fileName + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			// The platform ignores the quality argument for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// Any status other than 200 returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
