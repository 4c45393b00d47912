/*
 * Builds a component container and answers lookups from the map b. The constructor collects the
 * container's own event bus k, every component from each registrar and the explicit array, and
 * passes the list through j.a. It then registers one lazy m provider per component and checks that
 * required dependencies are present. a(boolean) then forces the components that should start
 * eagerly to instantiate. Only after that does it let k release the events it has been holding
 * back.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.aa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.afy;
import unnamed.afz;
import unnamed.agb;

public final class i implements b {
    private final k c_3;
    private final List<a<?>> a_4;
    private final Map<Class<?>, m<?>> b;

    public i(final Executor executor, final Iterable<e> iterable, final a<?>... array) {
        this.b = new HashMap<Class<?>, m<?>>();
        this.c_3 = new k(executor);
        final ArrayList<a<?>> list = new ArrayList<a<?>>();
        // The event bus is listed under k, afz and afy, so components can ask for it like any
        // other dependency.
        list.add(a.a(this.c_3, k.class, afz.class, afy.class));
        for (final e registrar : iterable) {
            list.addAll(registrar.getComponents());
        }
        Collections.<a<?>>addAll(list, array);
        this.a_4 = Collections.<a<?>>unmodifiableList((List<? extends a<?>>) j.a((List<a<?>>) list));
        final Iterator<a<?>> iterator = this.a_4.iterator();
        while (iterator.hasNext()) {
            this.<Object>a((a<Object>) iterator.next());
        }
        this.a();
    }

    @Override
    public final <T> agb<T> b(final Class<T> clazz) {
        aa.a(clazz, "Null interface requested.");
        return (agb) this.b.get(clazz);
    }

    public final void a(final boolean inDefaultApp) {
        for (final a<?> component : this.a_4) {
            if (component.e() || (component.f() && inDefaultApp)) {
                // Asking for the component's first listed type runs its factory once. The shared m
                // provider caches the instance.
                this.a((Class) component.a().iterator().next());
            }
        }
        // Queued events are replayed only after the eager components exist, so their subscriptions
        // are in place first.
        this.c_3.a();
    }

    private final <T> void a(final a<T> component) {
        final m<T> provider = new m<T>(component.c(), new o(component, this));
        for (final Class<? super T> clazz : component.a()) {
            // Every type a component lists maps to the same m instance, so all of them resolve to
            // one shared object.
            this.b.put((Class<?>) clazz, (m<?>) provider);
        }
    }

    private final void a() {
        for (final a<?> component : this.a_4) {
            for (final f dependency : component.b()) {
                // Only dependencies with b() true must be registered here. An optional one may be
                // absent, and c.a then returns null for it.
                if (dependency.b() && !this.b.containsKey(dependency.a())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                }
            }
        }
    }

    @Override
    public final Object a(final Class clazz) {
        return c.a(this, clazz);
    }
}
