/*
 * Stand-in for Google Play services' AdRequest: the targeting (gender) and network extras of an ad
 * request, put together by its Builder.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    /** The ad request succeeded but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final int mGender;
    private final List<CustomEventExtras> mNetworkExtras;

    private AdRequest(Builder builder) {
        mGender = builder.mGender;
        mNetworkExtras = new ArrayList<CustomEventExtras>(builder.mNetworkExtras);
    }

    public static final class Builder {
        private int mGender;
        private final List<CustomEventExtras> mNetworkExtras = new ArrayList<CustomEventExtras>();

        public Builder setGender(int gender) {
            mGender = gender;
            return this;
        }

        public Builder addNetworkExtras(CustomEventExtras extras) {
            mNetworkExtras.add(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
