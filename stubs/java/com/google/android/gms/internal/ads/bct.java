/* Stand-in for an obfuscated Play services ads interface: a receiver of zzae values (ll implements it). */
package com.google.android.gms.internal.ads;

interface bct {
    void a(zzae data);
}
