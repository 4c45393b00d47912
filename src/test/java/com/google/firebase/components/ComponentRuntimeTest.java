/*
 * Builds i instances from a objects whose factory lambdas count, log or capture what happens. Each
 * test then asserts how often and in which order the factories ran, which lookups return the same
 * object, and which construction or lookup throws. The component helper fills in an empty fourth
 * set and two false flags. The runtime helper passes a direct executor and an empty list. Tests
 * that need other values call the constructors themselves.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import unnamed.afw;
import unnamed.afx;
import unnamed.afy;
import unnamed.afz;
import unnamed.agb;

public class ComponentRuntimeTest {
    interface Api {}
    interface Extra {}
    interface Other {}
    static class Impl implements Api, Extra, Other {}

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    private static <T> a<T> component(Class<T> type, d<T> factory, f... dependencies) {
        return new a<>(set(type), set(dependencies), factory, set(), false, false);
    }

    /**
     * Runnable::run executes each task on the calling thread at once.
     */
    private static i runtime(a<?>... components) {
        return new i(Runnable::run, Collections.emptyList(), components);
    }

    @Test
    public void servesEveryTypeOfAComponentFromOneLazyProvider() {
        // Both factories increment built. The test requires zero builds before any lookup and
        // exactly two at the end: one for both, although it is fetched under Api and Extra, and
        // one for none, although its factory returned null and Other is fetched twice.
        AtomicInteger built = new AtomicInteger();
        a<Impl> both = new a<>(set(Api.class, Extra.class), set(), c -> { built.incrementAndGet(); return new Impl(); },
                set(), false, false);
        a<Other> none = component(Other.class, c -> { built.incrementAndGet(); return null; });
        // Here the components come from a lambda in the list argument, which returns them
        // together, instead of from the varargs.
        i runtime = new i(Runnable::run, Collections.singletonList(() -> Arrays.asList(both, none)));
        assertEquals(0, built.get());

        Object api = runtime.a(Api.class);
        assertSame(api, runtime.a(Extra.class));
        assertSame(runtime.b(Api.class), runtime.b(Extra.class));
        assertNull(runtime.a(Other.class));
        assertNull(runtime.a(Other.class));
        assertEquals(2, built.get());
    }

    @Test
    public void eagerComponentsAreBuiltBeforeEarlierEventsAreDelivered() {
        // The first a has true as its fifth argument and depends on afz with both flags true; its
        // factory subscribes to String and logs each delivery. The second a has true as its sixth
        // argument.
        List<String> log = new ArrayList<>();
        f subscriber = new f(afz.class, true, true);
        i runtime = runtime(
                new a<>(set(Api.class), set(subscriber), c -> {
                    log.add("always");
                    c.a(afz.class).a(String.class, e -> log.add("event"));
                    return new Impl();
                }, set(), true, false),
                new a<>(set(Extra.class), set(), c -> { log.add("default app"); return new Impl(); }, set(), false, true),
                component(Other.class, c -> { log.add("lazy"); return new Impl(); }));
        ((k) runtime.a(k.class)).a(new afw<>(String.class));

        // The event is handed over before any factory runs. Yet after a(false), the log holds the
        // first factory and then its handler, so the event still reaches a subscriber registered
        // later. Only a(true) adds the second factory, and the third never logs because nothing
        // fetches Other.
        runtime.a(false);
        assertEquals(Arrays.asList("always", "event"), log);
        runtime.a(true);
        assertEquals(Arrays.asList("always", "event", "default app"), log);
    }

    @Test
    public void dependenciesNothingProvides() {
        // An f(Extra, true, true) dependency that no component provides fails while the runtime is
        // being constructed.
        assertThrows(MissingDependencyException.class,
                () -> runtime(component(Api.class, c -> new Impl(), new f(Extra.class, true, true))));

        List<Object> got = new ArrayList<>();
        // With the second flag false, construction succeeds. For both values of the third flag,
        // the factory's lookup of the absent type gives null instead of throwing.
        runtime(component(Api.class, c -> {
            got.add(c.a(Extra.class));
            got.add(c.b(Other.class));
            return new Impl();
        }, new f(Extra.class, false, true), new f(Other.class, false, false))).a(Api.class);
        assertEquals(Arrays.asList(null, null), got);
    }

    @Test
    public void componentGetsOnlyWhatItDeclared() {
        // The one-slot array lets the lambda hand the b it received back to the test once the
        // lookup below has run it.
        b[] container = new b[1];
        i runtime = runtime(component(Extra.class, c -> new Impl()), component(Other.class, c -> new Impl()),
                new a<>(set(Api.class), set(new f(Other.class, true, false)), c -> { container[0] = c; return new Impl(); },
                        set(String.class), false, false));
        runtime.a(Api.class);
        b c = container[0];

        // Only Other is declared, with a false third flag. Fetching it through b matches the
        // runtime's own b, while a on Other and any fetch of the undeclared Extra throw
        // IllegalArgumentException.
        assertSame(runtime.b(Other.class), c.b(Other.class));
        assertThrows(IllegalArgumentException.class, () -> c.a(Extra.class));
        assertThrows(IllegalArgumentException.class, () -> c.b(Extra.class));
        assertThrows(IllegalArgumentException.class, () -> c.a(Other.class));
        // it publishes events, so it may have a publisher, but not the runtime's own
        assertTrue(c.a(afy.class) instanceof o.a);
    }

    @Test
    public void eventsReachEachSubscriberThroughItsExecutor() {
        // Both executors only store tasks, so nothing is delivered until the test runs them.
        List<Runnable> shared = new ArrayList<>();
        List<Runnable> own = new ArrayList<>();
        List<String> got = new ArrayList<>();
        i runtime = new i(shared::add, Collections.emptyList());
        runtime.a(true);
        k bus = (k) runtime.a(k.class);
        afx<String> first = e -> got.add("first");
        afx<String> second = e -> got.add("second");
        bus.a(String.class, first);
        bus.a(String.class, second);
        // After publishing, each list holds one task, and the final log contains second only once.
        // So registering second again with own::add leaves it running only through own, and the
        // Integer handler never sees the String.
        bus.a(String.class, own::add, second);
        bus.a(Integer.class, e -> got.add("integer"));

        bus.a(new afw<>(String.class));
        assertTrue(got.isEmpty());
        assertEquals(1, shared.size());
        assertEquals(1, own.size());
        // Running own's task before shared's yields second then first, so delivery follows the
        // order in which tasks are run.
        own.get(0).run();
        shared.get(0).run();
        assertEquals(Arrays.asList("second", "first"), got);
    }

    @Test
    public void dependencyCycles() {
        assertThrows(IllegalStateException.class, () -> runtime(
                component(Api.class, c -> new Impl(), new f(Extra.class, true, true)),
                component(Extra.class, c -> new Impl(), new f(Api.class, true, true))));

        // a provider breaks the cycle: it is asked for after both are built
        List<agb<?>> providers = new ArrayList<>();
        i runtime = runtime(
                component(Api.class, c -> { providers.add(c.b(Extra.class)); return new Impl(); },
                        new f(Extra.class, true, false)),
                component(Extra.class, c -> { c.a(Api.class); return new Impl(); }, new f(Api.class, true, true)));
        // Fetching Extra runs Extra's factory, which fetches Api and so runs Api's factory, which
        // only stores what c.b returns. The assertion requires a() on that stored value, called
        // after both exist, to give the same object the runtime returns for Extra.
        assertSame(runtime.a(Extra.class), providers.get(0).a());
    }
}
