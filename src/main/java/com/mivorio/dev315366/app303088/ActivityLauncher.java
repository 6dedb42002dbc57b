/*
 * Launches work either from an Intent passed in or from a class name resolved by reflection under
 * the app's package. An Intent, or an Activity class found by name, goes to
 * LifecycleTracker.launch wrapped in a StartActivityRunnable, after LifecycleTracker.recordLaunch.
 * A class found by name that is not an Activity is instantiated, and its runIntent method is
 * called with the owning activity.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
	public static void launchIntent(Activity activity, Intent intent)
	{
	    LifecycleTracker.recordLaunch();
	    LifecycleTracker.launch(activity, new StartActivityRunnable(activity, intent));
	}

	public static void launchActivityByName(Activity owningActivity, String activityName, String analyticsLabel)
	{
		// The class name is the package name, a dot, then activityName, so package "a.b" with
		// "Main" gives "a.b.Main".
		String className = String.format("%s.%s", owningActivity.getPackageName(), activityName);
		try
		{
		    Class launchedClass = Class.forName(className);
		    if (Activity.class.isAssignableFrom(launchedClass))
		    {
			    Intent intent = new Intent(owningActivity, launchedClass);
			    // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing
			    // instance of this activity in the task and deliver the intent to it.
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    LifecycleTracker.recordLaunch();
			    LifecycleTracker.launch(owningActivity, new StartActivityRunnable(owningActivity, intent));
		    }
		    else
		    {
		    	// not an activity: instantiate it and call its runIntent method
		    	Object instance = launchedClass.newInstance();
		    	// getDeclaredMethods lists only the class's own methods; each one named runIntent
		    	// is invoked, and the screen is tracked after each call that returns normally.
		    	Method[] methods = launchedClass.getDeclaredMethods();
		    	int count = methods.length;
		    	for (int i = 0; i < count; i++)
		    	{
		    		Method method = methods[i];
		    		if (method.getName().equals("runIntent"))
		    		{
		    			try
		    			{
		    				method.invoke(instance, owningActivity);
		    				Analytics.trackScreen(analyticsLabel);
		    			} catch (InvocationTargetException e)
		    			{
		    				// A failure inside runIntent logs its cause and the loop goes on to
		    				// the next method.
		    				Log.e("ActivityLauncher", String.format("runIntent failed for '%s'.", className), e.getCause());
		    			}
		    		}
		    	}
		    }
		} catch (ClassNotFoundException e)
		{
		  // An unknown class, an instantiation failure or an access failure is logged, and
		  // nothing is launched.
		  Log.e("ActivityLauncher", String.format("Unknown class '%s' for '%s' activity.", new Object[] { className, analyticsLabel }), e);
		} catch (InstantiationException | IllegalAccessException e)
		{
		  Log.e("ActivityLauncher", String.format("Cannot instantiate class '%s' for '%s' activity.", className, analyticsLabel), e);
		}
	}

}
