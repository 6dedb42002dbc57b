/*
 * Clears showingTrackInfo when any dialog button is clicked; the which argument is not read.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43579DialogClickListener implements DialogInterface.OnClickListener {
  final Radio43579 radio;

  Radio43579DialogClickListener(final Radio43579 ar) {
    radio = ar;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    radio.showingTrackInfo = false;
  }
}
