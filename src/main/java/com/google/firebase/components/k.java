/*
 * An event bus that keys handlers by event class, each handler paired with the executor it runs
 * on. Until a() is called, published events pile up in queue b. a() detaches that queue under the
 * lock and republishes each event. From then on a(event) hands every handler call straight to that
 * handler's executor. Subscribing without an executor uses the one given to the constructor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.aa;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import unnamed.afw;
import unnamed.afx;
import unnamed.afy;
import unnamed.afz;

class k implements afy, afz
{
    private final Executor c;
    private final Map<Class<?>, ConcurrentHashMap<afx<Object>, Executor>> a;
    private Queue<afw<?>> b;
    
    k(final Executor executor) {
        this.a = new HashMap<Class<?>, ConcurrentHashMap<afx<Object>, Executor>>();
        this.b = new ArrayDeque<afw<?>>();
        this.c = executor;
    }
    
    public void a(final afw<?> event) {
        aa.a(event);
        synchronized (this) {
            // events are queued until the pending queue has been drained
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Handler calls are handed to executors outside the lock, so a slow executor never blocks
        // subscribers or publishers.
        for (final Map.Entry<afx<Object>, Executor> subscriber : this.b(event)) {
            subscriber.getValue().execute(() -> ((afx) subscriber.getKey()).a(event));
        }
    }
    
    private synchronized Set<Map.Entry<afx<Object>, Executor>> b(final afw<?> event) {
        final Map<afx<Object>, Executor> handlers = this.a.get(event.a());
        if (handlers == null) {
            return Collections.emptySet();
        }
        // This is the live entry set of a ConcurrentHashMap. Iterating it while another thread
        // subscribes does not throw.
        return handlers.entrySet();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> void a(final Class<T> clazz, final Executor executor, final afx<? super T> handler) {
        aa.a(clazz);
        aa.a(handler);
        aa.a(executor);
        if (!this.a.containsKey(clazz)) {
            this.a.put(clazz, new ConcurrentHashMap<afx<Object>, Executor>());
        }
        // The handler is the key, so subscribing the same handler again only replaces its
        // executor.
        this.a.get(clazz).put((afx<Object>) handler, executor);
    }

    @Override
    public <T> void a(final Class<T> clazz, final afx<? super T> handler) {
        this.a(clazz, this.c, handler);
    }
    
    final void a() {
        Queue<afw<?>> pendingEvents = null;
        synchronized (this) {
            if (this.b != null) {
                pendingEvents = this.b;
                // Nulling b under the lock switches a(event) to direct dispatch before replay
                // starts. A second call to a() finds null and does nothing.
                this.b = null;
            }
        }
        if (pendingEvents != null) {
            for (final afw<?> event : pendingEvents) {
                // Each replayed event goes through a(event), which now sees b as null and
                // dispatches it immediately.
                this.a(event);
            }
        }
    }
}
