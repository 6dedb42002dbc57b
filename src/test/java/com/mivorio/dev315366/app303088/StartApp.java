package com.mivorio.dev315366.app303088;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import streamhost.StreamServer;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity in Robolectric and prints its screen;
 * with -Drow=N it taps row N and prints the screen that the tap opened.
 * Run: mvn -q -o test -Dtest=StartApp [-Drow=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		print(activity);
		String row = System.getProperty("row");
		try {
			// the stations' stream host, on the port the resources name, unless one runs there already
			StreamServer.start(8000, new File("stubs/clips"));
		} catch (IOException alreadyRunning) {
		}
		if (row != null && !row.isEmpty()) {
			ListView list = ((SherlockListActivity) activity).getListView();
			int position = Integer.parseInt(row);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			Intent started = shadowOf(activity).getNextStartedActivity();
			// The host's part: a bind reaches the service that Android would create.
			AudioService service = Robolectric.buildService(AudioService.class).create().get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(activity, AudioService.class), service.onBind(null));
			Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			// The host's part: the services the screen started get their intents, as Android would hand them.
			ServiceIntents.deliver(service);
			print(screen);
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = texts(((ViewGroup) view).getChildAt(i));
				text.append(text.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
			}
		}
		return text.toString();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		if (activity instanceof SherlockListActivity) {
			ListView list = ((SherlockListActivity) activity).getListView();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println("  " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
			}
		}
	}
}
