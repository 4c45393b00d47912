/*
 * Resolves an instance by asking the resolver for the class's agb handle and calling a() on it, or
 * returns null when no handle is registered.
 */
package com.google.firebase.components;

import unnamed.agb;

public abstract class c {
    public static Object a(b dependencyResolver, Class cls) {
        agb provider = dependencyResolver.b(cls);
        if (provider == null) {
            return null;
        }
        return provider.a();
    }
}
