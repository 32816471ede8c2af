package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.co.belnevio.busters.R;
import jp.co.belnevio.busters.host.AppHost;
import jp.co.belnevio.busters.host.BillingStandIn;
import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsoleVersionTest {

    MainActivity main;

    @Before
    public void launch() throws Exception {
        // SystemController is a singleton, so messages logged by an earlier test would otherwise
        // appear as extra rows and break the count of two below.
        SystemController.getInstance().consoleArray.clear();
        BillingStandIn.bind(RuntimeEnvironment.getApplication());
        AppHost.contentServer();
        main = Robolectric.buildActivity(jp.co.belnevio.busters.MainActivity.class).setup().get();
        AppHost.runUntil(() -> DebugActivityTest.shown(AppHost.tab(main, 0)), 60000);
    }

    static void console(WebActivity tab, ConsoleMessage.MessageLevel level, String message) {
        shadowOf(AppHost.webView(tab)).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "index.html", 7, level));
    }

    static int textColor(ListView list, int row) {
        // The colour is read from the row's cell_txt_log TextView, not from the row itself.
        return ((TextView) list.getChildAt(row).findViewById(R.id.cell_txt_log)).getCurrentTextColor();
    }

    @Test
    public void consoleListsThePageLogWithErrorsInRedAndDeleteClearsItAfterAsking() throws Exception {
        console(AppHost.tab(main, 0), ConsoleMessage.MessageLevel.LOG, "started");
        console(AppHost.tab(main, 0), ConsoleMessage.MessageLevel.ERROR, "window.onerror: x is not defined (index.html:3)");
        main._btnLog.performClick();
        // Robolectric only records the start request, so the test builds ConsoleActivity itself
        // from the recorded intent.
        IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(ConsoleActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(main.REQUEST_CODE_CONSOLE, started.requestCode);
        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class, started.intent).setup().get();
        // Waiting for two children shows that both messages given to the chrome client reached the
        // console's list.
        AppHost.runUntil(() -> console._list.getChildCount() == 2, 5000);
        assertEquals("[LOG] started (index.html:7)", ((TextView) console._list.getChildAt(0).findViewById(R.id.cell_txt_log)).getText().toString());
        assertEquals(Color.rgb(52, 54, 63), textColor(console._list, 0));
        // The ERROR row differs from the LOG row in text colour and also in row background,
        // checked next.
        assertEquals(Color.rgb(229, 57, 82), textColor(console._list, 1));
        assertEquals(Color.rgb(248, 242, 243), ((ColorDrawable) console._list.getChildAt(1).getBackground()).getColor());
        // The title bar's dark ground spans the screen's width.
        View bar = ((ViewGroup) console._list.getParent()).getChildAt(0);
        assertEquals(0, bar.getLeft());
        assertEquals(((View) bar.getParent()).getWidth(), bar.getRight());

        // The button at the title bar's right end deletes, once confirmed.
        View delete = ((ViewGroup) console._list.getParent()).getChildAt(3);
        delete.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.LabelClearlog), shadowOf(ask).getMessage().toString());
        // Cancelling must leave the shared log untouched, so both entries remain.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, SystemController.getInstance().consoleArray.size());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> console._list.getChildCount() == 0, 5000);
        // Confirming empties both the on-screen list and the shared consoleArray.
        assertEquals(0, SystemController.getInstance().consoleArray.size());
    }

    @Test
    public void versionMenuShowsTheVersionAndTheCopyright() throws Exception {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Version", menu.getItem(0).getTitle().toString());
        main.onOptionsItemSelected(menu.getItem(0));
        // The version screen is started with a plain startActivity, not for a result, so it is
        // read with getNextStartedActivity.
        Intent started = shadowOf((Activity) main).getNextStartedActivity();
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class, started).setup().get();
        assertEquals(Conf.APPLICAN_VER, ((TextView) version.findViewById(R.id.version_text)).getText().toString());
        String copyright;
        try (InputStream in = main.getAssets().open("text/copyright.txt")) {
            copyright = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The screen is expected to show the asset's text with surrounding whitespace trimmed and
        // exactly one newline appended.
        assertEquals(copyright.trim() + "\n", ((TextView) version.findViewById(R.id.copyright_text)).getText().toString());
    }
}
