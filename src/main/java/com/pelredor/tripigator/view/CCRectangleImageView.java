/*
 * Replaces every bitmap handed to the view with a centre crop at the view's size, once the view
 * has been laid out. Bitmaps no larger than the view, and calls made before layout, pass through
 * unchanged.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView for the rectangular list and detail photos. A loaded bitmap is cropped around
 * its centre to the view's aspect ratio and scaled to the view's size, so large photos are not
 * kept at full resolution.
 */
public class CCRectangleImageView extends NetworkImageView {

    public CCRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        int w = getWidth(), h = getHeight();
        // Before layout, or when the bitmap already fits, it is shown as it is.
        if (bm == null || w <= 0 || h <= 0 || (bm.getWidth() <= w && bm.getHeight() <= h)) {
            super.setImageBitmap(bm);
            return;
        }
        // The largest part of the bitmap with the view's aspect ratio, centred.
        float scale = Math.min((float) bm.getWidth() / w, (float) bm.getHeight() / h);
        int cropW = Math.round(w * scale), cropH = Math.round(h * scale);
        Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - cropW) / 2, (bm.getHeight() - cropH) / 2, cropW, cropH);
        super.setImageBitmap(Bitmap.createScaledBitmap(cropped, w, h, true));
    }
}
