/*
 * Stand-in for Google Play services' GoogleApiClient: the local player's connection, built with
 * the APIs and scopes it asks for; connecting always succeeds, nothing leaves the device.
 */
package com.google.android.gms.common.api;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

    /** APIs and scopes the client was built with. */
    private final Set<String> mApis;
    private boolean mConnected;

    private GoogleApiClient(Set<String> apis) {
        mApis = apis;
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean hasConnectedApi(String api) {
        return mConnected && mApis.contains(api);
    }

    public static final class Builder {
        private final Set<String> mApis = new HashSet<String>();

        public Builder addApi(String api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            mApis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashSet<String>(mApis));
        }
    }
}
