/*
 * Robolectric host shim (stubs/, see README): replaces Robolectric's own shadow of TabHost.TabSpec
 * with one that implements nothing, so the framework's real code runs.
 */
package jp.co.belnevio.busters.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
