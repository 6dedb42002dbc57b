/*
 * Robolectric tests of the Dashboard_000 list screen and the shared menu: the row count and first
 * title, a row tap opening its screen, the About dialog and its one-time showing after a version
 * change, Up navigation back to the dashboard, the share intent, and the settings opt-out
 * preference. Most tests build a fresh dashboard through launch(). sharedIntent reaches
 * ActionBarSherlock's share model by reflection to read the intent it holds.
 */
package com.mivorio.dev315366.app303088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * setup() creates, starts and resumes the activity, so the list, menu and any startup dialog
	 * exist before the test looks.
	 */
	private Dashboard_000 launch() {
		return Robolectric.buildActivity(Dashboard_000.class).setup().get();
	}

	@Test
	public void showsOneRowPerScreen() {
		Dashboard_000 dashboard = launch();
		// Fourteen rows are expected, and row 0 renders as a TextView whose text is
		// title_radio43576.
		assertEquals(14, dashboard.getListAdapter().getCount());
		TextView row = (TextView) dashboard.getListAdapter().getView(0, null, dashboard.getListView());
		assertEquals(dashboard.getString(R.string.title_radio43576), row.getText().toString());
	}

	@Test
	public void tappingARowOpensItsScreen() {
		Dashboard_000 dashboard = launch();
		// The row at position 8, with id 8, is expected to open Radio43585; a null view is
		// accepted for the click.
		dashboard.getListView().performItemClick(null, 8, 8);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Radio43585.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aboutShowsAppNameAndVersion() {
		Dashboard_000 dashboard = launch();
		// Clears dialogs shown so far, since launch() itself may show About after a version
		// change.
		ShadowDialog.reset();
		shadowOf(dashboard).clickMenuItem(R.id.about);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is about_text formatted with the app name and the version name "1.0".
		assertEquals(dashboard.getString(R.string.about_text, dashboard.getString(R.string.app_name), "1.0"),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aboutShowsOnceAfterAVersionChange() {
		ShadowDialog.reset();
		launch();
		// The first launch in this test shows About on its own.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.reset();
		launch();
		// A second launch shows nothing, so the version already shown is remembered between
		// launches.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void upFromAScreenReturnsToTheDashboard() {
		Application app = RuntimeEnvironment.getApplication();
		// Radio43583 binds AudioService, so the shadow application is given a real service binder
		// to return from bindService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(null));
		Radio43583 screen = Robolectric.buildActivity(Radio43583.class).setup().get();
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
		// Masking keeps only the CLEAR_TOP bit, so other flags on the intent don't affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void shareItemCarriesTheAppText() {
		Dashboard_000 dashboard = launch();
		// share_history.xml is the history file name the screen's share provider is expected to
		// use.
		Intent share = sharedIntent(dashboard, "share_history.xml");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getString(R.string.app_name)));
	}

	/** The intent ActionBarSherlock's ShareActionProvider keeps for a history file (its model class is package-private). */
	static Intent sharedIntent(android.content.Context context, String historyFile) {
		try {
			// get(context, historyFile) is static, hence invoked with a null receiver;
			// setAccessible is needed because the class is package-private.
			java.lang.reflect.Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", android.content.Context.class, String.class);
			get.setAccessible(true);
			Object model = get.invoke(null, context, historyFile);
			java.lang.reflect.Method getIntent = model.getClass().getMethod("getIntent");
			getIntent.setAccessible(true);
			return (Intent) getIntent.invoke(model);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure surfaces as a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void settingsFromTheCommonMenuStoresTheAnalyticsOptOut() {
		Dashboard_000 dashboard = launch();
		shadowOf(dashboard).clickMenuItem(R.id.settings);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		// SettingsActivity is built from the very intent the menu started, so the test follows
		// real navigation.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("enable_analytics");
		assertTrue(box.isChecked());
		// Clicking list row 0 toggles the opt-out box, which starts checked, and the new false
		// value must reach the default shared preferences.
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("enable_analytics", true));
	}
}
