/*
 * Stand-in for the AppC ad SDK's AppCBannerView (stubs/, see README): an empty view where the ad would show.
 */
package jp.co.cayto.appc.sdk.android;

import android.content.Context;
import android.widget.LinearLayout;

public class AppCBannerView extends LinearLayout {

    public AppCBannerView(Context context) {
        super(context);
    }
}
