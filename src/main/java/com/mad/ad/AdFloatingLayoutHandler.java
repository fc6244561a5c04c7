/*
 * Carries out AdFloatingLayout's banner work on the looper thread where the layout was created,
 * reading and replacing the layout's package-private fields directly.
 */
package com.mad.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class AdFloatingLayoutHandler extends Handler {

    private AdFloatingLayout adFloatingLayout;

    AdFloatingLayoutHandler(AdFloatingLayout adFloatingLayout) {
        this.adFloatingLayout = adFloatingLayout;
    }

    @Override
    public final void handleMessage(Message message) {
        // 1: show banners for the passed request, 2: recreate the banner view
        if (message.what == 1) {
            // If the message has no "request" entry, null is passed on to showBanners.
            AdRequest request = (AdRequest) message.getData().getSerializable("request");

            AdStaticView adStaticView = this.adFloatingLayout.getStaticView();
            if (adStaticView != null) {
                adStaticView.showBanners(request);
            }
        }
        if (message.what == 2) {
            Context context = this.adFloatingLayout.getContext();
            Bundle data = message.getData();

            String url = data.getString("url");
            // Without a "url" entry, the view is built from dimension and space id only, ignoring
            // test mode and autoload. With a URL it uses "standard" where createContentView passes
            // an empty string.
            if (url == null) {
                this.adFloatingLayout.contentView = new AdStaticView(context, this.adFloatingLayout.dimension, this.adFloatingLayout.spaceId);
            } else {
                this.adFloatingLayout.contentView = new AdStaticView(context, this.adFloatingLayout.dimension, this.adFloatingLayout.spaceId, "standard", url, true);
            }
            // Same order as reinitializeBanner: callbacks first, then id 1000001 for the
            // close-button anchor, then attach, which also requests banners.
            this.adFloatingLayout.initCallbacks();
            this.adFloatingLayout.contentView.setId(1000001);
            this.adFloatingLayout.attachContentView();
        }
    }
}
