/* Stand-in for Firebase's obfuscated ComponentFactory: builds a component's instance from what it may ask for. */
package com.google.firebase.components;

public interface d<T> {
    T a(b container);
}
