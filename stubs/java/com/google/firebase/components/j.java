/* Stand-in for Firebase's obfuscated CycleDetector: orders components so that each comes after the components it
   asks for directly, and refuses a cycle of direct dependencies (one that could never be built). Dependencies
   taken through a provider are asked for later, so they set no order. */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class j {
    static List<a<?>> a(List<a<?>> components) {
        Map<Class<?>, List<a<?>>> providers = new HashMap<>();
        for (a<?> component : components) {
            for (Class<?> type : component.a()) {
                providers.computeIfAbsent(type, t -> new ArrayList<>()).add(component);
            }
        }
        List<a<?>> sorted = new ArrayList<>();
        Map<a<?>, Boolean> done = new IdentityHashMap<>();
        for (a<?> component : components) {
            add(component, providers, done, sorted);
        }
        return sorted;
    }

    private static void add(a<?> component, Map<Class<?>, List<a<?>>> providers, Map<a<?>, Boolean> done,
            List<a<?>> sorted) {
        Boolean finished = done.get(component);
        if (finished == null) {
            done.put(component, false);
            for (f dependency : component.b()) {
                if (dependency.c()) {
                    for (a<?> provider : providers.getOrDefault(dependency.a(), new ArrayList<>())) {
                        add(provider, providers, done, sorted);
                    }
                }
            }
            done.put(component, true);
            sorted.add(component);
        } else if (!finished) {
            throw new IllegalStateException("Dependency cycle through component " + component);
        }
    }
}
