/*
 * Stand-in for Google Play services' Task (obfuscated f): the result of some work, completed by its
 * maker with setResult. Listeners are called on the main thread once it is complete.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class f<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;

    /** Completes the task and calls the listeners waiting for it. */
    public synchronized void setResult(TResult result) {
        this.result = result;
        complete = true;
        for (Runnable listener : waiting) {
            handler.post(listener);
        }
        waiting.clear();
    }

    /** Whether the task completed successfully. */
    public synchronized boolean b() {
        return complete;
    }

    /** Adds a success listener that is dropped once the activity is destroyed. */
    public f<TResult> a(final Activity activity, final e<? super TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    listener.a(result);
                }
            }
        });
    }

    /** Adds a completion listener. */
    public f<TResult> a(final c<TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.a(f.this);
            }
        });
    }

    private synchronized f<TResult> whenComplete(Runnable listener) {
        if (complete) {
            handler.post(listener);
        } else {
            waiting.add(listener);
        }
        return this;
    }
}
