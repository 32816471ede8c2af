/*
 * Stand-in for the GCM client library's GCMRegistrar (stubs/, see README). The push service
 * itself is not rebuilt: register() plays its part by handing the app a registration id made
 * for this app and sender.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** The stand-in push service is always there. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare the C2D_MESSAGE permission the push service delivers under. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static String getRegistrationId(Context context) {
        // The stored id is returned as it is; the library also clears it when the app version has
        // changed since it was stored.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // The id is derived only from package and sender ids, so repeated calls give the same id;
        // the library asks the service through startService instead.
        String id = UUID.nameUUIDFromBytes(
                (context.getPackageName() + ":" + String.join(",", senderIds)).getBytes()).toString();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("registration_id", id);
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
