package com.mad.ad;

public interface AdInterstitialView$AdInterstitialListener {

    public void onGetResponse(AdResponseStatus status);

    public void onReady();

}
