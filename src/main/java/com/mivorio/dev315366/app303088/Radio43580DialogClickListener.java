/*
 * Clears showingTrackInfo on a click of any dialog button; which is not read.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43580DialogClickListener implements DialogInterface.OnClickListener {
  final Radio43580 radio;

  Radio43580DialogClickListener(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    radio.showingTrackInfo = false;
  }
}
