// Stand-in for com.google.android.gms.common.api.ResultCallback of Google Play services (a host app
// that cannot be had here).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
