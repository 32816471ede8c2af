/*
 * Stand-in for the GCM client library's GCMBaseIntentService (stubs/, see README): turns the push
 * service's registration and receive intents into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (unregistered != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                GCMRegistrar.setRegisteredOnServer(context, false);
                onUnregistered(context, old);
            } else if (error != null) {
                // Every error goes straight to onError; the library retries SERVICE_NOT_AVAILABLE
                // with backoff and reports it through onRecoverableError.
                onError(context, error);
            } else {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            // Every receive intent reaches onMessage; the library first checks message_type and
            // routes deleted-messages notices to onDeletedMessages.
            onMessage(context, intent);
        }
    }
}
