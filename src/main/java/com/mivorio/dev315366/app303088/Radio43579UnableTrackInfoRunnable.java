/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, with the
 * activity as context.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class Radio43579UnableTrackInfoRunnable implements Runnable {
  final Radio43579 radio;

  Radio43579UnableTrackInfoRunnable(final Radio43579 ar) {
    radio = ar;
  }

  @Override
  public void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
