/*
 * A TextView that reports itself focused at all times and passes focus changes to TextView only
 * when they gain focus, so behaviour TextView ties to focus, such as marquee scrolling, keeps
 * running.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/*
 * TextView which always has focus.
 */

public class ScrollingTextView extends TextView
{
    public ScrollingTextView(Context ctx) 
    {
        super(ctx);
    }

    public ScrollingTextView(Context ctx, AttributeSet attrs) 
    {
        super(ctx, attrs);
    }

    public ScrollingTextView(Context ctx, AttributeSet attrs, int defaultStyle) 
    {
    	super(ctx, attrs, defaultStyle);
    }

    @Override 
    public boolean isFocused() { 
        // Always reporting focus keeps scrolling active even when another view holds real focus.
        return true; 
    }

    @Override 
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) 
    {
        // Focus losses are dropped, so TextView never reacts to losing focus.
        if ( focused ) 
        {
        	super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override 
    public void onWindowFocusChanged(boolean focused) 
    {
        // Window focus losses are dropped for the same reason.
        if ( focused )
        {	
        	super.onWindowFocusChanged(focused);
        }
    }
}
