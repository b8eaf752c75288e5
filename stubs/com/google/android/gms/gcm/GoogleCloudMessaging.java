// Stand-in for Google Cloud Messaging (play-services-gcm), Google's push service: register hands
// out a registration id that it makes for this install and keeps, so later calls give the same
// id; nothing leaves the device. Pushes reach the app as Android delivers them, as
// com.google.android.c2dm.intent.RECEIVE broadcasts.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object each call, where the library returns one shared instance.
        return new GoogleCloudMessaging(context);
    }

    /** This install's registration id for the senders, made on the first call. */
    public String register(String... senderIds) throws IOException {
        // Unlike the library, this throws no IOException when called on the main thread.
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "registration_id_" + String.join(",", senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
