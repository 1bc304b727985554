/*
 * Starts the package's launcher activity under Robolectric as a tab host, then starts the activity
 * behind its current tab on its own, waits until that screen has a list with an adapter, and
 * prints the screen's name, tab index and visible text tree. start(Intent) loads and runs the
 * activity an intent names, firstList searches depth-first for the first list with an adapter, and
 * print walks the view tree and rebuilds each list's rows through its adapter.
 */
package com.obvinia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the app as Android starts it, under Robolectric, against the stub server on 127.0.0.1.
 * Not a test: run it with -Dtest=Launch. It prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + AppTestSupport.server().baseUrl());
		Context context = RuntimeEnvironment.getApplication();
		// The activity the launcher entry points to; the cast below needs it to be a TabActivity,
		// or a ClassCastException ends the run.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		TabActivity tabs = (TabActivity) start(launcher);
		// The first tab's activity is started from the intent on its tab spec as a separate
		// activity, so its views can be read directly.
		Intent firstTab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity screen = start(firstTab);
		// Rows arrive after setup, so printing waits until some list has an adapter.
		AppTestSupport.idleUntil(() -> firstList(screen.getWindow().getDecorView()) != null);
		System.out.println("== " + screen.getClass().getSimpleName() + " (tab " + tabs.getTabHost().getCurrentTab() + ")");
		print(screen.getWindow().getDecorView(), "");
	}

	private static Activity start(Intent intent) throws Exception {
		// The intent must name a component: its class is loaded by name, and asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and makes the window visible, so the decor view holds
		// the inflated layout.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The first list on screen that has been given its rows. */
	private static ListView firstList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			return (ListView) view;
		}
		// A ListView is a ViewGroup, but its children are skipped: a list without an adapter gives
		// null for its whole subtree and the search moves on to its siblings.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = firstList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** Prints the visible texts, and each list's rows as the list's adapter builds them. */
	private static void print(View view, String indent) {
		// A gone or invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			ListAdapter adapter = list.getAdapter();
			// A list's adapter counts header and footer views, so rows are taken between them:
			// with 1 header, 5 items and 1 footer the count is 7, from is 1 and to is 6, so rows 1
			// to 5 print; a null adapter gives to 0 and "[list: 0 rows]".
			int from = list.getHeaderViewsCount();
			int to = adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
			System.out.println(indent + "[list: " + Math.max(0, to - from) + " rows]");
			for (int i = from; i < to; i++) {
				System.out.println(indent + "- row " + (i - from + 1));
				// Rows are built fresh by the adapter, not read from the list's children, so rows
				// off screen print too.
				print(adapter.getView(i, null, list), indent + "    ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
