/*
 * Rebuilds a circular clip path from the current size on each draw and lets NetworkImageView draw
 * inside it, so any image, remote or local, appears round.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn as a circle: the image is clipped to the largest circle centred in the
 * view. Used for user profile pictures.
 */
public class CCRoundImageView extends NetworkImageView {

    private final Path clipPath = new Path();

    public CCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a decoded local picture (e.g. a manual login's avatar) instead of a URL. It becomes the
     * default image and the URL is cleared, so the next layout pass keeps it instead of blanking it.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        setDefaultImageBitmap(bitmap);
        setImageUrl(null, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side: a 200x100 view gets a circle of radius 50 centred
        // at (100, 50).
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore confine the clip to the image drawing done by super.onDraw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
