package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
	/**
	 * The launch is recorded first, then handed to ActivityTracker as a runnable that starts the
	 * intent.
	 */
	public static void launchIntent(Activity paramActivity, Intent paramIntent)
	{
	    LifecycleTracker.recordLaunch();
	    LifecycleTracker.launch(paramActivity, new StartActivityRunnable(paramActivity, paramIntent));
	}

	public static void launchActivityByName(Activity owningActivity, String activityName, String analyticsLabel)
	{
		// The class name is the package name plus the given name, so package "a.b" and "Main" give
		// "a.b.Main".
		String strTokenized = String.format("%s.%s", owningActivity.getPackageName(), activityName);
		try
		{
		    Class localClass = Class.forName(strTokenized);
		    // Activity classes are started by intent. Any other class is instantiated instead.
		    if (Activity.class.isAssignableFrom(localClass))
		    {
			    Intent localIntent2 = new Intent(owningActivity, localClass);
			    localIntent2.addFlags(67108864);
			    LifecycleTracker.recordLaunch();
			    LifecycleTracker.launch(owningActivity, new StartActivityRunnable(owningActivity, localIntent2));
		    }
		    else
		    {
		    	// not an activity: instantiate it and call its runIntent method
		    	Object localObject = localClass.newInstance();
		    	Method[] arrayOfMethod = localClass.getDeclaredMethods();
		    	int i = arrayOfMethod.length;
		    	for (int j = 0; j < i; j++)
		    	{
		    		Method localMethod = arrayOfMethod[j];
		    		// Every declared method named runIntent is invoked with the activity. The
		    		// screen is tracked only after a call that does not throw.
		    		if (localMethod.getName().equals("runIntent"))
		    		{
		    			try
		    			{
		    				localMethod.invoke(localObject, owningActivity);
		    				Analytics.trackScreen(analyticsLabel);
		    			} catch (InvocationTargetException localInvocationTargetException)
		    			{
		    				Log.e("ActivityLauncher", String.format("runIntent failed for '%s'.", strTokenized), localInvocationTargetException.getCause());
		    			}
		    		}
		    	}
		    }
		} catch (ClassNotFoundException localClassNotFoundException)
		{
		  // An unknown class, an instantiation failure or an access failure is logged, and
		  // nothing is launched.
		  Log.e("ActivityLauncher", String.format("Unknown class '%s' for '%s' activity.", new Object[] { strTokenized, analyticsLabel }), localClassNotFoundException);
		} catch (InstantiationException | IllegalAccessException localException)
		{
		  Log.e("ActivityLauncher", String.format("Cannot instantiate class '%s' for '%s' activity.", strTokenized, analyticsLabel), localException);
		}
	}

}
