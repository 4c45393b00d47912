/* Stand-in for Google Play services' OnCompleteListener. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    /** Called on the main thread once the task is complete. */
    void onComplete(Task<TResult> task);
}
