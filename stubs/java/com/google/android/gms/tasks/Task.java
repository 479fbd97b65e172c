// Stand-in for com.google.android.gms.tasks.Task of Google Play services (a host app that cannot be had
// here): a task that has already succeeded; its listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }
}
