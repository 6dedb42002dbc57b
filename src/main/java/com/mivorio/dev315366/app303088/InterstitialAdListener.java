/*
 * Passes interstitial ad results from the Google Mobile Ads AdListener to its
 * InterstitialController: loads and failures are logged, and a failure or a close drops the
 * controller's ad reference. On close it also restores the audio state kept in
 * InterstitialHelperBase statics before calling owner.onClosed.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	final InterstitialController owner;

	InterstitialAdListener(InterstitialController controller) {
		super();
		owner = controller;
	}

	@Override
	public final void onAdLoaded()
	{
		owner.logEvent("Received");
	}

	@Override
	public final void onAdFailedToLoad(int i)
	{
		String s = (new StringBuilder("onAdFailedToLoad ")).append(i).toString();
		owner.logEvent("Failed");
		// The reference is cleared before onLoadFailed, so the controller sees no ad when it
		// reacts.
		owner.interstitialAd = null;
		owner.onLoadFailed();
	}

	@Override
	public final void onAdClosed()
	{
		owner.interstitialAd = null;
		Context context = InterstitialHelperBase.interstitialContext;
		// Audio is handled only when a context was saved and audio was playing. A paused item is
		// sent back to AudioService with the play-if-paused action and then cleared; with no item,
		// audioPausedForAd is reset instead.
		if(context != null && InterstitialHelperBase.audioWasPlaying)
		{
			InterstitialHelperBase.restoreAudio(context);
			if(InterstitialHelperBase.pausedAudioItem != null)
			{
				Intent intent = new Intent("com.mivorio.dev315366.app303088.audio.action.PLAY_IF_PAUSED", null, context, com.mivorio.dev315366.app303088.AudioService.class);
				intent.putExtra("com.mivorio.dev315366.app303088.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
				context.startService(intent);
				InterstitialHelperBase.pausedAudioItem = null;
			} else
			{
				InterstitialHelperBase.audioPausedForAd = false;
			}
		}
		// Cleared on every close, whether or not audio was restored.
		InterstitialHelperBase.interstitialContext = null;
		owner.onClosed();
	}
}
