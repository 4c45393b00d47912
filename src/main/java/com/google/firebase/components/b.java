/*
 * A lookup contract: one method fetches an instance of a class, the other fetches an agb handle
 * for it.
 */
package com.google.firebase.components;

import unnamed.agb;

public interface b {
    <T> T a(Class<T> cls);

    <T> agb<T> b(Class<T> cls);
}
