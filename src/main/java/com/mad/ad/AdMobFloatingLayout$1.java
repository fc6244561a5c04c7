package com.mad.ad;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

final class AdMobFloatingLayout$1 implements AdListener {
    private AdMobFloatingLayout layout;

    AdMobFloatingLayout$1(AdMobFloatingLayout layout) {
        this.layout = layout;
    }

    public final void onReceiveAd(Ad ad) {
        Log.w("BaseFloatingLayout", "onReceiveAd");
        this.layout.animateOnScroll = true;
        if (this.layout.mAdCloseButton != null) {
            this.layout.mAdCloseButton.requestLayout();
            this.layout.mAdCloseButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = this.layout.getCloseButtonLayoutParams();
            this.layout.mAdCloseButton.setLayoutParams(params);
        }
    }

    public final void onFailedToReceiveAd(Ad ad, AdRequest$ErrorCode type) {
        Log.w("BaseFloatingLayout", "onFailedToReceiveAd + " + type.toString());
        if (this.layout.mAdCloseButton != null) {
            this.layout.mAdCloseButton.setVisibility(View.GONE);
        }

        this.layout.animateOnScroll = false;
    }

    public final void onPresentScreen(Ad ad) {
        Log.w("BaseFloatingLayout", "onPresentScreen");
    }

    public final void onDismissScreen(Ad ad) {
    }

    public final void onLeaveApplication(Ad ad) {
        Log.w("BaseFloatingLayout", "onLeaveApplication");
    }
}
