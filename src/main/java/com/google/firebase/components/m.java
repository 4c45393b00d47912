/*
 * A lazy provider that caches its value with double-checked locking. The sentinel a marks "not yet
 * computed". The first a() runs the factory under the lock and stores the result in volatile b. It
 * then drops the factory c, so later calls return b without locking.
 */
package com.google.firebase.components;

import unnamed.agb;

final class m<T> implements agb<T> {
    private static final Object a;
    private volatile Object b;
    private volatile agb<T> c;

    m(final d<T> factory, final b dependencyResolver) {
        this.b = m.a;
        this.c = () -> factory.a(dependencyResolver);
    }
    
    @Override
    public final T a() {
        T value = (T)this.b;
        if (value == m.a) {
            synchronized (this) {
                value = (T)this.b;
                if (value == m.a) {
                    value = this.c.a();
                    this.b = value;
                    this.c = null;
                }
            }
        }
        return value;
    }
    
    static {
        a = new Object();
    }
}
