/*
 * Stand-in for the AppC ad SDK's AppCMarqueeView (stubs/, see README): an empty view where the ad would show.
 */
package jp.co.cayto.appc.sdk.android;

import android.content.Context;
import android.widget.LinearLayout;

public class AppCMarqueeView extends LinearLayout {

    public AppCMarqueeView(Context context) {
        super(context);
    }
}
