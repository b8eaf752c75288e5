/*
 * Blurs a drawable resource in the background and shows the result. setResourceId only stores the
 * id. Each layout pass with a non-zero id cancels any running task and starts a new
 * CCImageBlurTask, which decodes the resource sized for the view, blurs a copy with RenderScript
 * and hands it back on the main thread. The task holds the view weakly, and detaching from the
 * window cancels it.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelredor.tripigator.utility.CCUtility;

import java.lang.ref.WeakReference;

/**
 * ImageView that shows a RenderScript-blurred copy of the given drawable resource.
 */
public class CCBlurImageView extends ImageView {

    /**
     * Static nested class holding a weak reference, so a pending blur does not keep the view alive
     * after it leaves the screen.
     */
    private static class CCImageBlurTask extends AsyncTask<Object, Void, Bitmap> {

        private WeakReference<CCBlurImageView> viewWeakReference = null;

        public CCImageBlurTask(CCBlurImageView imageView) {
            viewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap overlay = null;
            try {
                // params[0] must be the boxed resource id passed in by callImageBlurTask.
                int resource_id = (int) (Integer) params[0];
                Bitmap bitmap = CCUtility.decodeSampledBitmapFromResource(resource_id, viewWeakReference.get());
                // The blur writes into this mutable ARGB_8888 copy. If a later step throws, the
                // unblurred copy is still returned; a failure before this line returns null.
                overlay = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                final RenderScript rs = RenderScript.create(viewWeakReference.get().getContext());
                final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                        Element.RGBA_8888(rs));

                final Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
                final Allocation tmpOut = Allocation.createFromBitmap(rs, overlay);

                theIntrinsic.setRadius(20.0f);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);

                tmpOut.copyTo(overlay);
                bitmap.recycle();
                rs.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
                callCleanTask();
            }
            return overlay;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (viewWeakReference != null
                        && viewWeakReference.get() != null) {
                    viewWeakReference.get().setBlurImageBitmap(bitmap);
                }
            } finally {
                // Runs even if setting the bitmap throws, so the view's task reference is cleared
                // once the result has been handled.
                callCleanTask();
            }
        }

        private void callCleanTask() {
            if (viewWeakReference != null
                    && viewWeakReference.get() != null) {
                viewWeakReference.get().cleanImageBlurTask();
            }
        }
    };

    private CCImageBlurTask imageBlurTask = null;
    private int resourceId = 0;

    public CCBlurImageView(Context context) {
        super(context);
    }

    public CCBlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCBlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A cancelled AsyncTask never reaches onPostExecute, so only the newest task can set the
     * image.
     */
    private void callImageBlurTask() {
        if (imageBlurTask != null) {
            imageBlurTask.cancel(true);
            imageBlurTask = null;
        }
        imageBlurTask = new CCImageBlurTask(this);
        imageBlurTask.execute(Integer.valueOf(resourceId));
    }

    private void setBlurImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    /**
     * Loading waits for the next layout pass; setting the id alone does not start a blur.
     */
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    private void cleanImageBlurTask() {
        if (imageBlurTask != null) {
            imageBlurTask.cancel(true);
            imageBlurTask = null;
        }
    }

    /**
     * An id of 0, the default, means no resource has been set, so nothing is loaded.
     */
    private void loadImageIfNecessary() {
        if (resourceId != 0) {
            callImageBlurTask();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanImageBlurTask();
    }
}
