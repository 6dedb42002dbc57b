/*
 * A list activity that works as a dashboard: onCreate sets up the action bar in one of two modes,
 * loads a scaled background bitmap, binds a ClassListAdapter and initialises ServiceHelper.
 * Tapping a row reads the row's title and class name from two parallel string arrays and launches
 * that activity by name. Lifecycle callbacks report to LifecycleTracker and Analytics, and
 * onDestroy releases the adapter and drops the image. The showAppTitle flag chooses the onCreate
 * action bar branch and also decides whether onStart re-applies the cached theme.
 */
package com.mivorio.dev315366.app303088;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000 extends SherlockListActivity implements ClassNamesProvider {
	/**
	 * Static, so one checker is shared by every instance; it is consulted only in the themed mode,
	 * when showAppTitle is false.
	 */
	private static HomeAsUpChecker settingsHelper = new HomeAsUpChecker();
	
	// Cached ActionBar theme, -1 until it has been determined
	int cachedActionBarTheme = -1;
	
	/**
	 * Created in onCreate and used by onResume and onDestroy, which both rely on onCreate having
	 * run first.
	 */
	private ClassListAdapter listAdapter = null;

	private ImageView backgroundImage;
	/**
	 * These three flags select the action bar mode, whether the root layout is set up and whether
	 * the share item is inflated.
	 */
	private boolean showAppTitle = true;
	private boolean showRootLayout = true;
	private boolean showShareMenu = true;
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if a dashboard already exists in the task, the activities
	 * above it are finished and it is brought forward instead of a second copy being stacked.
	 */
	public static Intent createIntent(Context context) {
    	Intent intent = new Intent(context, Dashboard_000.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	return intent;
    }
	
	@Override
    public String[] getClassNamesArray(Context context) {
		// Retrieve the raw string array resource.  Return an array based on that array
        return context.getResources().getStringArray(getClassNamesArrayResId());
	}

    /**
     * The same array is read directly by onListItemClick, so both paths see the same class list.
     */
    public int getClassNamesArrayResId() {
        return R.array.activity_000_classes;
    }
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.trackBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);

        Analytics.initTracking(this);

        // API 10 and below are the releases before 3.0.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
        	// Add transition animation for pre-3.0 devices.
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
        }

        // Configure the ActionBar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            if (showAppTitle) {
                ThemeUtils.configureActionBar(actionbar, true, false);
                ThemeUtils.setActionBarTitle(actionbar, getString(R.string.app_name));
                actionbar.setHomeButtonEnabled(false);
            } else {
                // Get (and possibly initialize) the cached ActionBar theme
                if (cachedActionBarTheme == -1) {
                    // The -1 sentinel means the theme id is looked up once per instance, and
                    // onStart reuses it.
                    cachedActionBarTheme = ThemeUtils.getThemeId(this);
                }

                boolean isListIconSetting = settingsHelper.shouldUseHomeAsUp(this, "list");
                ThemeUtils.configureActionBar(actionbar, false, isListIconSetting);
                ThemeUtils.applyTheme(this, actionbar, cachedActionBarTheme);
            }
        }

        // Load the background image (if available)
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	if (android.os.Build.VERSION.SDK_INT >= 14) {
        		// The texture limits are static fields on BitmapLoader, so a positive pair means
        		// an earlier pass in this process already set them.
        		boolean determinedMaxTextureSize = ((BitmapLoader.maxTextureWidth > 0) && (BitmapLoader.maxTextureHeight > 0));
        		if (!determinedMaxTextureSize) {
	    			ViewGroup contnet = (ViewGroup)findViewById(android.R.id.content);
	    			if (contnet != null) {
		    			// A MaxTextureSizeView is added to the content view only while the limits
		    			// are still unknown.
		    			MaxTextureSizeView view = new MaxTextureSizeView(this);
		    			contnet.addView(view);
	    			}
        		} else {
        			String maxTextureMessage = "Max texture size previously determined: " + BitmapLoader.maxTextureWidth + " x " + BitmapLoader.maxTextureHeight;
        		}
        	} else {
        		// Assume large enough maximum screen size to support 1024 x 1024
        		String maxTextureMessage = "No access to canvas.getMaximumBitmapWidth on API " + android.os.Build.VERSION.SDK_INT + ", using 1024 x 1024";
        		// Below API 14 the fixed 1024 x 1024 limit goes into the shared fields, so later
        		// loads in this process skip this branch.
        		BitmapLoader.maxTextureWidth = 1024;
        		BitmapLoader.maxTextureHeight = 1024;
        	}
        	
        	// Runs whichever branch was taken above, as long as the layout has the background
        	// view.
        	BitmapLoader.loadScaledBitmap(backgroundImage,
					getResources(), R.drawable.dashboard_000_background_image);
        }

        listAdapter = new ClassListAdapter(this);
        setListAdapter(listAdapter);        

        // Set up the root layout, if there is one
        if (showRootLayout) {
        	// The cast needs RootView to be a LinearLayout in the layout; any other view type
        	// throws ClassCastException.
        	LinearLayout rootView = (LinearLayout)findViewById(R.id.RootView);
        	LifecycleTracker.initRootLayout(this, rootView);
        }
        
        ServiceHelper.init(this);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Only dialog id 0 is built here; every other id goes to the default handling.
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
    	return dialog;
	}
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		if (showShareMenu) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider) share.getActionProvider();
                // Share history lives in its own file, and the share intent is built once, when
                // the menu is created.
                mShareActionProvider.setShareHistoryFileName("share_history.xml");
                mShareActionProvider.setShareIntent(ShareTextFactory.createShareIntent(this));
            }
        }

        // The common items are added whether or not the share menu is shown; onOptionsItemSelected
        // passes them back to ThemeUtils.
        ThemeUtils.addCommonMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.trackDestroy(this);
		
		super.onDestroy();
		// Pairs with attachActivity in onResume.
		listAdapter.release();

		// If an image is loaded into the view, clear it to free memory
		if (backgroundImage != null) {
			// Clearing both the image and the background drawable removes the view's references to
			// the loaded bitmap.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String clickMessage = "onListItemClick: " + position;
		Resources res = getResources();
		// Titles and classes are parallel arrays indexed by row, so position 2 takes titles[2] and
		// classes[2]; the titles array must have an entry for every row.
		String[] titles = res.getStringArray(R.array.activity_000_titles);
        String[] classes = res.getStringArray(R.array.activity_000_classes);
        String title = titles[position];

		// A row past the end of the classes array launches nothing.
		if (position < classes.length) {
			ActivityLauncher.launchActivityByName(this, classes[position], title);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// ThemeUtils gets the first chance; true means it consumed the item.
		if (ThemeUtils.handleMenuItem(this, item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleTracker.trackPause(this);
		
		super.onPause();
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			// Runs each time dialog 0 is shown, not just when it is first created.
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-attached on every resume, because the adapter is kept for the activity's whole
		// lifetime.
		listAdapter.attachActivity(this);

		LifecycleTracker.trackResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Re-apply the cached theme.
        if (!showAppTitle) {
            // Only the themed mode needs this; it uses the theme id cached in onCreate.
            ThemeUtils.updateActionBar(getSupportActionBar(), cachedActionBarTheme);
        }
		
		LifecycleTracker.trackStart(this);
        
		Analytics.trackActivityStart(this, "Dashboard (List)");
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		LifecycleTracker.trackStop(this);

		Analytics.trackActivityStop(this);
	}

}
