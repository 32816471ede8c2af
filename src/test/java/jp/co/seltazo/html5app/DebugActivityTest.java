package jp.co.seltazo.html5app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.GeneralSecurityException;

import jp.co.belnevio.busters.R;
import jp.co.belnevio.busters.host.AppHost;
import jp.co.belnevio.busters.host.BillingStandIn;
import jp.co.belnevio.busters.host.DevPortal;
import jp.co.seltazo.html5app.common.Conf;
import jp.selmelio.lib.CommonLib;
import jp.selmelio.lib.Encryptor;
import jp.selmelio.lib.ImageCache;
import jp.selmelio.lib.MaskView;
import jp.selmelio.lib.MyImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    static final String ID = "dev@example.com", PW = "s3cret";
    DevPortal portal;
    MainActivity main;

    @Before
    public void launch() throws Exception {
        // Conf's debug fields are static and survive between tests, so each test starts with no
        // project list, session, URL or credentials in memory.
        Conf.debugProjects = null;
        Conf.debugSesstion = Conf.debugUrl = Conf.debugId = Conf.debugPw = "";
        // Cleared so that an icon cached by an earlier test cannot stand in for the one the icon
        // check waits on.
        ImageCache.clearCache();
        portal = AppHost.devPortal();
        portal.setOnline(true);
        portal.maintenancePage = null;
        portal.accounts.clear();
        portal.projects.clear();
        portal.accounts.put(ID, PW);
        portal.addProject(ID, "101", "Busters", "2024-05-06 07:08:09", 0xff3366);
        BillingStandIn.bind(RuntimeEnvironment.getApplication());
        AppHost.contentServer();
        main = Robolectric.buildActivity(jp.co.belnevio.busters.MainActivity.class).setup().get();
        AppHost.runUntil(() -> shown(AppHost.tab(main, 0)), 60000);
    }

    static boolean shown(WebActivity tab) {
        String url = AppHost.loadedUrl(tab);
        // Null until the tab has loaded anything; any host serving the contents path counts as
        // shown.
        return url != null && url.endsWith("/contents/web/index.html");
    }

    /** Taps the overlay's button that opens the project list, and starts the activity it asks for. */
    IntentForResult openDebug(View button) {
        button.performClick();
        IntentForResult started = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(DebugActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(main.REQUEST_CODE_DEBUG, started.requestCode);
        return started;
    }

    DebugActivity debug(IntentForResult started) {
        return Robolectric.buildActivity(DebugActivity.class, started.intent).setup().get();
    }

    String login(DebugActivity debug, String id, String pw) throws Exception {
        // Resetting first means getLatestAlertDialog can only return a dialog from this attempt; a
        // dialog left from the previous attempt would end the wait at once.
        ShadowAlertDialog.reset();
        debug._textId.setText(id);
        debug._textPass.setText(pw);
        // The first MyImageButton found in the login layout is taken as the submit button.
        AppHost.find(debug._debugLoginLayout, MyImageButton.class).performClick();
        return waitForDialogOrList(debug);
    }

    /** Waits for a dialog or the project list; answers the dialog's message, or null. */
    static String waitForDialogOrList(DebugActivity debug) throws Exception {
        // Ends on whichever comes first, within 20000 ms. The list only counts once it has rows.
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || debug._projectList != null && debug._projectList.getChildCount() > 0, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means the list appeared without a dialog, which the tests read as a successful
        // login.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loginChecksTheFormThenListsTheProjectsAndRemembersTheAccount() throws Exception {
        DebugActivity debug = debug(openDebug(main._btnBackProjects));
        // A single space is rejected like an empty ID, so input that is only blanks counts as
        // missing.
        assertEquals(main.getString(R.string.LabelLoginIDrequired), login(debug, " ", PW));
        assertEquals(main.getString(R.string.LabelPasswordrequired), login(debug, ID, ""));
        // This text is the portal's reply, not a string resource.
        assertEquals("The ID or the password is incorrect.", login(debug, ID, "wrong"));
        assertNull(login(debug, ID, PW));

        View row = debug._projectList.getChildAt(0);
        assertEquals("Busters", ((TextView) row.findViewById(R.id.cell_txt_name)).getText().toString());
        // The portal's yyyy-MM-dd HH:mm:ss timestamp is expected as yyyy/MM/dd HH:mm, with the
        // seconds dropped.
        assertEquals("Last update : 2024/05/06 07:08", ((TextView) row.findViewById(R.id.cell_txt_lastupdate)).getText().toString());
        ImageView icon = row.findViewById(R.id.cell_image);
        AppHost.runUntil(() -> icon.getVisibility() == View.VISIBLE, 10000);
        // The icon must carry the colour given to addProject with its alpha byte set: 0xff3366
        // reads back as 0xffff3366 at pixel (8, 8).
        assertEquals(0xffff3366, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(8, 8));
        assertFalse(connecting(debug));

        // Started again (a new run of the app), the form holds the saved account.
        assertEquals(ID, CommonLib.loadPreferences(main, "debug_id"));
        // The ID is stored as typed, but the stored password must differ from the typed one.
        assertNotEquals(PW, CommonLib.loadPreferences(main, "debug_pw"));
        // No key that ships with the app opens the saved password.
        byte[] saved = Base64.decode(CommonLib.loadPreferences(main, "debug_pw"), Base64.DEFAULT);
        // The stored value is Base64 text. A decrypt that throws GeneralSecurityException passes,
        // just as one that yields some other text does.
        try {
            assertNotEquals(PW, new String(Encryptor.decrypt(saved, Encryptor.getKey("YOUR_ENCRYPTION_KEY".getBytes()))));
        } catch (GeneralSecurityException expected) {
        }
        // With the in-memory list dropped, the reopened screen must show the form filled from
        // preferences, password included.
        Conf.debugProjects = null;
        DebugActivity again = debug(openDebug(main._btnBackProjects));
        assertEquals(ID, again._textId.getText().toString());
        assertEquals(PW, again._textPass.getText().toString());
    }

    DebugActivity loggedIn(IntentForResult started) throws Exception {
        // Added before the activity is built, so the list after login has two rows in the order
        // the projects were added.
        portal.addProject(ID, "102", "Second", "2024-06-07 08:09:10", 0x33aa66);
        DebugActivity debug = debug(started);
        assertNull(login(debug, ID, PW));
        return debug;
    }

    static View titleButton(DebugActivity debug, int index) {
        // The buttons are children of the projects layout's first child. In these tests index 3
        // reloads and index 2 logs out.
        return ((ViewGroup) debug._debugProjectsLayout.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void reloadLogsInAgainAndLogoutReturnsToTheForm() throws Exception {
        DebugActivity debug = loggedIn(openDebug(main._btnBackProjects));
        // The login counter and the session are kept so the test can show that the reload logs in
        // afresh rather than reusing the session.
        int logins = portal.logins;
        String session = Conf.debugSesstion;
        portal.addProject(ID, "103", "Third", "2024-07-08 09:10:11", 0x3366ff);
        titleButton(debug, 3).performClick();
        AppHost.runUntil(() -> debug._projectList.getChildCount() == 3, 20000);
        assertEquals(logins + 1, portal.logins);
        assertNotEquals(session, Conf.debugSesstion);
        assertEquals("Third", ((TextView) debug._projectList.getChildAt(2).findViewById(R.id.cell_txt_name)).getText().toString());

        titleButton(debug, 2).performClick();
        // Logout detaches the projects layout rather than hiding it, brings back the form with the
        // ID kept, and drops Conf's list.
        assertNull(debug._debugProjectsLayout.getParent());
        assertTrue(debug._debugLoginLayout.isShown());
        assertNull(Conf.debugProjects);
        assertEquals(ID, debug._textId.getText().toString());
    }

    @Test
    public void choosingAProjectLoadsTheContentsAgainWithTheOverlay() throws Exception {
        // Moving the overlay left swaps which of its two buttons is visible; either one must open
        // the project screen.
        main._btnBackProjectsMoveLeft.performClick();
        assertTrue(main._btnBackProjects2.getVisibility() == View.VISIBLE && main._btnBackProjects.getVisibility() == View.GONE);
        IntentForResult started = openDebug(main._btnBackProjects2);
        DebugActivity debug = loggedIn(started);
        // Position 1 is the second project, so the result carries "102" and "Second".
        debug._projectList.performItemClick(debug._projectList.getChildAt(1), 1, 1);
        assertTrue(debug.isFinishing());
        ShadowActivity result = shadowOf(debug);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("102", result.getResultIntent().getStringExtra("projectId"));
        assertEquals("Second", result.getResultIntent().getStringExtra("projectName"));

        // A blank page makes shown() false, so the wait below passes only once the contents have
        // loaded again.
        AppHost.webView(AppHost.tab(main, 0)).loadUrl("about:blank");
        shadowOf((Activity) main).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        assertEquals(View.VISIBLE, main._backProjectsBase.getVisibility());
        // The stored contents version is emptied as soon as the result arrives, and is set again
        // only when the contents are downloaded and shown.
        assertEquals("", CommonLib.loadPreferences(main, "contents_version"));
        AppHost.runUntil(() -> shown(AppHost.tab(main, 0))
                && CommonLib.loadPreferences(main, "contents_version").equals("2"), 60000);
        assertTrue(main._backProjectsBase.isShown());
    }

    static boolean connecting(DebugActivity debug) {
        // The connecting state is read as the MaskView's parent being shown.
        return ((View) AppHost.find(debug.getWindow().getDecorView(), MaskView.class).getParent()).isShown();
    }

    @Test
    public void loginRepliesThatFailLeaveTheScreenAsItWas() throws Exception {
        DebugActivity debug = debug(openDebug(main._btnBackProjects));
        portal.maintenancePage = "<html><body>Down for maintenance</body></html>";
        // A reply that is not project data is shown verbatim as the message, under the error
        // title.
        assertEquals(portal.maintenancePage, login(debug, ID, PW));
        assertEquals(main.getString(R.string.LabelError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(connecting(debug));
        portal.maintenancePage = null;
        portal.setOnline(false);
        // With the portal offline the message is the network error instead; in neither case is a
        // project list kept.
        assertEquals(main.getString(R.string.LabelNetworkerror), login(debug, ID, PW));
        assertFalse(connecting(debug));
        assertNull(Conf.debugProjects);
        portal.setOnline(true);

        // A reload whose login the portal now refuses keeps the list on screen.
        assertNull(login(debug, ID, PW));
        // Changing the password on the portal makes the reload's fresh login fail, while the old
        // single-row list stays on screen.
        portal.accounts.put(ID, "changed");
        ShadowAlertDialog.reset();
        titleButton(debug, 3).performClick();
        AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        assertEquals("The ID or the password is incorrect.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(connecting(debug));
        assertTrue(debug._projectList.isShown());
        assertEquals(1, debug._projectList.getAdapter().getCount());
    }
}
