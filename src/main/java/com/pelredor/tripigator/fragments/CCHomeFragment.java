/*
 * Shows the home screen and forwards its buttons to CCHomeActivity: drawer toggle, recent
 * activity, notifications, My Trips, Plan Trip and Explore. A global-layout listener records the
 * option container's height and, on a later layout pass, starts a worker thread that decodes and
 * blurs the background image to that height. The blurred bitmap is posted through mainHandler to
 * handleMessage, which sets it on the main thread. onResume unlocks the drawer and shows My Trips
 * only for a user with trips, and onPause locks the drawer again.
 */
package com.pelredor.tripigator.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCNotificationsIconView;
import com.pelredor.tripigator.view.CCNotificationsIconViewSmall;

public class CCHomeFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, Handler.Callback, View.OnClickListener {
	/**
	 * Message code that marks a blurred background bitmap.
	 */
	private final int IMAGE_BLUR_TASK = 1;
	/**
	 * Zero means the option container has not been measured yet.
	 */
	private int containerHeight = 0;
	private View viewOptionContainer = null;
	private ImageView imageViewBlurBackground = null;
	private CCNotificationsIconViewSmall nvPendingNotificationsCount = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so handleMessage runs there and can touch views.
		mainHandler = new Handler(this);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root view's layout parameters from the XML are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_cc_home, null);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Home");
		return view;
	};
	
	/**
	 * Use this method to initialize UI.
	 * @param view
	 */
	private void initUI(View view){
		viewOptionContainer = view.findViewById(R.id.ll_home_option_container);
		imageViewBlurBackground = (ImageView)view.findViewById(R.id.imageView_home_fragment_blur_background);
		// Stays registered until onGlobalLayout removes it after starting the blur.
		viewOptionContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		view.findViewById(R.id.rl_home_my_trips).setOnClickListener(this);
		view.findViewById(R.id.rl_home_explore).setOnClickListener(this);
		view.findViewById(R.id.rl_home_plan_trip).setOnClickListener(this);
		view.findViewById(R.id.imageButton_menu).setOnClickListener(this);
		view.findViewById(R.id.imageButton_home_notification).setOnClickListener(this);
		view.findViewById(R.id.imageButton_home_recent_activity).setOnClickListener(this);
		view.findViewById(R.id.imageView_tripigator).setOnClickListener(this);
		view.findViewById(R.id.rl_home_fragment_drawer).setOnClickListener(this);
		nvPendingNotificationsCount = (CCNotificationsIconViewSmall)view.findViewById(R.id.nvPendingNotificationsCount);
		nvPendingNotificationsCount.setVisibility(View.GONE);
		view.findViewById(R.id.btNotify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CCHomeActivity)getActivity()).send_Notification();
			}
		});
		setNotificationBadgeCount();
	}
	
	/**
	 * Use this method to set Blur image as background.
	 */
	private void setBlurImage(){
		// Starts a new thread on each call; onGlobalLayout calls it once and then unregisters
		// itself.
		new Thread(workerBlurTask).start();
	}
	
	private Runnable workerBlurTask = new Runnable() {
		
		@Override
		public void run() {
			try{
				// The image is decoded first and then blurred using containerHeight. Once the
				// fragment is detached, getActivity() returns null and the resulting exception is
				// caught below.
				Bitmap bitmap = CCUtility.decodeSampledBitmapFromResource(R.drawable.bg_sign_up, imageViewBlurBackground);
				bitmap = CCUtility.getBlurImageBitmap(containerHeight, bitmap, imageViewBlurBackground, getActivity().getApplicationContext());
				Message message = new Message();
				message.what = IMAGE_BLUR_TASK;
				message.obj = bitmap;
				// Hands the bitmap to the main thread through mainHandler, because views may only
				// be changed there.
				mainHandler.sendMessage(message);
			}
			catch(Exception e){
				e.printStackTrace();
				CCUtility.CCDisplayLogError("Something went wrong in workerBlurTask, CCHomeFragment");
			}
			catch(OutOfMemoryError err){
				err.printStackTrace();
				CCUtility.CCDisplayLogError("Something went wrong in workerBlurTask, CCHomeFragment");
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		
		// The first pass with a non-zero height only records it, and the next pass starts the
		// blur. While the height reads 0, nothing happens, and a later layout records it.
		if(containerHeight == 0){
			containerHeight = viewOptionContainer.getHeight();
		}
		else{
			setBlurImage();
			// call the below method only once
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				viewOptionContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			else
				viewOptionContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_home_fragment_drawer:
			case R.id.imageButton_menu:
			case R.id.imageView_tripigator:
				((CCHomeActivity)getActivity()).toggleDrawerLayout();
				break;
			case R.id.imageButton_home_recent_activity:
				((CCHomeActivity)getActivity()).launchRecentActivity();
				break;
			case R.id.imageButton_home_notification:
				// Notifications and My Trips open only after the activity's login check passes.
				if(((CCHomeActivity)getActivity()).checkIfuserLogedIn())
					((CCHomeActivity)getActivity()).addNotificationFragment();
				break;
			case R.id.rl_home_my_trips:
				if(((CCHomeActivity)getActivity()).checkIfuserLogedIn()){
					CCUtility.sendGA(getActivity(), "Home", "My_Trips", "mytrip_selected", null, null);
					((CCHomeActivity)getActivity()).addMyTripFragment();
				}
				break;
			case R.id.rl_home_plan_trip:
				((CCHomeActivity)getActivity()).addPlanTripFragment();
				break;
			case R.id.rl_home_explore:
				((CCHomeActivity)getActivity()).addExploreFragment(false);
				break;
		}
	}
	
	/*(non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only when a blur bitmap was received and applied.
		boolean status = false;
		if((msg.what == IMAGE_BLUR_TASK)){
			if(msg.obj instanceof Bitmap){
				imageViewBlurBackground.setImageBitmap((Bitmap)msg.obj);
				status = true;
			}
		}
		return status;
	}
	
	private Handler mainHandler = null;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued blur results so none reach the image view after the fragment is destroyed.
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		((CCHomeActivity)getActivity()).lockDrawer(false);
		checkTripCount();
	}
	
	private void checkTripCount(){
		try{
			// A missing user or a trip count of zero or less hides My Trips; the trip badge is set
			// only when a user exists. If getView() returns null, the catch absorbs the error.
			CCUser user		= ((CCHomeActivity)getActivity()).getCcUser();
			if(user == null){
				getView().findViewById(R.id.rl_home_my_trips).setVisibility(View.GONE);
			} else if(user.getTripCounts() <=0) {
				getView().findViewById(R.id.rl_home_my_trips).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.rl_home_my_trips).setVisibility(View.VISIBLE);
			}

			if(user != null)
				((CCNotificationsIconView)getView().findViewById(R.id.notifications_view_my_trip)).setNotificationCount(user.getTripCounts());
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity)getActivity()).lockDrawer(true);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Use this method to set notification count.
	 */
	public void setNotificationBadgeCount(){
		// Public so the activity can refresh the badge; postInvalidate requests a redraw and can
		// be called from any thread.
		int count = CCUtility.getPendingNotificationsCount(getActivity().getApplicationContext());
		if(count > 0){
			nvPendingNotificationsCount.setNotificationCount(count);
			nvPendingNotificationsCount.setVisibility(View.VISIBLE);
		}
		else
			nvPendingNotificationsCount.setVisibility(View.GONE);
		nvPendingNotificationsCount.postInvalidate();
	}
}
