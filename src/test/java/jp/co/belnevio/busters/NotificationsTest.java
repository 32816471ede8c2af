/*
 * Robolectric tests drive push registration, push messages and local-notification alarms through
 * broadcasts, as the system would deliver them. They then check saved preferences, posted
 * notifications, alert dialogs, scheduled alarms and the URL tab 0 loads. Waits go through
 * AppHost.runUntil with a condition and a limit in milliseconds. Local entries use the same JSON
 * keys that WebActivity.dispatch stores.
 */
package jp.co.belnevio.busters;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import com.google.android.gcm.GCMRegistrar;

import jp.co.belnevio.busters.host.AppHost;
import jp.co.belnevio.busters.host.BillingStandIn;
import jp.selmelio.lib.CommonLib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push and local notifications through the receivers and services the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start(Intent intent) throws Exception {
		BillingStandIn.bind(app);
		AppHost.contentServer();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private String pref(String key) {
		return CommonLib.loadPreferences(app, key);
	}

	/** An intent as the push service sends it to this app. */
	private Intent gcm(String action) {
		// The push service's action prefix plus the given action, addressed to this package with
		// the package name as category.
		return new Intent("com.google.android.c2dm.intent." + action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
	}

	/** Starts the app until its first initMain has run and returns the GCM Message it showed. */
	private MainActivity startShowingGcmMessage(String message) throws Exception {
		// Waits for tab 0 to exist, then expects the latest dialog to show the stored message, and
		// expects the "GCMIntentService" preference to be empty afterwards, so a message is shown
		// once.
		MainActivity main = start(null);
		AppHost.runUntil(() -> AppHost.tab(main, 0) != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GCM Message", shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
		assertEquals("", pref("GCMIntentService"));
		return main;
	}

	@Test
	public void registersOnStartAndSendsTheStoredTokenAgainOnTheNextStart() throws Exception {
		// A first start must register, store the token as "gcm_id", match the registrar's id and
		// send it to the server, marking "send_device_token" as "YES".
		List<String> tokens = AppHost.contentServer().registeredTokens;
		start(null);
		AppHost.runUntil(() -> pref("send_device_token").equals("YES"), 20000);
		String token = pref("gcm_id");
		assertEquals(GCMRegistrar.getRegistrationId(app), token);
		assertEquals(token, tokens.get(tokens.size() - 1));

		// Clearing the mark forces the next start to send the same stored token again rather than
		// register anew.
		CommonLib.savePreferences(app, "send_device_token", "");
		start(null);
		AppHost.runUntil(() -> pref("send_device_token").equals("YES"), 20000);
		assertEquals(token, tokens.get(tokens.size() - 1));
	}

	@Test
	public void errorsAndUnregistrationAreShownAtTheNextInitMain() throws Exception {
		// The error arrives before any activity exists, so it can only wait in preferences until
		// the next start shows it.
		app.sendBroadcast(gcm("REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		AppHost.runUntil(() -> pref("GCMIntentService").length() > 0, 5000);
		MainActivity main = startShowingGcmMessage("onError:SERVICE_NOT_AVAILABLE");

		// Registered, and the contents are in: the initMain after their download has run too.
		AppHost.runUntil(() -> pref("gcm_id").length() > 0
				&& String.valueOf(AppHost.loadedUrl(AppHost.tab(main, 0))).endsWith("/contents/web/index.html"), 30000);
		// After registration and the contents load, an unregistration broadcast must produce a
		// message that names the stored token.
		app.sendBroadcast(gcm("REGISTRATION").putExtra("unregistered", app.getPackageName()));
		AppHost.runUntil(() -> pref("GCMIntentService").length() > 0, 5000);
		startShowingGcmMessage("onUnregistered:" + pref("gcm_id"));
	}

	@Test
	public void pushMessageNotifiesAndItsTapOpensTheUrl() throws Exception {
		// The message becomes the notification text, and tapping it must start MainActivity marked
		// "FromNotification". Starting with that intent must make tab 0 load the pushed URL.
		app.sendBroadcast(gcm("RECEIVE").putExtra("message", "Sale today").putExtra("uri", "https://example.com/sale"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.runUntil(() -> shadowOf(nm).size() > 0, 5000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Busters", shadowOf(n).getContentTitle());
		assertEquals("Sale today", shadowOf(n).getContentText());

		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("FromNotification", opened.getStringExtra("start_param"));
		MainActivity main = start(opened);
		AppHost.runUntil(() -> "https://example.com/sale".equals(AppHost.loadedUrl(AppHost.tab(main, 0))), 10000);
	}

	@Test
	public void firedAlarmNotifiesKeepsItsRepeatAndBootArmsFutureEntries() throws Exception {
		// Schedule times are in seconds and alarm times in milliseconds.
		long now = System.currentTimeMillis() / 1000;
		JSONObject daily = entry(1, now - 1, "Daily bonus", "local://bonus.html", "day");
		// A repeating entry whose first date is still to come keeps its alarm when another fires.
		JSONObject later = entry(2, now + 7200, "Event starts", "local://event.html", "hour");
		// Two entries: a daily one due one second ago, which fires, and an hourly one two hours
		// ahead.
		String schedule = new JSONArray().put(daily).put(later).toString();
		CommonLib.savePreferences(app, "localNotification", schedule);

		// Delivers the fired alarm directly to the receiver, with the extras alarmIntent in
		// WebActivity puts on it.
		app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("alertId", 1)
				.putExtra("alertBody", "Daily bonus").putExtra("uri", "local://bonus.html"));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Busters", shadowOf(n).getContentTitle());
		assertEquals("Daily bonus", shadowOf(n).getContentText());
		assertEquals("local://bonus.html", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
		// Both repeating entries stay in the schedule unchanged, and the only alarm is the daily
		// entry's next run, (now − 1 + 86400) × 1000 ms.
		assertEquals(schedule, pref("localNotification"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertOnlyAlarm(am, (now - 1 + 86400) * 1000, "Daily bonus");

		// After a reboot, the only alarm is the future entry's, at its own fireDate, (now + 7200)
		// × 1000 ms.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertOnlyAlarm(am, (now + 7200) * 1000, "Event starts");
	}

	/**
	 * Builds an entry with the same keys that dispatch writes for localNotification.schedule.
	 */
	static JSONObject entry(int alertId, long fireDate, String body, String uri, String repeat) throws Exception {
		return new JSONObject().put("alertId", alertId).put("fireDate", fireDate).put("alertBody", body).put("uri", uri)
				.put("repeatInterval", repeat);
	}

	/** The only alarm set is at triggerAtMs and carries body. */
	static void assertOnlyAlarm(AlarmManager am, long triggerAtMs, String body) {
		// Exactly one alarm may be scheduled, at the given millisecond time and carrying the given
		// "alertBody" extra.
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(triggerAtMs, alarms.get(0).getTriggerAtMs());
		assertEquals(body, shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("alertBody"));
	}
}
