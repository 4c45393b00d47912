/*
 * A restricted resolver handed to one component's factory, which allows only the types that
 * component declared. Dependencies with c() true go into set a for direct lookup; the rest go into
 * set b for provider lookup. Any other request throws IllegalArgumentException, and allowed
 * requests are forwarded to the full resolver d. When the component's d() set is non-empty, afy is
 * also allowed directly and comes back wrapped.
 */
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.afy;
import unnamed.agb;

final class o implements b
{
    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final Set<Class<?>> c;
    private final b d;
    
    o(final com.google.firebase.components.a<?> component, final b resolver) {
        final HashSet<Class<?>> directTypes = new HashSet<Class<?>>();
        final HashSet<Class<?>> providerTypes = new HashSet<Class<?>>();
        for (final f dependency : component.b()) {
            if (dependency.c()) {
                directTypes.add(dependency.a());
            }
            else {
                providerTypes.add(dependency.a());
            }
        }
        if (!component.d().isEmpty()) {
            // A component with a non-empty d() set may ask for the event bus even though it
            // declared no such dependency.
            directTypes.add(afy.class);
        }
        this.a = Collections.unmodifiableSet((Set<? extends Class<?>>)directTypes);
        this.b = Collections.unmodifiableSet((Set<? extends Class<?>>)providerTypes);
        this.c = component.d();
        this.d = resolver;
    }
    
    public final <T> T a(final Class<T> clazz) {
        if (this.a.contains(clazz)) {
            final T value = this.d.a(clazz);
            if (!clazz.equals(afy.class)) {
                return value;
            }
            // The bus is returned wrapped in the nested a together with this component's d() set,
            // not as the raw instance.
            return (T)new a(this.c, (afy)value);
        }
        else {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", clazz));
        }
    }
    
    public final <T> agb<T> b(final Class<T> clazz) {
        // A type declared only for direct lookup is rejected here, and a provider-only type is
        // rejected by a(Class).
        if (this.b.contains(clazz)) {
            return this.d.b(clazz);
        }
        throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", clazz));
    }
    
    static final class a implements afy
    {
        private final Set<Class<?>> a;
        private final afy b;
        
        public a(final Set<Class<?>> types, final afy delegate) {
            this.a = types;
            this.b = delegate;
        }
    }
}
