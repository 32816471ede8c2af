/*
 * Robolectric host shim (stubs/, see README): replaces Robolectric's own shadow of TabActivity with one
 * that implements nothing, so the framework's real code runs and tab activities get created.
 */
package jp.co.belnevio.busters.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivity {
}
