// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services (a host app that
// cannot be had here). Connecting always succeeds: onConnected is called on the main thread. Location
// requests made through the client end when it disconnects. Only what the project calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> onDisconnect = new ArrayList<Runnable>();
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the connection was made
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        List<Runnable> ends = new ArrayList<Runnable>(onDisconnect);
        onDisconnect.clear();
        for (Runnable end : ends) {
            end.run();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** The context the client was built with (the stand-in location APIs reach the device through it). */
    public Context getContext() {
        return context;
    }

    /** Registers work to undo when the client disconnects (used by the location stand-ins). */
    public void addOnDisconnect(Runnable end) {
        onDisconnect.add(end);
    }

    public void removeOnDisconnect(Runnable end) {
        onDisconnect.remove(end);
    }
}
