/*
 * Stand-in for the AppC ad SDK's AppCMoveIconView (stubs/, see README): an empty view where the ad would show.
 */
package jp.co.cayto.appc.sdk.android;

import android.content.Context;
import android.widget.LinearLayout;

public class AppCMoveIconView extends LinearLayout {

    public AppCMoveIconView(Context context) {
        super(context);
    }
}
