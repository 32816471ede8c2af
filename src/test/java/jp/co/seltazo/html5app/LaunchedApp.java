package jp.co.seltazo.html5app;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import jp.co.belnevio.busters.host.AppHost;
import jp.co.belnevio.busters.host.BillingStandIn;
import jp.co.belnevio.busters.host.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, against the stand-ins on loopback. */
final class LaunchedApp {

    /**
     * Overwritten by every launch, so these always refer to the latest start.
     */
    static BillingStandIn billing;
    static ActivityController<jp.co.belnevio.busters.MainActivity> controller;

    private LaunchedApp() {
    }

    static ActivityController<jp.co.belnevio.busters.MainActivity> launch(Intent intent) throws Exception {
        billing = BillingStandIn.bind(RuntimeEnvironment.getApplication());
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), jp.co.belnevio.busters.MainActivity.class);
        }
        controller = Robolectric.buildActivity(jp.co.belnevio.busters.MainActivity.class, intent).setup();
        return controller;
    }

    /** First start with the sample contents (version 2, tab mode), until tab 0 shows its page. */
    static MainActivity launchWithContents() throws Exception {
        AppHost.contentServer().setContents("2", AppHost.SAMPLE_CONTENTS);
        MainActivity main = launch(null).get();
        // Also waits for the download flag to drop, so the contents are fully in before a test
        // continues.
        AppHost.runUntil(() -> url(main, 0) != null && url(main, 0).endsWith("/contents/web/index.html") && !main._isDownload, 20000);
        return main;
    }

    static WebActivity web(MainActivity main, int tab) {
        return AppHost.tab(main, tab);
    }

    static String url(MainActivity main, int tab) {
        return AppHost.loadedUrl(AppHost.tab(main, tab));
    }

    /** A contents folder with the given files (name, text pairs). */
    static File contents(String... files) throws Exception {
        File dir = Files.createTempDirectory("contents").toFile();
        // The files come as name, text pairs; an odd count makes files[i + 1] throw.
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
        }
        return dir;
    }

    static ContentServer server() throws Exception {
        return AppHost.contentServer();
    }
}
