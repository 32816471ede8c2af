/*
 * Robolectric tests that launch the app with its contents, take tab 0's WebActivity and its
 * WebView (the first WebView under its decor view), and check page layout, which URLs get loaded,
 * the javascript: calls that native events become, back-key handling, console capture and the
 * load-error dialog. start() gives each test a fresh launch. Most checks read the last URL the
 * shadow WebView was asked to load, after last() has run the main looper's queued work.
 * restoreConf() puts back the static Conf fields that some tests overwrite, because statics would
 * otherwise carry over into later tests.
 */
package jp.co.seltazo.html5app;

import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import jp.co.belnevio.busters.R;
import jp.co.belnevio.busters.host.AppHost;
import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private MainActivity main;
    private WebActivity web;
    private WebView webView;
    /**
     * Supplies the screen height DH, the v2r conversion and consoleArray that the layout and
     * console checks compare against.
     */
    private final SystemController sys = SystemController.getInstance();

    @Before
    public void start() throws Exception {
        main = LaunchedApp.launchWithContents();
        web = LaunchedApp.web(main, 0);
        webView = AppHost.webView(web);
    }

    @After
    public void restoreConf() {
        // These are the values the other tests rely on, for example tab 1 resolving to
        // second.html.
        Conf.WEBVIEW_USER_AGENT = null;
        Conf.isHardwareBack = true;
        Conf.tabUrl[1] = "second.html";
        Conf.tabDefaultUrl = null;
    }

    /**
     * The condition is already true, so runUntil skips its loop and only idles the main looper
     * once; work posted to the main thread has then run before the URL is read, and the 100 ms
     * timeout is never used.
     */
    private String last() throws Exception {
        AppHost.runUntil(() -> true, 100);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageIsLaidOutForTheTabBarWithTheUserAgent() throws Exception {
        assertTrue(web.isCreate);
        // The WebView's height is the screen height less the tab bar's height after v2r
        // conversion, so the page stops above the tab bar.
        assertEquals(sys.DH - sys.v2r(Conf.tabHeight), webView.getLayoutParams().height);
        assertEquals(Conf.WEBVIEW_USER_AGENT_ORG + Conf.UA_ADD_PARAM, webView.getSettings().getUserAgentString());

        // A set WEBVIEW_USER_AGENT replaces the whole string on the next initView, with no
        // UA_ADD_PARAM appended.
        Conf.WEBVIEW_USER_AGENT = "Custom/1.0";
        web.initView();
        assertEquals("Custom/1.0", webView.getSettings().getUserAgentString());
    }

    @Test
    public void tabModeTopPageIsTheTabsUrlElseTheDefaultUrl() throws Exception {
        main.tabSelect(1);
        WebActivity second = LaunchedApp.web(main, 1);
        // A tab's relative URL is loaded from the contents/web folder under the app's files
        // directory.
        assertTrue(AppHost.loadedUrl(second).endsWith("/contents/web/second.html"));

        // With the tab's own URL null, loadTop falls back to tabDefaultUrl, which resolves against
        // the same folder and keeps its #fragment.
        Conf.tabUrl[1] = null;
        Conf.tabDefaultUrl = "index.html#default";
        second.loadTop();
        assertEquals("file://" + main.getFilesDir() + "/contents/web/index.html#default", AppHost.loadedUrl(second));
    }

    @Test
    public void openClearAndLoadState() throws Exception {
        web.openUrl("http://localhost/a.html");
        assertEquals("http://localhost/a.html", last());
        // isLoad follows the last load: true after a real page, false once clearWebView has loaded
        // about:blank.
        assertTrue(web.isLoad());

        web.clearWebView();
        assertEquals("about:blank", last());
        assertFalse(web.isLoad());
    }

    @Test
    public void pauseAndResumeReachEachTabsPage() throws Exception {
        LaunchedApp.controller.pause();
        // Pausing and resuming the whole app reaches this tab's page as calls to
        // applican.app._pause and _resume.
        assertEquals("javascript:applican.app._pause();", last());
        LaunchedApp.controller.resume();
        assertEquals("javascript:applican.app._resume();", last());
    }

    @Test
    public void responsesFromWorkerThreadsRunInThePage() throws Exception {
        // sendResponse is called off the main thread; the URL is expected only after join and the
        // looper idle in last().
        Thread worker = new Thread(() -> web.sendResponse("javascript:applican.test._done();"));
        worker.start();
        worker.join();
        assertEquals("javascript:applican.test._done();", last());
        // esc turns ' into \', \ into \\, newline into \n and CR into \r, so the text can sit
        // inside a single-quoted JavaScript string.
        assertEquals("it\\'s \\\\ a\\nb\\r", WebActivity.esc("it's \\ a\nb\r"));
    }

    @Test
    public void nativeEventsReachThePage() throws Exception {
        web.arplSuccess("/files/it's.png");
        // The path's apostrophe is escaped because it goes into a quoted field of an object
        // literal.
        assertEquals("javascript:applican.ar._showARSuccess({filePath:'/files/it\\'s.png'});", last());
        main.receivedPopinfoId("p-1");
        // The event reaches MainActivity, yet the call lands in tab 0's page.
        assertEquals("javascript:applican.popinfo._receivedPopinfoId('p-1');", last());
        web.wsOnOpen();
        assertEquals("javascript:applican.webSocket._onOpen();", last());
        web.wsOnMessage("hello");
        assertEquals("javascript:applican.webSocket._onMessage('hello');", last());
        web.wsOnClose(1000, "bye", true);
        assertEquals("javascript:applican.webSocket._onClose({code:1000,reason:'bye',remote:true});", last());
        web.wsOnError(new Exception("lost"));
        // An error is always code 0, and its message is the exception's toString, class name
        // included.
        assertEquals("javascript:applican.webSocket._onError({code:0,message:'java.lang.Exception: lost'});", last());
    }

    @Test
    public void backKeyGoesBackInThePageUnlessTurnedOff() throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        shadow.setCanGoBack(true);
        // When the page can go back, the back key is consumed and goes back in the WebView's
        // history once.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());

        Conf.isHardwareBack = false;
        // With hardware back turned off, the key is still consumed, but goBack is not called again
        // and the activity keeps running.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void consoleLinesAndWindowErrorsAreKept() throws Exception {
        int before = sys.consoleArray.size();
        // Counting from the current size keeps earlier entries out of the check; each line has the
        // form "[LEVEL] message (source:line)".
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("boom", "file:///index.html", 3, ConsoleMessage.MessageLevel.ERROR));
        assertEquals(before + 1, sys.consoleArray.size());
        assertEquals("[ERROR] boom (file:///index.html:3)", sys.consoleArray.get(before));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///index.html");
        // When a page finishes loading, a script that defines window.onerror is loaded into it.
        assertTrue(last().contains("window.onerror=function"));
    }

    @Test
    public void pageThatFailsToLoadShowsTheError() throws Exception {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR", "http://localhost/missing");
        // The dialog may show only after queued work has run, so this polls for up to 2 s.
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        assertEquals(main.getString(R.string.LabelUnabletogetthepage),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
