package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reads the canvas's maximum bitmap size into BitmapLoader on its first draw, then removes itself.
 */
public final class MaxTextureSizeView extends View {

	public MaxTextureSizeView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		BitmapLoader.maxTextureWidth = canvas.getMaximumBitmapWidth();
		BitmapLoader.maxTextureHeight = canvas.getMaximumBitmapHeight();
		post(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) getParent()).removeView(MaxTextureSizeView.this);
			}
		});
	}
}
