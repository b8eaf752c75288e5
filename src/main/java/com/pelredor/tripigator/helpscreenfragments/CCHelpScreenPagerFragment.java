/*
 * A pager page that shows one drawable, chosen by the id that initialize stores under
 * "BACKGROUND_IMAGE", decoded on a background thread. onCreateView reads that id, finds the scaled
 * image view and starts a BitmapDecodeTask. The task decodes through CCUtility and, back on the UI
 * thread, passes the bitmap to setBitmap, which shows it and fades it in. The task holds the
 * fragment only through a WeakReference, so it does not keep a discarded fragment reachable.
 */
package com.pelredor.tripigator.helpscreenfragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCScaledImageView;

import java.lang.ref.WeakReference;

public class CCHelpScreenPagerFragment extends Fragment {

    private CCScaledImageView scaledImageView = null;

    private BitmapDecodeTask bitmapDecodeTask = null;

    public CCHelpScreenPagerFragment() {

    }

    public static CCHelpScreenPagerFragment initialize(int assetId) {

        CCHelpScreenPagerFragment myFragment = new CCHelpScreenPagerFragment();

        Bundle args = new Bundle();
        // The id goes into the arguments bundle so it is still there when the framework recreates
        // the fragment.
        args.putInt("BACKGROUND_IMAGE", assetId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cc_help_pager_screen, null);

        Bundle bundle = getArguments();
        // Fallback image used when the fragment was built without arguments or without this key.
        int assetId = R.drawable.bg_sign_up;

        if (bundle != null) {
            if (bundle.containsKey("BACKGROUND_IMAGE")) {
                assetId = bundle.getInt("BACKGROUND_IMAGE");
            }
        }
        scaledImageView = (CCScaledImageView) view.findViewById(R.id.iv_help_screen_fragment);
        callBitmapTask(assetId,scaledImageView);

        return view;
    }

    /**
     * Function to provide the multithreading scheme for loading the bitmap.
     * @param resourceId
     */
    private void callBitmapTask(int resourceId,CCScaledImageView scaledImageView) {
        // Cancelling with true means the earlier task's onPostExecute is not called, so an older
        // decode cannot overwrite the image shown by the newer one.
        if (bitmapDecodeTask != null) {
            bitmapDecodeTask.cancel(true);
        }

        bitmapDecodeTask = null;
        bitmapDecodeTask = new BitmapDecodeTask(this);
        // The parameter order is fixed: the Integer id at index 0 and the view at index 1,
        // matching the casts in doInBackground.
        bitmapDecodeTask.execute(resourceId,scaledImageView);
    }

    /**
     * Shows the decoded bitmap and fades it in while the fragment is attached.
     *
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {

        scaledImageView.setImageBitmap(bitmap, CCUtility.getImageWidth(scaledImageView), CCUtility.getImageHeight(scaledImageView),true);
        // getActivity is null once the fragment is detached; the bitmap is still set, but the fade
        // is skipped because loading the animation needs a context.
        if (getActivity() != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
            scaledImageView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Background task that decodes the bitmap off the UI thread.
     */
    private static class BitmapDecodeTask extends AsyncTask<Object, Void, Bitmap> {
        private WeakReference<CCHelpScreenPagerFragment> weakReference = null;
        public BitmapDecodeTask(CCHelpScreenPagerFragment helpScreenPagerFragment) {
            weakReference = new WeakReference<>(helpScreenPagerFragment);

        }
        @Override
        protected Bitmap doInBackground(Object... params) {
            Integer assetID = (Integer) params[0];
            CCScaledImageView ccScaledImageView = (CCScaledImageView) params[1];
            Bitmap bitmap = CCUtility.decodeSampledBitmapFromResource(assetID,ccScaledImageView);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Delivers only when the fragment is still reachable and the decode returned a bitmap;
            // otherwise the result is dropped.
            if (weakReference != null && weakReference.get() != null && bitmap != null) {
                weakReference.get().setBitmap(bitmap);
            }
        }
    }


}
