/*
 * Stand-in for the AppC ad SDK's entry point (stubs/, see README). MainActivity uses it only on
 * SDK 15 or lower; each view it hands out is an empty stand-in.
 */
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;

public class AppC {

    private final Activity activity;

    public AppC(Activity activity) {
        this.activity = activity;
    }

    public AppCMoveIconView loadMoveIconView() {
        return new AppCMoveIconView(activity);
    }

    public AppCMarqueeView loadMarqueeView() {
        return new AppCMarqueeView(activity);
    }

    public AppCBannerView loadBannerView() {
        return new AppCBannerView(activity);
    }

    public AppCSimpleView loadSimpleView() {
        return new AppCSimpleView(activity);
    }
}
