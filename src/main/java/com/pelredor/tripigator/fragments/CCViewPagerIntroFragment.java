/*
 * Shows one page of the intro pager: a background image, a main text and a sub text. initialize
 * stores these with the page position in the fragment arguments, and onCreateView reads them back,
 * falling back to a default image and null texts. Page 0 sets its image directly, hides the main
 * text and uses a large sub text. Other pages decode their image in a BitmapDecodeTask that holds
 * the fragment only weakly and calls setBitmap, which fades the image in.
 */
package com.pelredor.tripigator.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.pelredor.tripigator.view.CCCustomTextView;
import com.pelredor.tripigator.view.CCScaledImageView;

import java.lang.ref.WeakReference;

public class CCViewPagerIntroFragment extends Fragment {
	private View rootView = null;
	private int position = 0;
	private CCScaledImageView scaledImageView = null;
	private BitmapDecodeTask bitmapDecodeTask = null;
	
	/**
	 * Use this method to initialize CCViewPagerIntroFragment.
	 */
	public static CCViewPagerIntroFragment initialize(int backgroundImageResourceId, String mainText, String subText, int position){
		// Values are passed as arguments so they survive fragment recreation; the keys must match
		// the ones read in onCreateView.
		CCViewPagerIntroFragment pagerIntroFragment = new CCViewPagerIntroFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("BACKGROUND_IMAGE", backgroundImageResourceId);
		arguments.putString("SUB_TEXT", subText);
		arguments.putString("MAIN_TEXT", mainText);
		arguments.putInt("PAGE_POSITION", position);
		pagerIntroFragment.setArguments(arguments);
		return pagerIntroFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_pager_intro, null);
		Bundle arguments = getArguments();
		// Used when no background argument was given.
		int backgroundImage = R.drawable.bg_sign_up;
		String mainText = null;
		String subText = null;
		if(arguments != null && arguments.containsKey("BACKGROUND_IMAGE"))
			backgroundImage = arguments.getInt("BACKGROUND_IMAGE");
		if(arguments != null && arguments.containsKey("MAIN_TEXT"))
			mainText = arguments.getString("MAIN_TEXT");
		
		if(arguments != null && arguments.containsKey("SUB_TEXT"))
			subText = arguments.getString("SUB_TEXT");
		
		if(arguments != null && arguments.containsKey("PAGE_POSITION"))
			position = arguments.getInt("PAGE_POSITION");
		
		setUI(backgroundImage, mainText, subText);
		return rootView;
	}
	
	/**
	 * Use this method to set UI.
	 */
	private void setUI(int backgoundImage, String mainText, String subText){
		scaledImageView = (CCScaledImageView)rootView.findViewById(R.id.imageView_view_pager_intro);
		// Page 0 loads its image synchronously so the first page shows at once; other pages decode
		// off the main thread.
		if(position == 0)
			scaledImageView.setImageResource(backgoundImage);
		else
			callBitmapTask(backgoundImage, scaledImageView);
		CCCustomTextView tvMainText = (CCCustomTextView)rootView.findViewById(R.id.tv_view_pager_intro_main_text);
		if(position == 0)
			tvMainText.setVisibility(View.INVISIBLE);
		else
			tvMainText.setVisibility(View.VISIBLE);
		tvMainText.setText(mainText);
		CCCustomTextView tvSubText = (CCCustomTextView)rootView.findViewById(R.id.tv_view_pager_intro_sub_text);
		if(position == 0)
			tvSubText.setTextAppearance(getActivity().getApplicationContext(), android.R.style.TextAppearance_DeviceDefault_Large);
		else
			tvSubText.setTextAppearance(getActivity().getApplicationContext(), android.R.style.TextAppearance_DeviceDefault_Small);
		tvSubText.setFontType(2);
		tvSubText.setText(subText);
		tvSubText.setTextColor(Color.WHITE);
	}
	
	/**
	 * Use this method to start BitmapDecode task.
	 */
	private void callBitmapTask(int backgoundImage, CCScaledImageView scaledImageView){
		// Cancelling the previous task with cancel(true) stops its onPostExecute from running, so
		// only the newest decode sets the image.
		if(bitmapDecodeTask != null)
			bitmapDecodeTask.cancel(true);
		bitmapDecodeTask = null;
		bitmapDecodeTask = new BitmapDecodeTask(this);
		bitmapDecodeTask.execute(backgoundImage, scaledImageView);
	}
	
	/**
	 * Use this method to set background bitmap.
	 */
	public void setBitmap(Bitmap bitmap){
		scaledImageView.setImageBitmap(bitmap, CCUtility.getImageWidth(scaledImageView), CCUtility.getImageHeight(scaledImageView), true);
		// If the fragment is detached, the bitmap is still set but without the fade-in.
		if(getActivity() != null){
			Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
			scaledImageView.startAnimation(fadeInAnimation);
		}
	}
	
	/**
	 * A static nested class holds no implicit reference to the fragment, and the weak reference
	 * lets the fragment be collected while a decode runs.
	 */
	private static class BitmapDecodeTask extends AsyncTask<Object, Void, Bitmap>{
		private WeakReference<CCViewPagerIntroFragment> weakReference = null;
		
		public BitmapDecodeTask(CCViewPagerIntroFragment pagerIntroFragment){
			weakReference = new WeakReference<CCViewPagerIntroFragment>(pagerIntroFragment);
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			// Parameters arrive in the order callBitmapTask passes them: the resource id first,
			// then the target view.
			Integer backgroundImageResourceId = (Integer)params[0];
			CCScaledImageView scaledImageView = (CCScaledImageView)params[1];
			bitmap = CCUtility.decodeSampledBitmapFromResource(backgroundImageResourceId, scaledImageView);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The bitmap is skipped when the fragment has been collected or the decode returned
			// null.
			if(weakReference != null && weakReference.get() != null && result != null)
				weakReference.get().setBitmap(result);
		}
		
	}
}
