/*
 * A LinearLayout panel that reads its animation duration from a styled attribute, defaulting to
 * 300 ms, and loads the fade animation when it is created; a PanelAnimationListener bound to this
 * panel is created along with it.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    private int       durationMillis    = 300;
    private boolean   open              = false;

	private Animation animation         = null;

    Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    public SlidingPanel(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        // Index 0 of StyleableAttrs.SlidingPanel holds the duration; 300 is used when the
        // attribute is absent.
        TypedArray values = context.obtainStyledAttributes(attrs, StyleableAttrs.SlidingPanel, 0, 0);
        
        durationMillis = values.getInt(0, 300);
        
        // A TypedArray has to be recycled once its values have been read.
        values.recycle();
        
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String message = "SlidingPanel construct isOpen: " + open;
    }
}
