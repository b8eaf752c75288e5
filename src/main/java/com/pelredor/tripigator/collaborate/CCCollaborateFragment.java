/*
 * Offers three ways to share a trip plan with others: phone contacts (handed to the home
 * activity), email and Facebook. Email and Facebook both start in verifyAndSave, which first saves
 * an unsaved plan (request 205) and then re-saves it with a trip_mode of "3" for email or "1" for
 * Facebook (request 202). onAPIResponse routes each reply by its request index. After 202, the
 * email path posts the collaborator payload built from the email dialog (request 204), while the
 * Facebook path hands share parameters to the home activity. The isFromFb and isFromEmail flags
 * and the tripID and jRoot fields carry state between these asynchronous steps, and a
 * UiLifecycleHelper must receive every lifecycle and activity-result call for the Facebook
 * dialogs.
 */
package com.pelredor.tripigator.collaborate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.TripData;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCCollaborateFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, APIObserver {

	private View rootView;
	private CCApplication application;
	private CCHomeActivity home;
	private UiLifecycleHelper uiHelper;
	/**
	 * Bundle keys used both for the share parameters built in onAPIResponse and when
	 * onFacebookShare reads them back.
	 */
	private final String NAME = "name";
	private final String DESCRIPTION = "description";
	private final String LINK = "link";
	private final String PICTURE = "picture";
	private final String CAPTION = "caption";
	private String filePath;
	private ImageView blurImage;
	/**
	 * Argument keys written by create and read back in onCreate.
	 */
	private static final String IS_MY_TRIP = "IS_MY_TRIP";
	private static final String IS_SHARED_TRIP = "IS_SHARED_TRIP";
	private static final String FILE_PATH = "FILE_PATH";
	private static final String TRIP_ID = "trip_id";
	private static final String TRIP_NAME = "TRIP_NAME";
	/**
	 * When false, a successful first save bumps the stored user's trip count.
	 */
	private boolean isMyTrip = false;
	private boolean isSharedTrip = false;
	private String tripID = null;
	private String tripName;
	/**
	 * Which share path the user picked. They are read after asynchronous server replies to choose
	 * the next step, so they must be set before verifyAndSave runs.
	 */
	private boolean isFromFb = false;
	private boolean isFromEmail = false;
	/**
	 * Counts collaborator entries added by construct; initiateServerShare refuses to send while it
	 * is zero.
	 */
	int totalAddedContents =0;
	private CCDialogEmailShare saveDialog;
	/**
	 * Kept so the Facebook session callback can open the feed dialog with the same parameters once
	 * login completes.
	 */
	private Bundle facebookParams = null;
	/**
	 * Collaborator payload built from the email dialog, held until the 202 reply arrives and is
	 * then posted with request 204.
	 */
	private JSONObject jRoot;
	/**
	 * Puts every setting into the argument bundle so it survives re-creation of the fragment and
	 * is read back in onCreate.
	 */
	public static CCCollaborateFragment create(boolean isMyTrip,boolean isSharedTrip,String tripID,String tripName,String filePath) {
		CCCollaborateFragment futureTripFragment = new CCCollaborateFragment();

		Bundle args = new Bundle();
		args.putBoolean(IS_MY_TRIP, isMyTrip);
		args.putBoolean(IS_SHARED_TRIP, isSharedTrip);
		args.putString(TRIP_ID,tripID);
		args.putString(TRIP_NAME,tripName);
		args.putString(FILE_PATH, filePath);
		futureTripFragment.setArguments(args);

		return futureTripFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created before arguments are read and is handed every later lifecycle
		// callback. No status callback is registered here; mFacebookCallback is supplied when a
		// session is opened.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
		if (getArguments() != null) {
			isMyTrip = getArguments().getBoolean(IS_MY_TRIP);
			isSharedTrip = getArguments().getBoolean(IS_SHARED_TRIP);
			tripID = getArguments().getString(TRIP_ID);
			tripName = getArguments().getString(TRIP_NAME);
			filePath = getArguments().getString(FILE_PATH);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* Inflate the layout for this fragment */
		rootView = inflater.inflate(R.layout.collaborate_main_fragment,null);
		initUI();
		CCUtility.sendGAScreen(getActivity(), "Collaborate");
		return rootView;
	}

	private void initUI() {
		home = (CCHomeActivity)getActivity();
		rootView.findViewById(R.id.bt_log_in_fb).setOnClickListener(this);
		rootView.findViewById(R.id.bPhoneContacts).setOnClickListener(this);
		rootView.findViewById(R.id.bEmailFriend).setOnClickListener(this);
		rootView.findViewById(R.id.ivClose).setOnClickListener(this);
		blurImage = (ImageView)rootView.findViewById(R.id.ivBlurImage);
		application = (CCApplication)getActivity().getApplication();

		try
		{
			// The optional image path becomes the backdrop. A decode failure, including running
			// out of memory on a large bitmap, is logged and leaves the image empty.
			if(filePath!=null)
			{
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				if(bmp!=null){
					blurImage.setImageBitmap(bmp);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to set blur image");
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to set blur image");
		}	
	}

	@Override
	public void onClick(View v) {
		// Each click clears the Facebook flag. The email and Facebook cases then set both flags so
		// that later server replies take the right branch.
		isFromFb = false;
		switch (v.getId()) {
		case R.id.ivClose:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.bPhoneContacts:
			CCUtility.sendGA(getActivity(), "Collaborate", "Collaborate", "collaborate_selected", "contacts", null);
			// Contacts sharing is handed to the home activity with the current trip id and name;
			// no server call is made here.
			home.addCContactsFragment(tripID,tripName);
			break;
		case R.id.bEmailFriend:

			CCUtility.sendGA(getActivity(), "Collaborate", "Collaborate", "collaborate_selected", "email", null);
			isFromEmail = true;
			isFromFb = false;
			verifyAndSave();
			break;

		case R.id.bt_log_in_fb:
			CCUtility.sendGA(getActivity(), "Collaborate", "Collaborate", "collaborate_selected", "fb", null);
			isFromFb = true;
			isFromEmail = false;
			verifyAndSave();	

			break;
		default:
			break;
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only an email dialog closed with OK leads onward; any other dismissal is ignored.
		if(dialog!=null) {
			if(dialog instanceof CCDialogEmailShare) {
				CCDialogEmailShare temp = (CCDialogEmailShare)dialog;
				if(temp.isOk()) {
					processEmailAndSend(temp.getEmail());
				}
			}
		}
	}
	private void processEmailAndSend(String email) {
		boolean allFine = true;
		ArrayList<String> al = new ArrayList<String>();
		if(email.contains(",")) {
			String[] email1 = email.split(",");
			for(String s:email1) {
				if(CCUtility.emailValidation(s)) {
					allFine = false;
					break;
				}else {
					al.add(s);
				}
			}
		}else{
			if(CCUtility.emailValidation(email)) {
				allFine = false;
			}else {
				al.add(email);
			}
		}
		if(allFine&&al!=null&&al.size()>=1) {
			jRoot = construct(al);
			renameMyPlan("3");
		}else {
			CCUtility.DisplayToastMessage(getActivity(), R.string.pleae_enter_valid_emails);
		}
	}
	/**
	 * Final email step, reached from the 202 reply. With at least one counted collaborator and a
	 * connection, it posts the payload as request 204, whose success toast is shown in
	 * onAPIResponse.
	 */
	private void initiateServerShare(int totalAddedContents,JSONObject jRoot) {
		if(totalAddedContents==0)
		{
			CCUtility.DisplayToastMessage(getActivity(), R.string.please_select_at_least_one_valid_email_address);
		}
		else if(application.isOnline())
		{
			application.showProgressDialog(getActivity(), getString(R.string.please_wait),true,204);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).collaborate(204,jRoot,CCCollaborateFragment.this);
		}
		else
		{
			application.displayInternetConnectionError(getActivity(),CCCollaborateFragment.this);
		}
	}
	/**
	 * Produces {trip_id, collaborators:[{type:"email", id}, ...], token, user_id}. For two
	 * addresses the array holds two objects and totalAddedContents grows by two. On a
	 * JSONException the whole result is null.
	 */
	private JSONObject construct(ArrayList<String> al) {
		JSONObject jRoot = new JSONObject();
		try
		{
			jRoot.put(TRIP_ID, tripID);

			JSONArray collaberators = new JSONArray();
			Iterator<String> iterator = al.iterator();
			while(iterator.hasNext())
			{
				String s = iterator.next();
				if(s!=null||s.length()>0){
					JSONObject coll = new JSONObject();
					coll.put("type", "email");
					coll.put("id", s);
					totalAddedContents++;
					collaberators.put(coll);
				}
			}
			jRoot.put("collaborators", collaberators);
			jRoot.put("token", CCUtility.getUserToken(getActivity()));
			jRoot.put("user_id", CCUtility.getUserID(getActivity()));

			CCUtility.CCDisplayLog(collaberators.toString());

		}catch (JSONException e) {
			e.printStackTrace();
			jRoot = null;
		}

		return jRoot;
	}

	/**
	 * Takes the plan JSON from the home activity, sets its trip_mode and re-saves it as request
	 * 202. If setting the field throws, nothing is sent.
	 */
	private void renameMyPlan(String tripmode) {
		final JSONObject j1;
		try
		{
			j1 = ((CCHomeActivity)getActivity()).getPlanJsonObjectForCOllaborate();
			j1.put("trip_mode", tripmode);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		renameTripPlan(j1);
	}

	/**
	 * Sends request 202 only when online; otherwise it shows the connection error and the share
	 * goes no further.
	 */
	private void renameTripPlan(JSONObject j) {
		if(application.isOnline())
		{
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 202);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).saveMyTrips(202, j, CCCollaborateFragment.this);
		}
		else
			application.displayInternetConnectionError(getActivity(), CCCollaborateFragment.this);
	}

	/**
	 * Reads the five optional share fields and prefers the native share dialog, whose result
	 * returns through onActivityResult. Without that dialog, an open session goes straight to the
	 * feed dialog. Otherwise a session is opened and mFacebookCallback shows the feed dialog once
	 * it opens, which is why params are stored in facebookParams first.
	 */
	public void onFacebookShare(Bundle params)
	{
		facebookParams = params;
		String name = null;
		String picture = null;
		String link = null;
		String description = null;
		String caption = null;
		if(params.containsKey(NAME))
			name = params.getString(NAME);
		if(params.containsKey(PICTURE))
			picture = params.getString(PICTURE);
		if(params.containsKey(LINK))
			link = params.getString(LINK);
		if(params.containsKey(DESCRIPTION))
			description = params.getString(DESCRIPTION);
		if(params.containsKey(CAPTION))
			caption = params.getString(CAPTION);

		if (FacebookDialog.canPresentShareDialog(getActivity(),FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
		{
			// Publish the post using the Share Dialog
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
			.setLink(link).setCaption(caption).setDescription(description).setPicture(picture).setName(name).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} 
		else 
		{
			// Fallback. For example, publish the post using the Feed Dialog
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
				publishFeedDialog(params);
			}
			else
			{
				Session session = Session.getActiveSession();
				// A session that is neither opened nor closed is opened for reading in place;
				// otherwise a new active session is opened with the login UI allowed.
				if (!session.isOpened() && !session.isClosed()) {
					session.openForRead(new Session.OpenRequest(this).setCallback(mFacebookCallback));
				} else {
					Session.openActiveSession(getActivity(), true, mFacebookCallback);
				}
			}
		}
	}

	private void publishFeedDialog(Bundle params) 
	{
		// The feed dialog posts with the active session. Success returns a post_id and shows a
		// confirmation, a user cancel shows nothing, and any other error is shown with its text.
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(getActivity(),Session.getActiveSession(),params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() 
				{
					@Override
					public void onComplete(Bundle values,FacebookException error) 
					{
						if (error == null) 
						{
							// When the story is posted, show a success message.
							final String postId = values.getString("post_id");
							// A missing post_id means nothing was posted, so no message is shown.
							if (postId != null) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle("Facebook Share");
								builder.setMessage("Facebook Share Success");
								builder.setCancelable(false);
								builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
									}
								});
								builder.show();
							}
						} 
						else if (!(error instanceof FacebookOperationCanceledException))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("Facebook Share");
							builder.setMessage(String.format("Error: %s",error.toString()));
							builder.setCancelable(false);
							builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
								}
							});
							builder.show();
						}
					}
				}).build();
		feedDialog.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result to the helper is what delivers native share-dialog results to the
		// callback below.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() 
		{
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Facebook Share");
				builder.setMessage(String.format("Error: %s",error.toString()));
				builder.setCancelable(false);
				builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				builder.show();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
			{
				String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);

				// A null gesture or "cancel" means the user did not post, so only other gestures
				// show the success alert.
				if(completionGesture != null && !completionGesture.equals("cancel")) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Facebook Share");
					builder.setMessage("Facebook Share Success");
					builder.setCancelable(false);
					builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
	}

	/**
	 * These forwards keep the helper's pending dialog call and its session in step with the
	 * fragment's lifecycle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}
	
	
/**
 * Runs on each session state change, and only an opened session goes further. It first requests
 * the current user and, when that finishes, shows the feed dialog with the stored parameters
 * whatever the request's outcome.
 */
private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() 
	{
	
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (state.isOpened())
			{
				Log.i("MainActivityFaceBook", "Facebook session opened");
				Request request = Request.newMeRequest(session,
        new Request.GraphUserCallback()
					{  
						@Override
						public void onCompleted(GraphUser user, Response response)
						{
							publishFeedDialog(facebookParams);

						}
					});
        request.executeAsync();
			}
		}
	};
	/**
	 * Saves the current plan as request 205; its reply stores the new trip id and resumes the
	 * chosen share path.
	 */
	private void saveTripFirst() {
		if(application.isOnline())
		{
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 205);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).saveMyTrips(205, ((CCHomeActivity)getActivity()).getPlanJsonObjectForCOllaborate(), this);
		}
		else
			application.displayInternetConnectionError(getActivity(), CCCollaborateFragment.this);

	}
	
	/**
	 * Reads the plan's trip_id, where "0" means the plan has not been saved yet. Such a plan is
	 * marked unsaved and saved first, so its reply bumps the trip count. A saved plan goes
	 * straight to the email dialog or, for Facebook, to the trip_mode "1" save.
	 */
	private void verifyAndSave()
	{
		final JSONObject j1;
		j1 = ((CCHomeActivity)getActivity()).getPlanJsonObjectForCOllaborate();
		try {
			tripID = j1.optString("trip_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(tripID.equalsIgnoreCase("0"))
		{
			//save trip first then rename it
			((CCHomeActivity)getActivity()).setSaved(false);
			saveTripFirst();
		}
		else
		{
			if(isFromEmail)
			{
				showEmailDialogBox();
			}
			else
				renameMyPlan("1");				
		}
	}
	
	private void showEmailDialogBox()
	{
		saveDialog = new CCDialogEmailShare(getActivity(), android.R.style.Theme_Translucent_NoTitleBar, null);
		saveDialog.setOnDismissListener(CCCollaborateFragment.this);
		saveDialog.show();

	}
	/**
	 * For a trip not marked as the user's own, reads the stored user JSON and adds one to its trip
	 * count (4 becomes 5). It then writes the user back and hands it to the home activity.
	 */
	private void incrementAndSaveTripCount()
	{
		if(!isMyTrip)
		{
			try
			{
				String sUser = CCUtility.getUserJsonRespons(getActivity().getApplicationContext());
				CCUser ccUser = new CCUser(new JSONObject(sUser));
				int count = Integer.valueOf(ccUser.getTripCounts());
				count = count+1;
				ccUser.setTripCounts(count);
				CCUtility.saveUserJsonResponse(getActivity().getApplicationContext(), ccUser.saveUserDetails());
				((CCHomeActivity)getActivity()).setCcUser(ccUser);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onAPIResponse(boolean success, String result,int resultCode,int APIIndex) {
		// Every reply first dismisses the shared progress dialog; a failed reply does nothing
		// more.
		application.dismissProgressDialog();
		CCUtility.CCDisplayLog("\nSuccess :"+success+"\nResult :"+result+"\nAPIIndex : "+APIIndex);
		if (success) 
		{
			if (APIIndex == 202)
			{
				try 
				{
					JSONObject tripJson = new JSONObject(result);
					// Goes on only when the home activity accepts the token in the reply.
					if(((CCHomeActivity)getActivity()).isTokenValid(tripJson)) 
					{
						tripID = tripJson.getString("trip_id");
						if(isFromFb)
						{
							TripData tripData;
							// Name and picture come from the trip at the activity's current plan
							// index, taken from the shared or the planned trips. The picture is
							// the image of the trip's second item, at index 1.
							if(isSharedTrip){
								tripData = home.getSharedTrips().getSharedWithMe().get(home.getPlanIndex()).getTripData();
							}else{
								tripData = home.getMyTrips().getPlanned().get(home.getPlanIndex()).getTripData();
							}
							String name = tripData.getTripName();
							String description = home.getString(R.string.fb_share_description);
							// The link defaults to the site address and is replaced by the reply's
							// url when one is present.
							String link = "www.tripigator.com";
							if(tripJson.has("url")){
								link = tripJson.optString("url");
							}
							String picture = tripData.getTrip().get(1).getImageUrl();
							String caption = home.getString(R.string.fb_share_caption);
								
							Bundle shareParams = new Bundle();
							shareParams.putString(NAME,name);
							shareParams.putString(DESCRIPTION,description);
							shareParams.putString(LINK,link);
							shareParams.putString(PICTURE,picture);
							shareParams.putString(CAPTION,caption);
			

							// The fragment may have been detached while the request ran, so the
							// activity is checked before sharing.
							if(getActivity()!=null){
								((CCHomeActivity)getActivity()).onFacebookShare(shareParams);
							}
						}
						else
							initiateServerShare(totalAddedContents,jRoot);
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else if(APIIndex==204)
			{
				// Request 204 is the collaborator post; its success only shows a toast.
				CCUtility.DisplayToastMessage(getActivity(), R.string.successfully_shared);
			}
			else if(APIIndex==205)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// A reply with an error key is shown in a single-button dialog, and the share
					// stops there.
					if (jsonObject.has("error")) {
						String message = jsonObject.optString("message");
						application.setupSingleButtonDialog(getActivity(), getString(R.string.error), message , getString(R.string.close), -1, CCCollaborateFragment.this);
					}
					else
					{
						// verifyAndSave cleared the saved flag, so the trip count is bumped once,
						// after the first successful save.
						if(!((CCHomeActivity)getActivity()).isSaved())
						{
							incrementAndSaveTripCount();
							((CCHomeActivity)getActivity()).setSaved(true);
						}
						// The new id is stored on the fragment, the activity's plan JSON and the
						// first planned trip, so later saves send it.
						tripID = jsonObject.getString("trip_id");
						((CCHomeActivity)getActivity()).setPlanJsonObjectTripID(tripID);
						((CCHomeActivity)getActivity()).getMyTrips().getPlanned().get(0).setTripId(tripID);

						// The save reply resumes the path the user picked, as verifyAndSave does
						// directly for a plan already saved.
						if(isFromFb)
						{
							renameMyPlan("1");
						}
						else if(isFromEmail)
						{
							showEmailDialogBox();							
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
