// Stand-in for Google Play services' client, which Google sign-in (see
// com.google.android.gms.auth.api.Auth) is reached through; nothing here connects anywhere.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void disconnect() {
    }
}
