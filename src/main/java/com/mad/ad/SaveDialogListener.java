/*
 * Handles Ok in the file-name dialog: writes the bitmap as a PNG into external storage, shows a
 * result dialog and asks the media scanner to index the file. The status field, set during
 * onClick, is read later by FinishOnOkListener, which finishes the image activity only on success.
 */
package com.mad.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveDialogListener implements DialogInterface.OnClickListener {
    
    /**
     * FinishOnOkListener compares status with the literal 0, so STATUS_SAVED must stay 0.
     */
    private static int STATUS_NONE = -1;
    private static int STATUS_SAVED = 0;
    private static int STATUS_PENDING = 1;
    private static int STATUS_FAILED = 2;
    
    final ImageActivity activity;
    
    private Bitmap bitmap;
    
    /**
     * Starts at STATUS_NONE and is set to saved or failed in onClick, before any result dialog's
     * Ok can be pressed.
     */
    int status;

    private EditText input;
    
    public SaveDialogListener(ImageActivity activity, EditText input, Bitmap bm) {
        this.activity = activity;
        this.status = STATUS_NONE;
        this.input = input;
        this.bitmap = bm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String fileName = input.getText().toString();
        File dir = null;
        // Froyo and later save into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            // Older releases save into a folder named after the app label directly under the
            // storage root, e.g. label L gives root/L/name.png; a Pictures folder is created
            // beside it.
            dir = Environment.getExternalStorageDirectory();
            dir.mkdir();
            new File(dir, ("Pictures" + "/")).mkdir();
            dir = new File(dir, getAppName() + "/");
            dir.mkdir();
        }
        File file = new File(dir, fileName + ".png");
        // a failed check shows the result dialog and leaves the block; the file is scanned either way
        save:
        {
            try {
                // Both the write permission and a mounted card are required; otherwise the failure
                // dialog is shown and no file is written.
                if (!canWriteStorage()) {
                    status = STATUS_FAILED;
                    showResultDialog();
                    break save;
                }
                dir.mkdirs();
                // An existing file is accepted and overwritten by the stream below.
                if (!(file.exists() || file.createNewFile())) {
                    status = STATUS_FAILED;
                    showResultDialog();
                    break save;
                }
                FileOutputStream stream = new FileOutputStream(file);
                // PNG is lossless, so compress ignores the quality 90; status becomes saved only
                // when compress returns true.
                status = bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream) ? STATUS_SAVED : STATUS_FAILED;
                stream.close();
            } catch (IOException e) {
                status = STATUS_FAILED;
            }
            String message =
                    (status == STATUS_SAVED) ? "File sucessfully stored!"
                            : "Failed to save file...";
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton("Ok", new FinishOnOkListener(this))
                    .show();
        }
        activity.sendBroadcast(
                new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                )
        );
    }
    
    /**
     * Same save steps as onClick for a given name, but early exits return instead of breaking, so
     * no media scan broadcast is sent.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void saveToFile(String fileName) {
        File dir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = Environment.getExternalStorageDirectory();
            dir.mkdir();
            new File(dir, ("Pictures" + "/")).mkdir();
            dir = new File(dir, getAppName() + "/");
            dir.mkdir();
        }
        File file = new File(dir, fileName + ".png");
        try {
            if (!canWriteStorage()) {
                status = STATUS_FAILED;
                showResultDialog();
                return;
            }
            dir.mkdirs();
            if (!(file.exists() || file.createNewFile())) {
                status = STATUS_FAILED;
                showResultDialog();
                return;
            }
            FileOutputStream stream = new FileOutputStream(file);
            status = bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream) ? STATUS_SAVED : STATUS_FAILED;
            stream.close();
        } catch (IOException e) {
            status = STATUS_FAILED;
        }
        String message =
                (status == STATUS_SAVED) ? "File sucessfully stored!"
                        : "Failed to save file...";
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Ok", new FinishOnOkListener(this))
                .show();
    }
    
    /**
     * Message depends on status; its Ok button hands control to FinishOnOkListener.
     */
    private void showResultDialog() {
        String message =
                (status == STATUS_SAVED) ? "File sucessfully stored!"
                        : "Failed to save file...";
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Ok", new FinishOnOkListener(this))
                .show();
    }
    
    /**
     * Fails both when the permission is denied and when storage is not in the MEDIA_MOUNTED state,
     * which includes read-only mounts.
     */
    private boolean canWriteStorage() {
        if (activity.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }
    
    private String getAppName() {
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(activity.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // Falls back to "(unknown)" when the package lookup fails.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }
}
