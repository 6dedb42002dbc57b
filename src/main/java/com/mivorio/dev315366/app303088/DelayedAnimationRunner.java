/*
 * Runnable that starts a stored Animation on a view held only weakly, so the pending task does not
 * keep the view alive. It does nothing if the view was collected, the animation is null or the
 * view is GONE.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationRunner implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public DelayedAnimationRunner(View v, Animation anim)
	{
		viewRef = new WeakReference(v);
		animation = anim;
	}

	@Override
	public final void run()
	{
		View view = (View)viewRef.get();
		Animation anim = animation;
		if(view != null && anim != null && view.getVisibility() != View.GONE)
			view.startAnimation(anim);
	}
}
