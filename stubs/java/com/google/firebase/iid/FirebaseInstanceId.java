/*
 * Stand-in for Firebase's FirebaseInstanceId: the instance id token is a random UUID made once and
 * kept in the running application's SharedPreferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.f;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /** getInstance. */
    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** The instance id of this installation, made on first use. */
    public f<a> d() {
        SharedPreferences prefs = application().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        final String result = token;
        f<a> task = new f<>();
        task.setResult(new a() {
            @Override
            public String a() {
                return result;
            }
        });
        return task;
    }

    /** The project passes no Context, so the running application is asked of the framework. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
