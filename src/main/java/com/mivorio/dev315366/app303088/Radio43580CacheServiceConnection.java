/*
 * Connecting stores the cache service, marks the player active and switches the cache to its own
 * data file; disconnecting clears both fields.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43580CacheServiceConnection implements ServiceConnection {
  final Radio43580 radio;

  Radio43580CacheServiceConnection(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void onServiceConnected(final ComponentName className, final IBinder iBinder) {
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
    radio.playerActive = true;
    // This must follow the assignment above, because the call goes through that field.
    radio.audioCacheService.switchCache("Radio43580_cache.dat");
  }

  @Override
  public void onServiceDisconnected(final ComponentName arg0) {
    // Losing the cache service also marks the player inactive and drops the service.
    radio.playerActive = false;
    radio.audioCacheService = null;
  }
}
