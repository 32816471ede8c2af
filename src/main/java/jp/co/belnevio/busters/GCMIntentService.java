/*
 * Handles Google Cloud Messaging callbacks. On registration it stores the registration ID in
 * preferences under "gcm_id", marks the device registered, and asks SystemController to send the
 * device token. Unregistration and errors are only recorded as text under the "GCMIntentService"
 * preference, each overwriting the last. An incoming message becomes a status-bar notification
 * that opens MainActivity, passing the message's "uri" extra on as "url".
 */
package jp.co.belnevio.busters;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.co.seltazo.html5app.common.Conf;
import jp.co.seltazo.html5app.common.SystemController;
import jp.selmelio.lib.CommonLib;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Conf.GCM_SENDER_ID is handed to the base class as the sender ID for registration.
     */
    public GCMIntentService() {
        super(Conf.GCM_SENDER_ID);
    }
 
    @Override
    public void onRegistered(Context context, String registrationId) {
    	// A null or empty registration ID is ignored: nothing is saved or sent.
    	if ( registrationId != null &&  registrationId.length() > 0 ) {
    		CommonLib.savePreferences(context, "gcm_id", registrationId);
    		if (!GCMRegistrar.isRegisteredOnServer(this)) {
                GCMRegistrar.setRegisteredOnServer(context, true);
    		}
            // Any failure while sending the token is swallowed, but the ID saved above stays in
            // preferences.
            try {
            	SystemController sys = SystemController.getInstance();
            	sys.sendDeviceToken();
            } catch ( Exception e ) {
            	
            }
    	}
    }
 
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	sendMessage(context, "onUnregistered:" + registrationId);
    }
 
    @Override
    public void onError(Context context, String errorId) {
    	sendMessage(context, "onError:" + errorId);
    }
 
    @Override
    protected void onMessage(Context context, Intent intent) {
    	String message = intent.getStringExtra("message");
    	String url = intent.getStringExtra("uri");
        generateNotification(context, message,url );
    }
    
    private void sendMessage(final Context context,final String message) {
    	try {
    		CommonLib.savePreferences(context, "GCMIntentService", message);
    	} catch ( Exception e ) {
    		
    	}
    }
    
    /**
     * Uses notification ID 0 for every message, so each new push replaces the previous
     * notification instead of stacking.
     */
    private static void generateNotification(Context context, String message , String url ) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task rather
        // than starting a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("start_param", "FromNotification");
        if ( url != null ) {
        	 notificationIntent.putExtra("url", url);
        }
        // Request code 0 and FLAG_UPDATE_CURRENT make every push reuse one PendingIntent and
        // overwrite its extras with the latest url.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.ic_launcher,
                message, System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // DEFAULT_ALL applies the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        try {
        	notificationManager.notify(0, notification);
        } catch ( Exception e ) {
        	
        }
    }
}
