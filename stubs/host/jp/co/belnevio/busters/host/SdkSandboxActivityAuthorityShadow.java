/*
 * Robolectric host shim (stubs/, see README): no activity here is an SDK sandbox activity. Without
 * it ActivityThread.performLaunchActivity fails for the tab activities that TabHost starts.
 */
package jp.co.belnevio.busters.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxActivityAuthorityShadow {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Returns false for every intent, whereas the framework's method inspects the intent to
        // decide.
        return false;
    }
}
