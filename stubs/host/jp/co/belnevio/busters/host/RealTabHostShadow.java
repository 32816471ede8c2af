/*
 * Robolectric host shim (stubs/, see README): replaces Robolectric's own shadow of TabHost with one
 * that implements nothing, so the framework's real code runs and tab activities get created.
 */
package jp.co.belnevio.busters.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
