/*
 * Stand-in for the AppC ad SDK's AppCSimpleView (stubs/, see README): an empty view where the ad would show.
 */
package jp.co.cayto.appc.sdk.android;

import android.content.Context;
import android.widget.LinearLayout;

public class AppCSimpleView extends LinearLayout {

    public AppCSimpleView(Context context) {
        super(context);
    }
}
