package com.mad.ad;

import com.mad.ad.simple.BannerLayout;

final class AdMobMadAdapter$1 implements BannerLayout.AdListener {
    private AdMobMadAdapter adapter;

    AdMobMadAdapter$1(AdMobMadAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onReady() {
        if (this.adapter.listener != null) {
            this.adapter.listener.onReady();
        }

    }

    public final void onResize() {
        if (this.adapter.listener != null) {
            this.adapter.listener.onResize();
        }

    }

    public final void onExpand() {
        if (this.adapter.listener != null) {
            this.adapter.listener.onExpand();
        }

    }

    public final void onResizeClose() {
        if (this.adapter.listener != null) {
            this.adapter.listener.onResizeClose();
        }

    }

    public final void onExpandClose() {
        if (this.adapter.listener != null) {
            this.adapter.listener.onExpandClose();
        }

    }

    public final void onClick() {
        if (this.adapter.listener != null) {
            this.adapter.listener.onClick();
        }

        if (this.adapter.bannerListener != null) {
            this.adapter.bannerListener.onClick();
        }

    }

    public final void onGetResponse(AdResponseStatus status) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onGetResponse(status);
        }

    }
}
