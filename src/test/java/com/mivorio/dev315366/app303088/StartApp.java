package com.mivorio.dev315366.app303088;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		if (row != null && !row.isEmpty()) {
			ListView list = ((SherlockListActivity) activity).getListView();
			int position = Integer.parseInt(row);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			Intent started = shadowOf(activity).getNextStartedActivity();
			print(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get());
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		if (activity instanceof SherlockListActivity) {
			ListView list = ((SherlockListActivity) activity).getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				android.view.View view = list.getAdapter().getView(i, null, list);
				TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
				System.out.println("  " + i + ": " + (text != null ? text.getText() : list.getAdapter().getItem(i)));
			}
		}
	}
}
