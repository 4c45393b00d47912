/*
 * Stand-in for Firebase's FirebaseMessaging (obfuscated a): no messaging server here; a topic
 * subscription is recorded in this process and completes successfully.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.f;

import java.util.HashSet;
import java.util.Set;

public class a {

    private static final a INSTANCE = new a();

    private final Set<String> topics = new HashSet<>();

    private a() {
    }

    /** getInstance. */
    public static a a() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public f<Void> a(String topic) {
        topics.add(topic);
        f<Void> task = new f<>();
        task.setResult(null);
        return task;
    }
}
