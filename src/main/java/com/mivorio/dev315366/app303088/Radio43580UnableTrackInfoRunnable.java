/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable, using the activity as
 * context.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class Radio43580UnableTrackInfoRunnable implements Runnable {
  final Radio43580 radio;

  Radio43580UnableTrackInfoRunnable(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
