package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action-bar setup and the menu items every screen shares. A screen's theme id is the label
 * resource of its manifest entry; it gives the action-bar title.
 */
public final class ThemeUtils {

	public static int getThemeId(Context context) {
		Activity activity = (Activity) context;
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getThemeName(Context context, int themeId) {
		return themeId == 0 ? context.getString(R.string.app_name) : context.getString(themeId);
	}

	/**
	 * The title is set by the caller in either case: the app's name, or the theme's.
	 */
	public static void configureActionBar(ActionBar actionBar, boolean appTitle, boolean homeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public static void setActionBarTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setTitle(getThemeName(activity, themeId));
	}

	public static void updateActionBar(ActionBar actionBar, int themeId) {
		if (actionBar != null && themeId > 0) {
			actionBar.setTitle(themeId);
		}
	}

	public static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_menu, menu);
	}

	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		} else if (id == R.id.settings) {
			activity.startActivity(new Intent(activity, SettingsActivity.class));
			return true;
		} else if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
