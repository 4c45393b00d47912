/* Stand-in for Firebase's obfuscated ComponentRegistrar: a source of components. */
package com.google.firebase.components;

import java.util.List;

public interface e {
    List<a<?>> getComponents();
}
