/* Stand-in for Google Play services' OnSuccessListener. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    /** Called on the main thread with the task's result. */
    void onSuccess(TResult result);
}
