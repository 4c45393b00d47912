/*
 * Stand-in for Google Play services' Task: the result of some work, completed by its
 * maker with setResult. Listeners are called on the main thread once it is complete.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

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
    public synchronized boolean isSuccessful() {
        return complete;
    }

    /** Adds a success listener that is dropped once the activity is destroyed. */
    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                // Checks only for destruction at call time; Play services drops an activity-scoped
                // listener once the activity stops.
                if (!activity.isDestroyed()) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    /** Adds a completion listener. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    private synchronized Task<TResult> whenComplete(Runnable listener) {
        if (complete) {
            handler.post(listener);
        } else {
            waiting.add(listener);
        }
        return this;
    }
}
