/*
 * Banner ad provider that does nothing: it never initialises, loads or adds a view, and reports no
 * layout.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAdProvider extends AdNetworkBase {
    /**
     * Always false, so callers treat this provider as never having an ad ready.
     */
    @Override
    protected final boolean isReady() {
        return false;
    }
    
    @Override
    public final boolean initialize(final Activity context) {
        return false;
    }
    
    @Override
    protected final boolean loadAd(final Activity context, final View contentView) {
        return false;
    }
    
    /**
     * Nothing is added to contentView, and loadListener is not used.
     */
    @Override
    public final boolean addAdView(final Activity context, final ViewGroup contentView, final AdSettings loadListener) {
        return false;
    }
    
    @Override
    protected final int getLayoutId() {
        // 0 is never a valid Android resource id, so it stands for no layout.
        return 0;
    }
    
    @Override
    protected final int getAlternateLayoutId() {
        return 0;
    }
}
