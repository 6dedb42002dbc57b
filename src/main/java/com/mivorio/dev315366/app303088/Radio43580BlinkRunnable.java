/*
 * Each run flips the time view between visible and invisible, with stopRequested as the toggle; a
 * null view does nothing.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class Radio43580BlinkRunnable implements Runnable {
  final Radio43580 radio;

  Radio43580BlinkRunnable(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void run() {
    if (radio.currentTimeView != null) {
      if (radio.stopRequested) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.stopRequested = !radio.stopRequested;
    }
  }
}
