/* Stand-in for Google Play services' OnSuccessListener (obfuscated e). */
package com.google.android.gms.tasks;

public interface e<TResult> {

    /** Called on the main thread with the task's result. */
    void a(TResult result);
}
