// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient). There
// is no Play services process to bind: connect() connects at once and tells the connection callbacks
// on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The built client never connects by itself: enableAutoManage, addApi and the failure listener are
 * ignored, so onConnectionFailed is never called, unlike Play services, which connects an
 * auto-managed client with its activity and reports failures to that listener.
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public abstract Context getContext();

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void stopAutoManage(FragmentActivity activity);

    public abstract void registerConnectionCallbacks(ConnectionCallbacks callbacks);

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new Client(context, callbacks);
        }
    }

    private static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean connected;

        Client(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void connect() {
            if (!connected) {
                // isConnected turns true at once, before any onConnected runs; in Play services
                // connect returns first and isConnected stays false until the connection
                // completes.
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    tellConnected(c);
                }
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            if (connected) {
                tellConnected(c);
            }
        }

        private void tellConnected(final ConnectionCallbacks c) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        c.onConnected(null);
                    }
                }
            });
        }
    }
}
