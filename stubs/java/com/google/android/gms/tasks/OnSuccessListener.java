// Stand-in for com.google.android.gms.tasks.OnSuccessListener of Google Play services (a host app that
// cannot be had here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
