/*
 * Robolectric host shim (stubs/, see README): lets the app's DefaultHttpClient (httpclient 4.5.14)
 * open https URLs in the sandbox. There the class org.apache.http.conn.ssl.SSLSocketFactory comes
 * from android-all (Android's copy, which implements only the old LayeredSocketFactory), and
 * httpclient's default scheme registry hands it to the Scheme constructor that takes the newer
 * SchemeSocketFactory, so the first https connection throws IncompatibleClassChangeError. This
 * registry hands the same factory to the Scheme constructor that wraps an old-style factory.
 */
package jp.co.belnevio.busters.host;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.apache.http.impl.conn.SchemeRegistryFactory", isInAndroidSdk = false)
public class HttpsSchemeShadow {

    @Implementation
    @SuppressWarnings("deprecation")
    protected static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
