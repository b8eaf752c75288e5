package com.pelredor.tripigator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;

/**
 * Overridden NetworkImageView for Blur Image option.
 */
public class CCNetworkBlurImageView extends NetworkImageView {

    private CCImageBlurTask imageBlurTask = null;

    /**
     * Instantiates a new custom image view.
     *
     * @param context the context
     */
    public CCNetworkBlurImageView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new custom image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CCNetworkBlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new custom image view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public CCNetworkBlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Non-null bitmaps are shown only after they have been blurred asynchronously. Null is passed
     * straight through, which clears the image at once.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {

        if (bm != null) {
            callImageBlurTask(bm);
        } else {
            super.setImageBitmap(bm);
        }
    }

    /**
     * Shows a local bitmap, blurred like a loaded one. It becomes the default image and the URL is
     * cleared, so each layout pass shows it again instead of blanking the view.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        setDefaultImageBitmap(bitmap);
        setImageUrl(null, null);
    }

    /**
     * Any earlier blur is cancelled so that an older, slower result cannot overwrite a newer
     * image.
     */
    private void callImageBlurTask(Bitmap bitmap) {
        if (imageBlurTask != null) {
            imageBlurTask.cancel(true);
            imageBlurTask = null;
        }

        imageBlurTask = new CCImageBlurTask(this);
        imageBlurTask.execute(bitmap);
    }

    /**
     * Set image bitmap from {@link CCImageBlurTask}.
     *
     * @param bitmap the bitmap
     */
    private void setBlurImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    /**
     * Clean the object.
     */
    private void cleanImageBlurTask() {
        if (imageBlurTask != null) {
            imageBlurTask.cancel(true);
            imageBlurTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanImageBlurTask();
    }

    /**
     * Async Task: Image Blur operation.
     */
    private static class CCImageBlurTask extends AsyncTask<Object, Void, Bitmap> {

        /**
         * The view weak reference.
         */
        private WeakReference<CCNetworkBlurImageView> viewWeakReference = null;

        /**
         * Instantiates a new image blur task.
         *
         * @param imageView the image view
         */
        public CCImageBlurTask(CCNetworkBlurImageView imageView) {
            viewWeakReference = new WeakReference<CCNetworkBlurImageView>(imageView);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        protected Bitmap doInBackground(Object... params) {
            Bitmap overlay = null;

            try {
                // The input is copied first so that the caller's bitmap is never altered, and
                // ARGB_8888 matches the RGBA_8888 element used by the blur.
                Bitmap bitmap = (Bitmap) params[0];
                bitmap = bitmap.copy(Config.ARGB_8888, true);

                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // scale to the view width, keeping the aspect ratio
                int width = viewWeakReference.get().getWidth();
                // Scales to the view width and keeps the aspect ratio: a 1000x500 source in a 400
                // px view becomes 400x200. A width of 0, as happens before layout, makes
                // createScaledBitmap throw, and that is caught below.
                int height = (int) Math.floor(h * ((double) width / w));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // A separate output bitmap is needed because the blur reads from one allocation
                // and writes to another.
                overlay = bitmap.copy(Config.ARGB_8888, true);

                RenderScript rs = RenderScript.create(viewWeakReference.get().getContext());

                // Create an Intrinsic Blur Script using the Renderscript
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                        Element.RGBA_8888(rs));

                // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
                Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
                Allocation tmpOut = Allocation.createFromBitmap(rs, overlay);

                // Set the radius of the Blur
                theIntrinsic.setRadius(20);

                // Perform the Renderscript
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);

                // Copy the final bitmap created by the out Allocation to the outBitmap
                tmpOut.copyTo(overlay);

                rs.destroy();

            } catch (Exception e) {
                e.printStackTrace();

                // On failure the task cancels only itself, so onPostExecute does not run and the
                // view keeps its image. The view's task field is left to the UI thread, which may
                // already hold a newer task there.
                cancel(false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                cancel(false);
            }

            return overlay;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            try {
                if (viewWeakReference != null && viewWeakReference.get() != null) {
                    viewWeakReference.get().setBlurImageBitmap(bitmap);
                }
            } finally {
                // Clears the view's task reference once the result has been delivered, so a later
                // image starts cleanly.
                callCleanTask();
            }
        }

        /**
         * Call clean task.
         */
        private void callCleanTask() {
            if (viewWeakReference != null && viewWeakReference.get() != null) {
                viewWeakReference.get().cleanImageBlurTask();
            }
        }
    }
}
