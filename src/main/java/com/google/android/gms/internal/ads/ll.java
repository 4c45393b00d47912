/*
 * Forwards each zzae value it receives, unchanged, to the nu delegate given to the constructor.
 */
package com.google.android.gms.internal.ads;

final class ll implements bct {
    private final nu a;

    ll(nu delegate) {
        this.a = delegate;
    }

    @Override
    public final void a(zzae data) {
        this.a.a(data);
    }
}
