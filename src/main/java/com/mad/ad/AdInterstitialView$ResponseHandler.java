package com.mad.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import unnamed.AdResponse;

final class AdInterstitialView$ResponseHandler extends Handler {
    private AdResponse bannerData;
    private AdInterstitialView owner;
    private WeakReference contextRef;
    Boolean useInternalBrowser = true;
    AdInterstitialView$AdInterstitialListener listener;
    private String spaceId;

    protected AdInterstitialView$ResponseHandler(AdInterstitialView owner, Context context, String spaceId, AdInterstitialView$AdInterstitialListener listener) {
        super();
        this.owner = owner;
        this.spaceId = spaceId;
        this.contextRef = new WeakReference(context);
        this.listener = listener;
    }

    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        switch (message.what) {
            case 1000:
                if (bundle != null) {
                    this.bannerData = (AdResponse) bundle.get("data");
                    if (this.listener != null) {
                        AdResponseStatus status = AdResponseStatus.RESPONSE_OK;
                        this.listener.onGetResponse(status);
                        this.listener.onReady();
                    } else {
                        // Without a listener the interstitial is shown right away
                        this.launchActivity();
                    }
                }

                return;
            case 1001:
                if (this.listener != null) {
                    AdResponseStatus status = AdResponseStatus.RESPONSE_ERROR;
                    this.listener.onGetResponse(status);
                }
            default:
        }
    }

    final void launchActivity() {
        if (this.bannerData != null && this.contextRef.get() != null) {
            Intent intent = new Intent((Context) this.contextRef.get(), InterstitialActivity.class);
            intent.putExtra("banner_to_load", this.bannerData);
            intent.putExtra("space_id", this.spaceId);
            intent.putExtra("browser", this.useInternalBrowser);
            intent.putExtra("delay", this.owner.closeButtonDelay);
            ((Context) this.contextRef.get()).startActivity(intent);
        }

    }

    private void setListener(AdInterstitialView$AdInterstitialListener listener) {
        this.listener = listener;
    }

    void clearListener() {
        if (this.listener != null) {
            this.listener = null;
        }

    }
}
