package com.mad.ad;

import android.os.AsyncTask;
import android.util.Log;

final class AdMobMadAdapter$2 extends AsyncTask {
    private AdMobMadAdapter adapter;

    AdMobMadAdapter$2(AdMobMadAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    protected final Object doInBackground(Object[] args) {
        return this.runPreparation();
    }

    protected final void onPostExecute(Object result) {
        this.notifyResult();
    }

    private Void runPreparation() {
        Thread.currentThread().setName("AdMob AsyncTask");

        Log.i("AdMobMadAdapter", "This is first time for MADNET at this container, we must prepare...");
        this.adapter.parentAdapter.firstLoad = false;
        if (this.adapter.parentAdapter != null && this.adapter.parentAdapter.bannerView != null) {
            this.adapter.parentAdapter.bannerView.showBanners(this.adapter.parentAdapter.request);
            if (this.adapter.parentAdapter != null && this.adapter.parentAdapter.bannerView != null) {
                // Waits up to 5 seconds for onShowableChanged or dismiss to report back
                synchronized(this.adapter.parentAdapter) {
                    try {
                        Log.i("AdMobMadAdapter", "Rotation launched");
                        this.adapter.parentAdapter.wait(5000L);
                        Log.i("AdMobMadAdapter", "Loading complete, see result below");
                    } catch (InterruptedException ignored) {
                    }
                }
            } else {
                Log.w("AdMobMadAdapter", "Mediator was destroyed - stop all actions");
            }
        } else {
            Log.w("AdMobMadAdapter", "Mediator was destroyed - stop all actions");
        }

        return null;
    }

    private void notifyResult() {
        this.adapter.notifyListener();
    }
}
