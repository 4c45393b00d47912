/* Stand-in for an obfuscated Play services ads value type that ll passes through unread. */
package com.google.android.gms.internal.ads;

class zzae {
}
