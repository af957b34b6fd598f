// Stand-in for Firebase Cloud Messaging (served only as an AAR): this install's token, made once
// and kept in the app's preferences, and the topics it is subscribed to, kept there too.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    // The library finds the app through its own init provider; the stand-in asks the process.
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    public Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return new Task<>(true, token);
    }

    public void subscribeToTopic(String topic) {
        Set<String> topics = getTopics();
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).apply();
    }

    public void unsubscribeFromTopic(String topic) {
        Set<String> topics = getTopics();
        topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).apply();
    }

    // For the host (a test or the start): the topics this install is subscribed to.
    public Set<String> getTopics() {
        return new HashSet<>(prefs.getStringSet("topics", Collections.emptySet()));
    }
}
