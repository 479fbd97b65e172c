// Stand-in for com.google.android.gms.common.api.Api of Google Play services (a host app that cannot be
// had here): the name of an API a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
