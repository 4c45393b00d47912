/* Stand-in for an obfuscated Play services ads type: the receiver ll hands each zzae value on to. */
package com.google.android.gms.internal.ads;

interface nu {
    void a(zzae data);
}
