/*
 * Wraps whichever image view ImageActivity created so the load task can hand over a bitmap without
 * knowing its type. createHelper picks LegacyCompatHelper for Gingerbread and below,
 * ModernCompatHelper for later releases.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import unnamed.CompatHelper;
import unnamed.LegacyCompatHelper;
import unnamed.ModernCompatHelper;

public class ViewTarget {

    Object target;
    private ImageActivity activity;

    private ViewTarget() {
    }

    public static CompatHelper createHelper(Context ctx) {
        CompatHelper helper;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            helper = LegacyCompatHelper.create(ctx);
        } else {
            helper = ModernCompatHelper.create(ctx);
        }
        return helper;
    }
    
    public ViewTarget(ImageActivity activity, Object target) {
        this.target = target;
    }
    
    /**
     * A ZoomableImageView gets setBitmap; any other target is cast to ImageView, so other types
     * throw ClassCastException.
     */
    public final void setBitmap(Bitmap bitmap) {
        if (target instanceof ZoomableImageView) {
            ((ZoomableImageView)target).setBitmap(bitmap);
        } else {
            ((ImageView)target).setImageBitmap(bitmap);
        }
    }
}
