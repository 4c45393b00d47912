/* Stand-in for Google Play services' OnCompleteListener (obfuscated c). */
package com.google.android.gms.tasks;

public interface c<TResult> {

    /** Called on the main thread once the task is complete. */
    void a(f<TResult> task);
}
