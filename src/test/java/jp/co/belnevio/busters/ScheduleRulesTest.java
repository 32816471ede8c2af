/*
 * Tests CommonLib's rules for local notifications: when a repeating entry next fires, and which
 * entries stay in the schedule, with which alarm, after NotificationReceiver handles a fired
 * alarm.
 */
package jp.co.belnevio.busters;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.selmelio.lib.CommonLib;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static jp.co.belnevio.busters.NotificationsTest.assertOnlyAlarm;
import static jp.co.belnevio.busters.NotificationsTest.entry;
import static org.junit.Assert.assertEquals;

/** The local notification schedule: when entries repeat and which ones a fired alarm keeps. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

	/**
	 * Seconds, like the fireDate values in the schedule.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Test
	public void repeatTimeIsTheNextSamePhaseStrictlyAfterNow() {
		// Each result is the first start + k × period strictly after now. minute from now − 10
		// gives now + 50. hour from now − 7195 gives now + 5. day from exactly three days back
		// skips now itself and gives now + 86400.
		assertEquals(now + 50, CommonLib.getRepeatTime("minute", now - 10));
		assertEquals(now + 5, CommonLib.getRepeatTime("hour", now - 7195));
		assertEquals(now + 86400, CommonLib.getRepeatTime("day", now - 3 * 86400));
		// Months follow the calendar. A start four years before now + 3600 still fires this month,
		// at now + 3600; one before now − 3600 has passed this month and moves one month on.
		assertEquals(now + 3600, CommonLib.getRepeatTime("month", yearsBefore(now + 3600)));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis((now - 3600) * 1000);
		next.set(Calendar.MONTH, next.get(Calendar.MONTH) + 1);
		assertEquals(next.getTimeInMillis() / 1000, CommonLib.getRepeatTime("month", yearsBefore(now - 3600)));
		// An interval that is not supported yields 0.
		assertEquals(0, CommonLib.getRepeatTime("week", now - 10));
	}

	/** The same local day and time four years earlier. */
	private static long yearsBefore(long seconds) {
		// Uses the default time zone's calendar, so the day and clock time are kept across leap
		// years.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.add(Calendar.YEAR, -4);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void firedAlarmDropsPastEntriesAndRearmsRepeatsWithTheirOwnText() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Entry 1 is the one that fires, entry 2 is a past one-off, entry 3 uses the unsupported
		// "week" interval, entry 4 is hourly and started half an hour ago, and entry 5 is a
		// one-off still to come.
		JSONArray schedule = new JSONArray()
				.put(entry(1, now, "Fired", "local://fired.html", ""))
				.put(entry(2, now - 60, "Past", "local://past.html", ""))
				.put(entry(3, now - 7200, "Weekly", "local://weekly.html", "week"))
				.put(entry(4, now - 1800, "Hourly", "local://hourly.html", "hour"))
				.put(entry(5, now + 60, "Soon", "local://soon.html", ""));
		CommonLib.savePreferences(app, "localNotification", schedule.toString());

		new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class).putExtra("alertId", 1)
				.putExtra("alertBody", "Fired").putExtra("uri", "local://fired.html"));
		// The fired entry, the past one-off and the weekly entry are dropped. The hourly entry and
		// the future one-off stay, in order.
		JSONArray kept = new JSONArray().put(schedule.get(3)).put(schedule.get(4));
		assertEquals(kept.toString(), CommonLib.loadPreferences(app, "localNotification"));
		// Only the hourly entry is armed, at now + 1800, carrying its own text rather than the
		// fired alarm's.
		assertOnlyAlarm((AlarmManager) app.getSystemService(Context.ALARM_SERVICE), (now + 1800) * 1000, "Hourly");
	}
}
