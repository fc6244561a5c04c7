/*
 * Stand-in for the Play games sample's GameHelper: builds the API client and signs the local player
 * in when the user asks (never by itself at start), telling the listener; sign-out disconnects.
 */
package com.google.example.games.basegameutils;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper {

    public static final int CLIENT_GAMES = 0x01;

    /** Told the outcome of a sign-in. */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final int mRequestedClients;
    private GoogleApiClient.Builder mGoogleApiClientBuilder;
    private GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener;
    private boolean mDebugLog;
    private String mDebugTag = "GameHelper";

    public GameHelper(int clientsToUse) {
        mRequestedClients = clientsToUse;
    }

    /** The builder of the client that setup builds; APIs added to it before setup are used. */
    public GoogleApiClient.Builder createApiClientBuilder() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder();
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
            builder.addScope(Games.SCOPE_GAMES);
        }
        mGoogleApiClientBuilder = builder;
        return builder;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        if (mGoogleApiClientBuilder == null) {
            createApiClientBuilder();
        }
        mGoogleApiClient = mGoogleApiClientBuilder.build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    public void beginUserInitiatedSignIn() {
        debugLog("signing in the local player");
        mGoogleApiClient.connect();
        mListener.onSignInSucceeded();
    }

    public void signOut() {
        debugLog("signing out");
        mGoogleApiClient.disconnect();
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(mDebugTag, "GameHelper: " + message);
        }
    }
}
