/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the real library needs Google Play
 * services and Google's servers, which cannot be had here): hands out a push token made once per
 * install and kept in the app's storage.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final SharedPreferences store;

    private FirebaseMessaging(Context context) {
        store = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** Called once by FirebaseInitProvider when the app starts. */
    public static synchronized void initialize(Context context) {
        instance = new FirebaseMessaging(context.getApplicationContext());
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseMessaging is not initialized");
        }
        return instance;
    }

    public Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
