/* Stand-in for Firebase's obfuscated Component: the types one component provides, its dependencies, its factory,
   when it is built and the event types it publishes. */
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class a<T> {
    private final Set<Class<? super T>> types;
    private final Set<f> dependencies;
    private final d<T> factory;
    private final Set<Class<?>> events;
    private final boolean alwaysEager;
    private final boolean eagerInDefaultApp;

    a(Set<Class<? super T>> types, Set<f> dependencies, d<T> factory, Set<Class<?>> events,
            boolean alwaysEager, boolean eagerInDefaultApp) {
        this.types = Collections.unmodifiableSet(types);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
        this.events = Collections.unmodifiableSet(events);
        this.alwaysEager = alwaysEager;
        this.eagerInDefaultApp = eagerInDefaultApp;
    }

    /* A component that serves an instance already made, under the given types. */
    @SafeVarargs
    public static <T> a<T> a(T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> types = new HashSet<>();
        // A null type is accepted here; Firebase's component builder rejects one with
        // NullPointerException.
        types.add(anInterface);
        Collections.addAll(types, additionalInterfaces);
        return new a<>(types, new HashSet<>(), container -> instance, new HashSet<>(), false, false);
    }

    public Set<Class<? super T>> a() {
        return types;
    }

    public Set<f> b() {
        return dependencies;
    }

    public d<T> c() {
        return factory;
    }

    public Set<Class<?>> d() {
        return events;
    }

    public boolean e() {
        return alwaysEager;
    }

    public boolean f() {
        return eagerInDefaultApp;
    }
}
