package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;

/**
 * Common type of the track-info lookups, kept by the player screens so they can cancel the running one.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R>
{
}
