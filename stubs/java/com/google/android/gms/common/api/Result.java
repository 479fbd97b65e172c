// Stand-in for com.google.android.gms.common.api.Result of Google Play services (a host app that cannot
// be had here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
