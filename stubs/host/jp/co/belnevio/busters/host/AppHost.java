/*
 * Robolectric host helpers (stubs/, see README), shared by the start command and the tests: the
 * content server and the developer portal on loopback, running the services the app starts, and
 * driving the main looper while the app's worker threads talk to the stand-ins.
 */
package jp.co.belnevio.busters.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.seltazo.html5app.MainActivity;
import jp.co.seltazo.html5app.WebActivity;
import jp.co.seltazo.html5app.common.Conf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    public static final File SAMPLE_CONTENTS = new File("stubs/sample-contents");
    private static ContentServer server;
    private static DevPortal portal;

    private AppHost() {
    }

    /** The content server, started once for the whole run, serving the sample contents as version 2. */
    public static synchronized ContentServer contentServer() throws Exception {
        if (server == null) {
            server = new ContentServer(() -> Conf.APP_KEY, "2", SAMPLE_CONTENTS);
        }
        return server;
    }

    /** Stops the content server, as if it could not be reached; contentServer() starts it again. */
    public static synchronized void stopContentServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The developer portal stand-in, started once for the whole run. */
    public static synchronized DevPortal devPortal() throws Exception {
        if (portal == null) {
            portal = new DevPortal();
        }
        return portal;
    }

    /** Runs the main looper (and the services the app started) until done, or fails after timeoutMs. */
    public static void runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and starts each service the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each start intent builds and creates a new service and always passes start id 1,
                // unlike Android, which creates a running service only once and gives each later
                // start a new, rising start id.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static WebActivity tab(MainActivity main, int index) {
        return (WebActivity) main.getLocalActivityManager().getActivity("" + index);
    }

    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    /** The last URL the activity's WebView was asked to load, or null. */
    public static String loadedUrl(Activity activity) {
        WebView web = activity == null ? null : webView(activity);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
