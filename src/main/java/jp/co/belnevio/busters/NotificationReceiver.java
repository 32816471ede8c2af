/*
 * Schedules and shows local notifications kept as a JSON array under the preference
 * "localNotification". Each entry has alertId, fireDate in epoch seconds, alertBody, uri and
 * repeatInterval. On boot it cancels and re-arms the alarm of each entry whose fireDate is still
 * ahead. Any other broadcast, such as one of its own alarms, posts a notification. It then re-arms
 * repeating entries that fired or are past due, and rewrites the array without one-shot entries
 * that have fired. Alarms are broadcasts back to this receiver, keyed by alertId.
 */
package jp.co.belnevio.busters;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelio.lib.CommonLib;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context , final Intent intent ) {
		
		String action = intent.getAction();
		// AlarmManager alarms do not survive a reboot, so boot re-creates them from preferences.
		if ( action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			try {
				String tmp = CommonLib.loadPreferences(context, "localNotification");
				JSONArray scheduleArray = null;
				// Missing, empty or unparsable data leaves scheduleArray null, and nothing is
				// scheduled.
				if ( tmp != null && tmp.length() > 0 ) {
					try {
						scheduleArray = new JSONArray(tmp);
					} catch ( Exception e ) {
						
					}
				}

				if ( scheduleArray != null ) {
					int len = scheduleArray.length();
					for (int i = 0 ; i < len ; ++i ) {

						JSONObject schedule = scheduleArray.getJSONObject(i);
						int alertId = schedule.getInt("alertId");
						int fireDate = schedule.getInt("fireDate");

						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						// Extras do not count when PendingIntents are matched, so the same
						// receiver and request code alertId find the alarm armed earlier even with
						// null extras.
						PendingIntent cancelSender = getPendingAlarmIntent(context,alertId,null,null);
						am.cancel(cancelSender);
						// Cancelling the PendingIntent itself makes the next getPendingAlarmIntent
						// call create a fresh one carrying the new extras, rather than returning
						// this one.
						cancelSender.cancel();


						int tmpNow = (int) ( System.currentTimeMillis() / 1000 );

						if ( fireDate > tmpNow ) {
							PendingIntent sender = getPendingAlarmIntent(context,alertId,schedule.getString("alertBody"),schedule.getString("uri"));
							// The long multiply avoids int overflow: 1,700,000,000 seconds times
							// 1000 is far above the int limit of 2,147,483,647.
							long nextNotification = ( fireDate * 1000L );
							am.set(AlarmManager.RTC_WAKEUP, nextNotification , sender);
						}
					}
				}
			} catch ( Exception e ) {
				
			}
		} else {
			final String message = intent.getStringExtra("alertBody");
			// A second try encloses the whole branch, so any JSON or notification failure is
			// swallowed and the broadcast simply ends.
			try {
				// Epoch seconds serve as notification ID and request code. Two alarms
				// firing in the same second replace each other's notification.
				int number = (int) ( System.currentTimeMillis() / 1000 );
				String title = context.getString(R.string.app_name);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notification = new Notification(
						R.drawable.ic_launcher, message,
						System.currentTimeMillis());

				Intent newIntent = new Intent(context, MainActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("start_param", "FromNotification");

				String url = null;
				try {
					url = intent.getStringExtra("uri");
				} catch ( Exception e ) {

				}

				newIntent.putExtra("url", url );

				int alertId = 0;

				try {
					// The fired alarm's alertId, or 0 if absent, picks out the matching schedule
					// entry below.
					alertId = intent.getIntExtra("alertId",0);
				} catch ( Exception e ) {

				}

				newIntent.putExtra("alertId", number );

				// Using number as the request code gives each second its own PendingIntent, so
				// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
				// intent.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, number , newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context.getApplicationContext(),
						title, message, contentIntent);

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_ALL;

				notification.number = 1;

				notificationManager.notify(number, notification);

				String tmp = CommonLib.loadPreferences(context, "localNotification");
				JSONArray scheduleArray = null;
				JSONArray newScheduleArray = new JSONArray();
				if ( tmp != null && tmp.length() > 0 ) {
					try {
						scheduleArray = new JSONArray(tmp);
					} catch ( Exception e ) {

					}
				}

				if ( scheduleArray != null ) {
					int len = scheduleArray.length();
					for (int i = 0 ; i < len ; ++i ) {

						JSONObject schedule = scheduleArray.getJSONObject(i);
						int tmpAlertId = schedule.getInt("alertId");
						int tmpFireDate = schedule.getInt("fireDate");
						int tmpNow = (int) ( System.currentTimeMillis() / 1000 );
						boolean isRepleat = false;

						String repeatInterval = schedule.getString("repeatInterval");
						// Only the fired entry and past ones are re-armed; a future entry keeps its
						// own alarm.
						if ( ( alertId == tmpAlertId || tmpFireDate <= tmpNow ) && repeatInterval != null && repeatInterval.length() > 0 ) {

							// The repeat time is treated as epoch seconds. A result of zero or
							// less means no next occurrence, so the entry is not re-armed and is
							// dropped below.
							long nextNotification = ( CommonLib.getRepeatTime(repeatInterval,tmpFireDate) * 1000L );

							if ( nextNotification > 0 ) {
								isRepleat = true;

								PendingIntent sender = getPendingAlarmIntent(context,tmpAlertId,schedule.getString("alertBody"),schedule.getString("uri"));
								AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
								am.set(AlarmManager.RTC_WAKEUP, nextNotification , sender);

							}

						}

						// Keep other pending schedules and any that repeat
						if ( alertId == tmpAlertId || tmpFireDate <= tmpNow ) {
							if (isRepleat) {
								newScheduleArray.put(schedule);
							}
						} else {
							newScheduleArray.put(schedule);
						}

					}

					// An empty result is saved as an empty string, which the length checks above
					// treat as no schedules.
					if ( newScheduleArray.length() > 0 ) {
						String jsonStr = newScheduleArray.toString();
						CommonLib.savePreferences(context,"localNotification",jsonStr);
					} else {
						CommonLib.savePreferences(context,"localNotification","");
					}
				}
		} catch ( Exception e ) {
		}
		}
	}
	
	/**
	 * Builds an explicit broadcast back to this receiver. With flags 0, getBroadcast returns an
	 * existing PendingIntent with the same request code unchanged, ignoring these new extras, or
	 * creates one if none exists.
	 */
	private PendingIntent getPendingAlarmIntent(final Context context , final int alartId ,final String alertBody , final String uri  ) {
		Intent intent = new Intent(context,NotificationReceiver.class);
		intent.putExtra("alertId", alartId);
		intent.putExtra("alertBody", alertBody);
		intent.putExtra("uri", uri);
		PendingIntent sender = PendingIntent.getBroadcast(context, alartId, intent, 0);
		return sender;

	}
}
