/*
 * Keeps fourteen static ad network provider slots and forwards an activity's resume, pause and
 * destroy to each slot that is not null. As a ViewCallback it also picks a fallback network when
 * bindTo is called, swaps the given view for that network's layout through LayoutSwapper, and
 * loads an ad into the new view. A static index, reset to 0 by refresh and raised by one on each
 * bindTo, sets where the next search starts, up to maxFallbackIndex. Every field is static, so all
 * instances share the same index and the same provider objects.
 */
package com.mivorio.dev315366.app303088;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ViewCallback {
    /**
     * Compile-time constant; it is one of the two conditions the selection branch in bindTo needs,
     * and it sets the lower operand of maxFallbackIndex.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;
    private static int networkSlotC = -1;
    private static int networkSlotD = -1;
    private static int networkSlotE = -1;
    private static int networkSlotF = -1;
    private static int networkSlotG = -1;
    private static int networkSlotH = 0;
    private static int networkSlotI = -1;
    private static int networkSlotJ = -1;
    private static int networkSlotK = -1;
    private static int networkSlotL = -1;
    private static int networkSlotM = -1;
    private static int networkSlotN = -1;
    private static int networkSlotO = -1;
    private static int networkSlotP = -1;
    private static int networkSlotQ = -1;
    private static int networkSlotR = -1;
    private static int networkSlotS = -1;
    private static int networkSlotT = -1;
    private static int networkSlotU = -1;
    private static int networkSlotV = -1;
    private static int networkSlotW = -1;
    private static int networkSlotX = -1;
    private static int networkSlotY2 = -1;
    private static int networkSlotZ = -1;
    private static int networkSlotCapA = -1;
    private static int networkSlotCapB = -1;
    private static int networkSlotCapC = -1;
    private static int networkSlotCapD = -1;
    /**
     * Provider slots start null and are checked before every call, so a slot that was never filled
     * is skipped. Within this class only leadBoltNetwork is ever assigned, lazily in bindTo.
     */
    private static FirstAdNetwork firstNetwork = null;
    private static NullBannerProvider secondNetwork = null;
    private static NullInterstitialProvider thirdNetwork = null;
    private static DisabledAdNetworkOne fourthNetwork = null;
    private static NoOpBannerAdProvider fifthNetwork = null;
    private static NoOpInterstitialAdProvider leadBoltNetwork = null;
    private static SixthAdNetwork sixthNetwork = null;
    private static DisabledAdNetworkFour seventhNetwork = null;
    private static EighthAdNetwork eighthNetwork = null;
    private static DisabledAdNetworkFive ninthNetwork = null;
    private static TenthAdNetwork tenthNetwork = null;
    private static DisabledAdNetworkThree eleventhNetwork = null;
    private static DisabledAdNetworkTwo twelfthNetwork = null;
    private static ThirteenthAdNetwork thirteenthNetwork = null;
    /**
     * Shared search position: it is 0 at class load and after refresh, and it goes up by one at
     * the start of each bindTo with a non-null view. It has no cap: from the tenth such call after
     * a reset, the start exceeds maxFallbackIndex and the loop body does not run until refresh
     * resets it.
     */
    private static int currentFallbackIndex;
    private static boolean fallbackActive = false;
    /**
     * Inclusive upper bound of the index scan in bindTo, fixed once in the static block below.
     */
    private static final int maxFallbackIndex;

    static {
        // With debugEnabled false this is max(0, 9) = 9, and with true it would be max(1, 9) = 9,
        // so the bound is 9 in both cases.
        maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
    }

    /**
     * Calls onResume on each non-null slot in declaration order: first through fifth, then
     * leadBoltNetwork, then sixth through thirteenth.
     */
    static void onActivityResume(final Activity activity) {
        if (AdFallbackManager.firstNetwork != null) {
            AdFallbackManager.firstNetwork.onResume(activity);
        }
        if (AdFallbackManager.secondNetwork != null) {
            AdFallbackManager.secondNetwork.onResume(activity);
        }
        if (AdFallbackManager.thirdNetwork != null) {
            AdFallbackManager.thirdNetwork.onResume(activity);
        }
        if (AdFallbackManager.fourthNetwork != null) {
            AdFallbackManager.fourthNetwork.onResume(activity);
        }
        if (AdFallbackManager.fifthNetwork != null) {
            AdFallbackManager.fifthNetwork.onResume(activity);
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            AdFallbackManager.leadBoltNetwork.onResume(activity);
        }
        if (AdFallbackManager.sixthNetwork != null) {
            AdFallbackManager.sixthNetwork.onResume(activity);
        }
        if (AdFallbackManager.seventhNetwork != null) {
            AdFallbackManager.seventhNetwork.onResume(activity);
        }
        if (AdFallbackManager.eighthNetwork != null) {
            AdFallbackManager.eighthNetwork.onResume(activity);
        }
        if (AdFallbackManager.ninthNetwork != null) {
            AdFallbackManager.ninthNetwork.onResume(activity);
        }
        if (AdFallbackManager.tenthNetwork != null) {
            AdFallbackManager.tenthNetwork.onResume(activity);
        }
        if (AdFallbackManager.eleventhNetwork != null) {
            AdFallbackManager.eleventhNetwork.onResume(activity);
        }
        if (AdFallbackManager.twelfthNetwork != null) {
            AdFallbackManager.twelfthNetwork.onResume(activity);
        }
        if (AdFallbackManager.thirteenthNetwork != null) {
            AdFallbackManager.thirteenthNetwork.onResume(activity);
        }
    }

    static void checkNetworksLoaded() {
        if (AdFallbackManager.firstNetwork != null) {
            final FirstAdNetwork adNetworkBase = AdFallbackManager.firstNetwork;
        }
        if (AdFallbackManager.secondNetwork != null) {
            final NullBannerProvider adNetworkBase2 = AdFallbackManager.secondNetwork;
        }
        if (AdFallbackManager.thirdNetwork != null) {
            final NullInterstitialProvider adNetworkBase3 = AdFallbackManager.thirdNetwork;
        }
        if (AdFallbackManager.fourthNetwork != null) {
            final DisabledAdNetworkOne adNetworkBase4 = AdFallbackManager.fourthNetwork;
        }
        if (AdFallbackManager.fifthNetwork != null) {
            final NoOpBannerAdProvider adNetworkBase5 = AdFallbackManager.fifthNetwork;
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            final NoOpInterstitialAdProvider adNetworkBase6 = AdFallbackManager.leadBoltNetwork;
        }
        if (AdFallbackManager.sixthNetwork != null) {
            final SixthAdNetwork adNetworkBase7 = AdFallbackManager.sixthNetwork;
        }
        if (AdFallbackManager.seventhNetwork != null) {
            final DisabledAdNetworkFour adNetworkBase8 = AdFallbackManager.seventhNetwork;
        }
        if (AdFallbackManager.eighthNetwork != null) {
            final EighthAdNetwork adNetworkBase9 = AdFallbackManager.eighthNetwork;
        }
        if (AdFallbackManager.ninthNetwork != null) {
            final DisabledAdNetworkFive adNetworkBase10 = AdFallbackManager.ninthNetwork;
        }
        if (AdFallbackManager.tenthNetwork != null) {
            final TenthAdNetwork adNetworkBase11 = AdFallbackManager.tenthNetwork;
        }
        if (AdFallbackManager.eleventhNetwork != null) {
            final DisabledAdNetworkThree adNetworkBase12 = AdFallbackManager.eleventhNetwork;
        }
        if (AdFallbackManager.twelfthNetwork != null) {
            final DisabledAdNetworkTwo adNetworkBase13 = AdFallbackManager.twelfthNetwork;
        }
        if (AdFallbackManager.thirteenthNetwork != null) {
            final ThirteenthAdNetwork adNetworkBase14 = AdFallbackManager.thirteenthNetwork;
        }
    }

    /**
     * Same slot order and null checks as onActivityResume, forwarding onPause instead.
     */
    static void onActivityPause(final Activity activity) {
        if (AdFallbackManager.firstNetwork != null) {
            AdFallbackManager.firstNetwork.onPause(activity);
        }
        if (AdFallbackManager.secondNetwork != null) {
            AdFallbackManager.secondNetwork.onPause(activity);
        }
        if (AdFallbackManager.thirdNetwork != null) {
            AdFallbackManager.thirdNetwork.onPause(activity);
        }
        if (AdFallbackManager.fourthNetwork != null) {
            AdFallbackManager.fourthNetwork.onPause(activity);
        }
        if (AdFallbackManager.fifthNetwork != null) {
            AdFallbackManager.fifthNetwork.onPause(activity);
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            AdFallbackManager.leadBoltNetwork.onPause(activity);
        }
        if (AdFallbackManager.sixthNetwork != null) {
            AdFallbackManager.sixthNetwork.onPause(activity);
        }
        if (AdFallbackManager.seventhNetwork != null) {
            AdFallbackManager.seventhNetwork.onPause(activity);
        }
        if (AdFallbackManager.eighthNetwork != null) {
            AdFallbackManager.eighthNetwork.onPause(activity);
        }
        if (AdFallbackManager.ninthNetwork != null) {
            AdFallbackManager.ninthNetwork.onPause(activity);
        }
        if (AdFallbackManager.tenthNetwork != null) {
            AdFallbackManager.tenthNetwork.onPause(activity);
        }
        if (AdFallbackManager.eleventhNetwork != null) {
            AdFallbackManager.eleventhNetwork.onPause(activity);
        }
        if (AdFallbackManager.twelfthNetwork != null) {
            AdFallbackManager.twelfthNetwork.onPause(activity);
        }
        if (AdFallbackManager.thirteenthNetwork != null) {
            AdFallbackManager.thirteenthNetwork.onPause(activity);
        }
    }

    static void checkNetworkInstances() {
        if (AdFallbackManager.firstNetwork != null) {
            final FirstAdNetwork adNetworkBase = AdFallbackManager.firstNetwork;
        }
        if (AdFallbackManager.secondNetwork != null) {
            final NullBannerProvider adNetworkBase2 = AdFallbackManager.secondNetwork;
        }
        if (AdFallbackManager.thirdNetwork != null) {
            final NullInterstitialProvider adNetworkBase3 = AdFallbackManager.thirdNetwork;
        }
        if (AdFallbackManager.fourthNetwork != null) {
            final DisabledAdNetworkOne adNetworkBase4 = AdFallbackManager.fourthNetwork;
        }
        if (AdFallbackManager.fifthNetwork != null) {
            final NoOpBannerAdProvider adNetworkBase5 = AdFallbackManager.fifthNetwork;
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            final NoOpInterstitialAdProvider adNetworkBase6 = AdFallbackManager.leadBoltNetwork;
        }
        if (AdFallbackManager.sixthNetwork != null) {
            final SixthAdNetwork adNetworkBase7 = AdFallbackManager.sixthNetwork;
        }
        if (AdFallbackManager.seventhNetwork != null) {
            final DisabledAdNetworkFour adNetworkBase8 = AdFallbackManager.seventhNetwork;
        }
        if (AdFallbackManager.eighthNetwork != null) {
            final EighthAdNetwork adNetworkBase9 = AdFallbackManager.eighthNetwork;
        }
        if (AdFallbackManager.ninthNetwork != null) {
            final DisabledAdNetworkFive adNetworkBase10 = AdFallbackManager.ninthNetwork;
        }
        if (AdFallbackManager.tenthNetwork != null) {
            final TenthAdNetwork adNetworkBase11 = AdFallbackManager.tenthNetwork;
        }
        if (AdFallbackManager.eleventhNetwork != null) {
            final DisabledAdNetworkThree adNetworkBase12 = AdFallbackManager.eleventhNetwork;
        }
        if (AdFallbackManager.twelfthNetwork != null) {
            final DisabledAdNetworkTwo adNetworkBase13 = AdFallbackManager.twelfthNetwork;
        }
        if (AdFallbackManager.thirteenthNetwork != null) {
            final ThirteenthAdNetwork adNetworkBase14 = AdFallbackManager.thirteenthNetwork;
        }
    }

    /**
     * Forwards onDestroy in the same order. The slots keep their objects afterwards, so a later
     * resume reaches the same providers.
     */
    static void onActivityDestroy(final Activity activity) {
        if (AdFallbackManager.firstNetwork != null) {
            AdFallbackManager.firstNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.secondNetwork != null) {
            AdFallbackManager.secondNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.thirdNetwork != null) {
            AdFallbackManager.thirdNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.fourthNetwork != null) {
            AdFallbackManager.fourthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.fifthNetwork != null) {
            AdFallbackManager.fifthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.leadBoltNetwork != null) {
            AdFallbackManager.leadBoltNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.sixthNetwork != null) {
            AdFallbackManager.sixthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.seventhNetwork != null) {
            AdFallbackManager.seventhNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.eighthNetwork != null) {
            AdFallbackManager.eighthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.ninthNetwork != null) {
            AdFallbackManager.ninthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.tenthNetwork != null) {
            AdFallbackManager.tenthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.eleventhNetwork != null) {
            AdFallbackManager.eleventhNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.twelfthNetwork != null) {
            AdFallbackManager.twelfthNetwork.onDestroy(activity);
        }
        if (AdFallbackManager.thirteenthNetwork != null) {
            AdFallbackManager.thirteenthNetwork.onDestroy(activity);
        }
    }

    static void cleanupNetworks() {
    }

    /**
     * Sets the shared index back to 0, so the next bindTo on any instance starts its scan at 1
     * again.
     */
    @Override
    public final void refresh() {
        String s = "resetting mCurrentFallbackIndex from " + AdFallbackManager.currentFallbackIndex + " to 0";
        AdFallbackManager.currentFallbackIndex = 0;
    }

    /**
     * A null view returns before the index is touched, so such a call does not move the search
     * position.
     */
    @Override
    public final void bindTo(final Activity activity, final View view) {
        if (view == null) {
            return;
        }
        String s = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + AdFallbackManager.currentFallbackIndex;
        String s1 = "getNextFallbackNetwork starting from: " + (AdFallbackManager.currentFallbackIndex + 1);
        // Stays null unless the loop below picks a network, and each later step checks it. The
        // loop header pre-increments currentFallbackIndex, so the stored start moves by one per
        // call, not to the index that was picked. After refresh, the first call scans 1 to 9 and
        // the second scans 2 to 9.
        AdNetworkBase adNetworkBase = null;
        // pick the next fallback network after the current index
        for (int i = ++AdFallbackManager.currentFallbackIndex; i <= AdFallbackManager.maxFallbackIndex; ++i) {
            // A slot is picked only when debugEnabled is true and the loop index equals -1. The
            // first match breaks the loop, so at most one network is chosen per call.
            if (AdFallbackManager.debugEnabled && i == -1) {
                if (AdFallbackManager.leadBoltNetwork == null) {
                    // Created the first time it is chosen and kept in the static slot, so later
                    // calls reuse one instance and the lifecycle methods reach it.
                    AdFallbackManager.leadBoltNetwork = new NoOpInterstitialAdProvider();
                }
                adNetworkBase = AdFallbackManager.leadBoltNetwork;
                String s2 = "chose LeadBolt, index: " + i;
                break;
            }
        }
        if (adNetworkBase != null) {
            // The chosen network gets this manager as its callback and is flagged as a fallback
            // before any layout is swapped or any ad is loaded.
            adNetworkBase.callback = this;
            adNetworkBase.isFallback = true;
        }
        // n stays 0 and the replacement view stays null when no network was chosen.
        int n = 0;
        View viewWithNetworkAd = null;
        if (adNetworkBase != null) {
            n = adNetworkBase.getLayoutId();
            // Replaces the passed view with the network's layout; the view that replaceWithLayout
            // returns, not the original, is the one handed to loadAd.
            viewWithNetworkAd = LayoutSwapper.replaceWithLayout(view, n);
        }
        // Loads only when a network was chosen and the swap produced a view. If the swap returns
        // null, the network keeps its callback and fallback flag but loads nothing; the boolean
        // from loadAd is not used.
        if (adNetworkBase != null && viewWithNetworkAd != null) {
            adNetworkBase.loadAd(activity, viewWithNetworkAd);
        }
    }
}
