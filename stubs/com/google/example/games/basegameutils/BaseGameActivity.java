/*
 * Stand-in for the Play games sample's BaseGameActivity: a FragmentActivity owning a GameHelper
 * that is set up in onCreate and tells the activity the outcome of a sign-in.
 */
package com.google.example.games.basegameutils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends FragmentActivity implements GameHelper.GameHelperListener {

    public static final int CLIENT_GAMES = GameHelper.CLIENT_GAMES;

    protected GameHelper mHelper;
    protected int mRequestedClients = CLIENT_GAMES;

    /** Takes effect only before the helper is first made by getGameHelper or onCreate. */
    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(mRequestedClients);
        }
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper().setup(this);
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }
}
