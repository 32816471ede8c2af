/*
 * Robolectric tests that call WebActivity's "applicanNative" bridge exactly as the page would.
 * Each test waits until the WebView's last loaded URL is the expected applican callback, then
 * checks the effect on the main activity, the tab bar, sound, billing, list and AR activities,
 * alarms, preferences, analytics hits and a local socket server. Results that come back through
 * activities are fed in by hand with onActivityResult or the shadow's receiveResult.
 */
package jp.co.seltazo.html5app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import jp.co.belnevio.busters.NotificationReceiver;
import jp.co.belnevio.busters.R;
import jp.co.belnevio.busters.host.AppHost;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.CommonLib;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private MainActivity main;
    private WebActivity web;
    private WebView webView;
    private WebActivity.NativeBridge bridge;

    @Before
    public void start() throws Exception {
        // Starts the app with its contents installed and takes tab 0's activity, its WebView and
        // the bridge object registered under the page's name.
        main = LaunchedApp.launchWithContents();
        web = LaunchedApp.web(main, 0);
        webView = AppHost.webView(web);
        bridge = (WebActivity.NativeBridge) shadowOf(webView).getJavascriptInterface("applicanNative");
    }

    private static ShadowActivity host(MainActivity main) {
        return Shadow.extract(main);
    }

    /** Calls the bridge as the page does, then waits for the page's answer with that prefix. */
    private String call(String module, String method, String options, String answer) throws Exception {
        // Calls exec on the test thread; answers reach the WebView through runOnUiThread.
        bridge.exec(module, method, options);
        return answer(answer);
    }

    private String answer(String answer) throws Exception {
        // Polls for up to 10 seconds. On timeout it fails with the last loaded URL, so the message
        // shows the answer that did arrive.
        try {
            AppHost.runUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:applican." + answer), 10000);
        } catch (AssertionError e) {
            throw new AssertionError(shadowOf(webView).getLastLoadedUrl());
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void tabCallsReachTheTabBar() throws Exception {
        // Tab numbers from the page start at 1, so tab 2 is index 1. A count of 120 must show as
        // "99" with the badge visible.
        call("tab", "setBadge", "{\"tab\":2,\"num\":120}", "tab._setBadgeSuccess()");
        assertEquals("99", main._tabBadgeNumArr.get(1).getText().toString());
        assertEquals(View.VISIBLE, main._tabBadgeBgArr.get(1).getVisibility());

        // Opening tab 2 selects tab tag "1" and loads the given URL there.
        call("tab", "openTab", "{\"tab\":2,\"url\":\"http://localhost/sale.html\"}", "tab._openTabSuccess()");
        assertEquals("1", main.getTabHost().getCurrentTabTag());
        assertEquals("http://localhost/sale.html", LaunchedApp.url(main, 1));
    }

    @Test
    public void gameSoundLoadsPlaysAndRefusesAnIllegalTrack() throws Exception {
        // Track 5 is refused as error code 2.
        call("gameSound", "loadBGM", "{\"list\":[{\"track\":5,\"src\":\"bgm.mp3\"}]}",
                "gameSound._loadBGMError({code:2,");
        // Registers the URL's media info so the shadow player can prepare it; the 1000 is its
        // duration in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/bgm.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        call("gameSound", "loadBGM", "{\"list\":[{\"track\":0,\"src\":\"http://localhost/bgm.mp3\"}]}", "gameSound._loadBGMSuccess()");
        call("gameSound", "playBGM", "{\"track\":0,\"loop\":true}", "gameSound._playBGMSuccess()");
        assertTrue(main._bgmTrack.get("track0").isPlaying());
    }

    @Test
    public void purchaseIsUnpaidUnlessTheStorePays() throws Exception {
        // Unknown product ids are left out of the product list instead of failing the call.
        LaunchedApp.billing.addProduct("gem", "$1", "Gem", "A gem");
        String products = call("purchase", "getProducts", "{\"productIds\":[\"gem\",\"none\"],\"productType\":\"inapp\"}", "purchase._getProductsSuccess(");
        assertTrue(products.contains("\"productId\":\"gem\"") && !products.contains("none"));

        buy("purchase._makePurchaseError({code:4,message:'CANCELED'})");
        LaunchedApp.billing.payNextBuy();
        String bought = buy("purchase._makePurchaseSuccess(");
        // Pulls the purchaseId value out of the success JSON.
        String purchaseId = bought.replaceAll(".*\"purchaseId\":\"([^\"]+)\".*", "$1");
        call("purchase", "finishPurchase", "{\"purchaseId\":\"" + purchaseId + "\"}", "purchase._finishPurchaseSuccess('" + purchaseId + "')");
        // A second finish of the same purchase fails with error 6, NOT_OWNED.
        call("purchase", "finishPurchase", "{\"purchaseId\":\"" + purchaseId + "\"}", "purchase._finishPurchaseError({code:6,message:'NOT_OWNED'})");
    }

    private String buy(String answer) throws Exception {
        bridge.exec("purchase", "makePurchase", "{\"productId\":\"gem\",\"productType\":\"inapp\"}");
        AppHost.runUntil(() -> host(main).peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult buy = host(main).getNextStartedActivityForResult();
        int[] resultCode = new int[1];
        Intent data = LaunchedApp.billing.finishBuy(buy.intent, resultCode);
        main.onActivityResult(buy.requestCode, resultCode[0], data);
        return answer(answer);
    }

    @Test
    public void listReturnsTheTappedValueOrCancel() throws Exception {
        bridge.exec("list", "showList", "{\"title\":\"Pick\",\"type\":1,\"data\":[{\"title\":\"A\",\"value\":\"a\"}]}");
        ShadowActivity.IntentForResult started = host(main).getNextStartedActivityForResult();
        assertEquals(MyListActivity.class.getName(), started.intent.getComponent().getClassName());
        // Builds the list activity from the started intent; the list options reach it through
        // SystemController, not through the intent.
        MyListActivity list = Robolectric.buildActivity(MyListActivity.class, started.intent).setup().get();
        ListView listView = list.getListView();
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // Tapping row 0 must finish the list. Its result is then handed to tab 0 directly, because
        // the hosting activity group is not part of the test.
        assertTrue(list.isFinishing());
        // The tab's activity group hands the result to the tab that asked for it.
        web.onActivityResult(started.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("javascript:applican.list._showListSuccess('a');", answer("list._showList"));

        // A cancel with no data intent must come back as error 4, CANCELED.
        bridge.exec("list", "showList", "{\"title\":\"Pick\"}");
        started = host(main).getNextStartedActivityForResult();
        web.onActivityResult(started.requestCode, MainActivity.RESULT_CANCELED, null);
        assertEquals("javascript:applican.list._showListError({code:4,message:'CANCELED'});", answer("list._showList"));
    }

    @Test
    public void webSocketOpensSendsAndCloses() throws Exception {
        // A local server on port 18081 that answers each text with "echo:" plus the text.
        WebSocketServer echo = new WebSocketServer(new InetSocketAddress("localhost", 18081)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { conn.send("echo:" + message); }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        // Address reuse lets the port be bound again soon after a previous run. The server is
        // always stopped in the finally block.
        echo.setReuseAddr(true);
        echo.start();
        try {
            call("webSocket", "open", "{\"url\":\"ws://localhost:18081\"}", "webSocket._onOpen()");
            call("webSocket", "send", "{\"message\":\"hi\"}", "webSocket._onMessage('echo:hi')");
            // A close from the page must report the normal close code 1000.
            call("webSocket", "close", "{}", "webSocket._onClose({code:1000");
        } finally {
            echo.stop(1000);
        }
    }

    @Test
    public void localNotificationIsScheduledAndCanceled() throws Exception {
        // One hour ahead, in seconds, as the page passes it.
        long fireDate = System.currentTimeMillis() / 1000 + 3600;
        call("localNotification", "schedule", "{\"alertId\":7,\"fireDate\":" + fireDate
                + ",\"alertBody\":\"Hi\",\"uri\":\"http://localhost/n.html\",\"repeatInterval\":\"day\"}", "localNotification._scheduleSuccess()");
        JSONArray schedule = new JSONArray(CommonLib.loadPreferences(main, "localNotification"));
        assertEquals(7, schedule.getJSONObject(0).getInt("alertId"));
        assertEquals("day", schedule.getJSONObject(0).getString("repeatInterval"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) web.getSystemService(MainActivity.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm time is fireDate in milliseconds, and the request code is the alertId, 7.
        assertEquals(fireDate * 1000, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Hi", fired.getStringExtra("alertBody"));
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());

        // Canceling the only entry saves an empty string and leaves no scheduled alarm.
        call("localNotification", "cancel", "{\"alertId\":7}", "localNotification._cancelSuccess()");
        assertEquals("", CommonLib.loadPreferences(main, "localNotification"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void analyticsReachTheTracker() throws Exception {
        call("analytics", "trackView", "{\"screen\":\"Top\"}", "analytics._trackViewSuccess()");
        call("analytics", "trackEvent", "{\"category\":\"c\",\"action\":\"a\",\"label\":\"l\",\"value\":5}", "analytics._trackEventSuccess()");
        // The two calls must be the tracker's last two hits, in order; a missing label or value
        // would change the event hit.
        List<String> hits = GoogleAnalytics.getInstance(main).getDefaultTracker().getHits();
        assertEquals("view:Top", hits.get(hits.size() - 2));
        assertEquals("event:c/a/l/5", hits.get(hits.size() - 1));
    }

    @Test
    public void splashShowsAContentsImageAndHides() throws Exception {
        // The image path is relative to the contents web folder.
        call("splash", "show", "{\"src\":\"tab/tab_badge_bg.png\"}", "splash._showSuccess()");
        assertTrue(main._imgPfSplash.getParent() != null);
        call("splash", "hide", "{}", "splash._hideSuccess()");
        // Hiding must drop the splash view, not only detach it.
        assertNull(main._imgPfSplash);
    }

    @Test
    public void arViewerCaptureComesBackToThePage() throws Exception {
        // The AR options must be carried on the viewer's start intent.
        bridge.exec("ar", "showAR", "{\"contentsId\":\"c1\",\"uid\":\"u1\",\"latitude\":35.6,\"longitude\":139.7}");
        ShadowActivity.IntentForResult started = host(main).getNextStartedActivityForResult();
        assertEquals("c1", started.intent.getStringExtra("contentsId"));
        assertEquals(139.7, started.intent.getDoubleExtra("longitude", 0), 0.0);

        ARViewerActivity viewer = Robolectric.buildActivity(ARViewerActivity.class, started.intent).setup().get();
        // Capture must write a non-empty image file and return its path as the "filePath" result.
        viewer.findViewById(R.id.button_capture).performClick();
        String filePath = shadowOf(viewer).getResultIntent().getStringExtra("filePath");
        assertTrue(new File(filePath).length() > 0);
        // Delivers the viewer's result to the main activity, which must pass the path on to the
        // page as a showAR success.
        host(main).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("javascript:applican.ar._showARSuccess({filePath:'" + filePath + "'});", answer("ar._showARSuccess"));
    }
}
