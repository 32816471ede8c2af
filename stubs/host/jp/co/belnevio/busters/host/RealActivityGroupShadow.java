/*
 * Robolectric host shim (stubs/, see README): replaces Robolectric's own shadow of ActivityGroup with one
 * that implements nothing, so the framework's real code runs and tab activities get created.
 */
package jp.co.belnevio.busters.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ShadowActivity {
}
