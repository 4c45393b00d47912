/* Stand-in for Firebase's obfuscated Dependency: a type a component needs, whether it must be there and whether it
   is asked for directly (else through a provider). */
package com.google.firebase.components;

public class f {
    private final Class<?> type;
    private final boolean required;
    private final boolean direct;

    f(Class<?> type, boolean required, boolean direct) {
        this.type = type;
        this.required = required;
        this.direct = direct;
    }

    public Class<?> a() {
        return type;
    }

    public boolean b() {
        return required;
    }

    public boolean c() {
        return direct;
    }
}
