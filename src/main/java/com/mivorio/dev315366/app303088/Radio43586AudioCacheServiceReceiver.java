/*
 * Receives broadcasts for a Radio43586 screen; onReceive only copies the activity field into a
 * local and changes nothing.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43586AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio43586 activity;

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Radio43586 local = this.activity;
  }
}
