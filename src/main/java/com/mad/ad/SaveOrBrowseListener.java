/*
 * Click handler for the image activity's ok button: with write-storage permission it starts the
 * save dialog, otherwise it opens the image URL as a view intent.
 */
package com.mad.ad;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

final class SaveOrBrowseListener implements View.OnClickListener {
    
    private ImageActivity activity;
    
    SaveOrBrowseListener(ImageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            activity.saveImage();
        } else {
            Intent iViewPage = new Intent();
            iViewPage.setAction(Intent.ACTION_VIEW);
        
            // Uses the URL onStart read, typed text/html; with no matching app startActivity
            // throws ActivityNotFoundException.
            iViewPage.setDataAndType(Uri.parse(activity.url),  "text/html");
            activity.startActivity(iViewPage);
        }
    }
}
