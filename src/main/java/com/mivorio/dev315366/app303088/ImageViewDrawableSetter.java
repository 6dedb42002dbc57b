/*
 * Applies a loaded drawable to an ImageView held by a soft reference, but only if the view still
 * exists and its tag is still the Integer given at construction. A view that was retagged with
 * another number after the request keeps its current image.
 */
package com.mivorio.dev315366.app303088;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableSetter implements DrawableCallback {
	private final SoftReference imageViewRef;
	private final int expectedTag;

	public ImageViewDrawableSetter(ImageView view, int n)
	{
		imageViewRef = new SoftReference(view);
		expectedTag = n;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable)
	{
		ImageView imageview = (ImageView)imageViewRef.get();
		if(imageview != null)
		{
			Object obj = imageview.getTag();
			if(obj != null && (obj instanceof Integer) && ((Integer)obj).intValue() == expectedTag)
			{
				// The tag is cleared first, so a second callback with the same number is ignored.
				imageview.setTag(null);
				imageview.setImageDrawable(drawable);
				return;
			}
		}
	}
}
