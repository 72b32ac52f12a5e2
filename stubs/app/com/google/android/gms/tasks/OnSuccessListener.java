// Stand-in for the OnSuccessListener of Google Play services (tasks), which Maven Central does not
// serve: called with a Task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
