/*
 * Checks how MainActivity starts: the first download, version comparison and the update prompt,
 * bundled contents, download errors and retry, settings read from applican-config.xml, and pages
 * opened from notification and scheme intents. Each test seeds stored preferences and the content
 * server's contents, launches through LaunchedApp, then waits on stored versions, loaded URLs or
 * dialogs. After each test the server's app key and drop flag are put back, since some tests
 * change them.
 */
package jp.co.seltazo.html5app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import jp.co.belnevio.busters.R;
import jp.co.belnevio.busters.host.AppHost;
import jp.co.belnevio.busters.host.ContentServer;
import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.CommonLib;
import jp.selmelio.lib.MyImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreServer() throws Exception {
        AppHost.contentServer().appKey = () -> Conf.APP_KEY;
        AppHost.contentServer().dropDownload = false;
    }

    private String read(String path) throws Exception {
        // Paths are relative to the app's files folder, where the contents end up under
        // contents/web.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), path).toPath()), "UTF-8");
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so one still held by the shadow from earlier cannot
        // satisfy a wait.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void firstStartDownloadsTheContentsAndOpensEachTabsPage() throws Exception {
        MainActivity main = LaunchedApp.launchWithContents();

        assertEquals("2", CommonLib.loadPreferences(app, "contents_version"));
        assertTrue(read("contents/web/index.html").contains("Home"));
        assertEquals(2, main.getTabHost().getTabWidget().getTabCount());
        main.tabSelect(1);
        // Tab 1's URL is awaited only after selecting the tab.
        AppHost.runUntil(() -> LaunchedApp.url(main, 1) != null, 5000);
        assertTrue(LaunchedApp.url(main, 1).endsWith("/contents/web/second.html"));
    }

    @Test
    public void newerVersionAsksToUpdateAndYesDownloadsAgain() throws Exception {
        // Version 9 with loaded_local set stands for an install that has already taken the bundled
        // contents, so only the server's version decides.
        CommonLib.savePreferences(app, "contents_version", "9");
        CommonLib.savePreferences(app, "loaded_local", "1");
        LaunchedApp.server().setContents("10", AppHost.SAMPLE_CONTENTS);
        LaunchedApp.launch(null);

        // 10 is newer than 9 as a number, though not as text.
        AppHost.runUntil(() -> dialogMessage() != null, 20000);
        assertEquals(app.getString(R.string.LabelPleaseupdatethecontents), dialogMessage());
        // Yes starts the download; the wait ends once version 10 is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> "10".equals(CommonLib.loadPreferences(app, "contents_version")), 20000);
    }

    @Test
    public void sameOrOlderVersionAsksNothing() throws Exception {
        CommonLib.savePreferences(app, "contents_version", "10");
        CommonLib.savePreferences(app, "loaded_local", "1");
        LaunchedApp.server().setContents("9", AppHost.SAMPLE_CONTENTS);
        MainActivity main = LaunchedApp.launch(null).get();

        // Start-up and any download must finish without a dialog, and the newer stored version is
        // kept.
        AppHost.runUntil(() -> main._isInit && !main._isDownload, 20000);
        AppHost.runUntil(() -> true, 2000);
        assertEquals(null, dialogMessage());
        assertEquals("10", CommonLib.loadPreferences(app, "contents_version"));
    }

    @Test
    public void bundledContentsAreTakenWhenTheServerHasTheLocalVersion() throws Exception {
        // The server offers version 1, the version bundled with the app, and the app is expected
        // to unpack its own bundled contents and set loaded_local to 1.
        LaunchedApp.server().setContents("1", AppHost.SAMPLE_CONTENTS);
        MainActivity main = LaunchedApp.launch(null).get();

        AppHost.runUntil(() -> LaunchedApp.url(main, 0) != null, 20000);
        assertTrue(read("contents/web/index.html").contains("Bundled contents"));
        assertEquals("1", CommonLib.loadPreferences(app, "contents_version"));
        assertEquals("1", CommonLib.loadPreferences(app, "loaded_local"));
    }

    @Test
    public void noServerShowsTheErrorAndRetryDownloads() throws Exception {
        CommonLib.savePreferences(app, "loaded_local", "1");
        // With no server the download fails, and both the error base with its retry button and the
        // error dialog appear.
        AppHost.stopContentServer();
        MainActivity main = LaunchedApp.launch(null).get();

        AppHost.runUntil(() -> main._downloadErrorBase != null && main._downloadErrorBase.getVisibility() == View.VISIBLE, 20000);
        assertEquals(app.getString(R.string.LabelUnabletogetthecontents), dialogMessage());

        // The server gets contents again before the retry; a successful retry stores version 2 and
        // hides the error base.
        LaunchedApp.server().setContents("2", AppHost.SAMPLE_CONTENTS);
        AppHost.find(main._downloadErrorBase, MyImageButton.class).performClick();
        AppHost.runUntil(() -> "2".equals(CommonLib.loadPreferences(app, "contents_version")), 20000);
        assertEquals(View.GONE, main._downloadErrorBase.getVisibility());
    }

    @Test
    public void refusedAuthAndContentsWithoutIndexAreErrors() throws Exception {
        CommonLib.savePreferences(app, "loaded_local", "1");
        ContentServer server = LaunchedApp.server();
        // With a different app key the server refuses, so no version is stored.
        server.appKey = () -> "another app";
        MainActivity main = LaunchedApp.launch(null).get();
        AppHost.runUntil(() -> main._downloadErrorBase != null && main._downloadErrorBase.getVisibility() == View.VISIBLE, 20000);
        assertEquals("", CommonLib.loadPreferences(app, "contents_version"));

        server.appKey = () -> Conf.APP_KEY;
        server.setContents("2", LaunchedApp.contents("second.html", "<p>no index</p>"));
        // Hidden by hand so that the wait below sees the error base shown again by the second
        // attempt, not left over from the first.
        main._downloadErrorBase.setVisibility(View.GONE);
        AppHost.find(main._downloadErrorBase, MyImageButton.class).performClick();
        // The files are unpacked, yet without index.html the download still counts as failed and
        // no version is stored.
        AppHost.runUntil(() -> new File(app.getFilesDir(), "contents/web/second.html").exists()
                && main._downloadErrorBase.getVisibility() == View.VISIBLE, 20000);
        assertEquals("", CommonLib.loadPreferences(app, "contents_version"));
    }

    @Test
    public void configSetsOrientationStatusBarAndTracking() throws Exception {
        // Portrait off with landscape on fixes landscape, STATUS_BAR false sets the fullscreen
        // flag, and the tracking properties set the default tracker's ID.
        LaunchedApp.server().setContents("2", LaunchedApp.contents("index.html", "<p>demo</p>", "applican-config.xml",
                "<config><property name=\"SCREEN_ORIENTATION_PORTRAIT\">false</property>"
                + "<property name=\"SCREEN_ORIENTATION_LANDSCAPE\">true</property>"
                + "<property name=\"STATUS_BAR\">false</property>"
                + "<property name=\"GOOGLE_ANALYTICS_TRACKING\">true</property>"
                + "<property name=\"GOOGLE_ANALYTICS_TRACKING_ID\">UA-1-2</property></config>"));
        MainActivity main = LaunchedApp.launch(null).get();
        AppHost.runUntil(() -> LaunchedApp.url(main, 0) != null, 20000);

        assertEquals("demo", Conf.APP_MODE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("UA-1-2", GoogleAnalytics.getInstance(app).getDefaultTracker().getTrackingId());
    }

    @Test
    public void bothOrientationsFollowTheDevice() throws Exception {
        LaunchedApp.server().setContents("2", LaunchedApp.contents("index.html", "<p>demo</p>", "applican-config.xml",
                "<config><property name=\"SCREEN_ORIENTATION_LANDSCAPE\">true</property></config>"));
        MainActivity main = LaunchedApp.launch(null).get();
        AppHost.runUntil(() -> LaunchedApp.url(main, 0) != null, 20000);
        // With only landscape given, the device decides the orientation, so a missing portrait
        // property counts as allowed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());

    }

    @Test
    public void notificationOnColdStartOpensItsUrl() throws Exception {
        Intent intent = new Intent(app, jp.co.belnevio.busters.MainActivity.class)
                .putExtra("start_param", "FromNotification").putExtra("url", "http://localhost/news.html");
        // Tab 0 loads the notification's url extra directly, and _isInit stays false.
        MainActivity main = LaunchedApp.launch(intent).get();
        AppHost.runUntil(() -> LaunchedApp.url(main, 0) != null, 20000);

        assertEquals("http://localhost/news.html", LaunchedApp.url(main, 0));
        assertFalse(main._isInit);
    }

    @Test
    public void notificationAndSchemeOnWarmStartOpenTheirPage() throws Exception {
        MainActivity main = LaunchedApp.launchWithContents();

        main.onNewIntent(new Intent().putExtra("start_param", "FromNotification").putExtra("url", "http://localhost/sale.html"));
        // On a warm start the page is loaded at once, so no wait comes before the check.
        assertEquals("http://localhost/sale.html", LaunchedApp.url(main, 0));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("busters://open?url=" + URLEncoder.encode("local://second.html", "UTF-8")));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals("jp.co.belnevio.busters.MainActivity", handlers.get(0).activityInfo.name);
        main.onNewIntent(view);
        assertEquals("file://" + app.getFilesDir() + "/contents/web/second.html", LaunchedApp.url(main, 0));
        assertEquals(null, SystemController.getInstance().scheme);
    }

    @Test
    public void updateNotificationDownloadsAgain() throws Exception {
        MainActivity main = LaunchedApp.launchWithContents();
        LaunchedApp.server().setContents("3", AppHost.SAMPLE_CONTENTS);
        Intent update = new Intent().putExtra("start_param", "FromNotification").putExtra("url", "update://contents");

        // Without auto update, contents already in are kept, and a later request still runs.
        Conf.AUTO_UPDATE = false;
        main.onNewIntent(update);
        // Waits until no DownloadDemoBackGround thread is alive, so the version check cannot pass
        // while a download is still running.
        AppHost.runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MainActivity.DownloadDemoBackGround), 5000);
        assertEquals("2", CommonLib.loadPreferences(app, "contents_version"));

        CommonLib.savePreferences(app, "contents_version", "");
        // With the stored version emptied, the same update request downloads version 3.
        main.onNewIntent(update);
        AppHost.runUntil(() -> "3".equals(CommonLib.loadPreferences(app, "contents_version")), 20000);
    }

    @Test
    public void droppedDownloadKeepsTheContentsThatWereIn() throws Exception {
        MainActivity main = LaunchedApp.launchWithContents();
        LaunchedApp.server().setContents("3", LaunchedApp.contents("index.html", "<p>new</p>"));
        // The server cuts the download off, and emptying the version lets the update request go
        // ahead.
        LaunchedApp.server().dropDownload = true;
        CommonLib.savePreferences(app, "contents_version", "");

        main.onNewIntent(new Intent().putExtra("start_param", "FromNotification").putExtra("url", "update://contents"));
        AppHost.runUntil(() -> dialogMessage() != null, 20000);
        assertEquals(app.getString(R.string.LabelUnabletogetthecontents), dialogMessage());
        // The old files stay in place and the emptied version is not replaced.
        assertTrue(read("contents/web/index.html").contains("Home"));
        assertEquals("", CommonLib.loadPreferences(app, "contents_version"));
    }

    @Test
    public void schemeOnColdStartOpensInsteadOfTheTopPage() throws Exception {
        // Version 2 is already installed with its own top page, and the server offers no newer
        // version.
        CommonLib.savePreferences(app, "contents_version", "2");
        CommonLib.savePreferences(app, "loaded_local", "1");
        new File(app.getFilesDir(), "contents/web").mkdirs();
        Files.write(new File(app.getFilesDir(), "contents/web/index.html").toPath(), "<p>top</p>".getBytes());
        LaunchedApp.server().setContents("2", AppHost.SAMPLE_CONTENTS);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("busters://open?url=" + URLEncoder.encode("http://localhost/campaign.html", "UTF-8")));
        view.setClass(app, jp.co.belnevio.busters.MainActivity.class);
        // The scheme intent is the launch intent itself, and its url replaces the installed top
        // page in tab 0.
        MainActivity main = LaunchedApp.launch(view).get();
        AppHost.runUntil(() -> LaunchedApp.url(main, 0) != null, 20000);
        assertEquals("http://localhost/campaign.html", LaunchedApp.url(main, 0));
        assertNotNull(main);
    }
}
