/*
 * Stand-in for Firebase's FirebaseMessaging: no messaging server here; a topic
 * subscription is recorded in this process and completes successfully.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    /** getInstance. */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public Task<Void> subscribeToTopic(String topic) {
        // No server is contacted, unlike Firebase.
        topics.add(topic);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
