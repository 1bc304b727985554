package com.obvinia.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvinia.main.util.PreferenceUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import stub.MarketServer;

/** Shared by the Robolectric tests: the stub server, seeding calls and waiting for Volley replies. */
public final class AppTestSupport {
	private static MarketServer server;

	private AppTestSupport() {
	}

	/** The stub server, started once; the app's address setting points at it. */
	public static synchronized MarketServer server() {
		if (server == null) {
			try {
				server = new MarketServer();
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("obvinia.server", server.baseUrl());
		}
		return server;
	}

	/** Posts a request to the stub as a form field, as ContactListFragment does. */
	public static JSONObject call(String trxcode, Object... keyValues) {
		try {
			JSONObject json = new JSONObject().put("trxcode", trxcode);
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server().baseUrl() + "liuda/App").openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("jsonParameters=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8"));
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return new JSONObject(body.toString("UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Text encoded once, as the app sends title, content, message, name, signature and area. */
	public static String encoded(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers the phone when it is new, logs in and stores the session as LSJLoginActivity does. */
	public static JSONObject login(String phone, String password) {
		call("T_UserRegister", "mobile_phone", phone, "password", password);
		try {
			JSONObject body = call("T_UserLogin", "mobile_phone", phone, "password", password).getJSONObject("resBody");
			PreferenceUtils.putString("token", body.getString("token"));
			PreferenceUtils.putString("user_id", body.getString("user_id"));
			PreferenceUtils.putString("username", phone);
			PreferenceUtils.putString("password", password);
			PreferenceUtils.putString("contactid", body.getString("contactid"));
			return body;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds; replies come from Volley's threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
