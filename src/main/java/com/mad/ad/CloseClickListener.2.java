package com.mad.ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private ImageActivity activity;

    CloseClickListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
