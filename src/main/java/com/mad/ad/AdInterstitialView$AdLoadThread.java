package com.mad.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import unnamed.AdFetchTask;
import unnamed.AdResponse;

final class AdInterstitialView$AdLoadThread extends Thread {
    private Handler handler;
    private AdFetchTask loader;

    public AdInterstitialView$AdLoadThread(Handler handler, AdFetchTask loader) {
        this.handler = handler;
        this.loader = loader;
    }

    public final void run() {
        AdResponse response = this.loader.fetch();
        if (response != null && response.getBody() != null && !response.getBody().isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", response);
            Message message = new Message();
            message.setData(bundle);
            message.what = 1000;
            this.handler.sendMessage(message);
        } else {
            this.handler.sendEmptyMessage(1001);
        }
    }
}
