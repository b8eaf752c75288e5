/*
 * Lists the device's contacts that have an email address, lets the user filter and tick them, and
 * invites the ticked ones to collaborate on a trip. A loader delivers the contacts cursor, a
 * background thread resolves each contact's name, email and photo, and results reach the list
 * through handler posts on the UI thread. Tapping invite builds the collaborator request from
 * allContacts and saves the plan first. Only after that save returns a trip id does a confirmation
 * dialog appear, and dismissing it with OK sends the collaborate request. contacts is the shown,
 * possibly filtered list, while allContacts keeps every loaded contact, and both hold the same
 * model objects.
 */
package com.pelredor.tripigator.collaborate;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.Planned;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callbacks, list click handler, button click handler, API observer and
 * dialog dismiss listener, so all these callbacks share this instance's fields.
 */
public class CCContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,AdapterView.OnItemClickListener,View.OnClickListener,APIObserver, DialogInterface.OnDismissListener{
	
	private View rootView;
	/**
	 * Backs the adapter and is what the list shows; search refills or replaces it with a subset of
	 * allContacts.
	 */
	private ArrayList<ContactModel> contacts=new ArrayList<ContactModel>();
	/**
	 * Snapshot of every loaded contact, taken once loading finishes; search and construct read
	 * from it, so ticks made in a filtered view still count.
	 */
	private ArrayList<ContactModel> allContacts=new ArrayList<ContactModel>();
	private ContactsAdapter adapter;
	/**
	 * Created in onCreateView on the UI thread; every list and label update from the loading
	 * thread is posted through it.
	 */
	private Handler handler;
	private static final String TRIP_ID="TRIP_ID";
	private static final String TRIP_NAME="TRIP_NAME";
	/**
	 * Delay in milliseconds between the last text change and the delayed search.
	 */
	private final int interval=1000;
	private CCApplication application;
	private TextView  tvCountContacts;
	private ListView lv;
	private TextView tvContactsStatic;
	private ImageButton searchButton;
	private ImageButton closeButton;
	private EditText etSearch;
	private CCConfirmSendingDialog sendInvitationDialog,confirmDialog;
	/**
	 * Collaborate request built by construct; its trip_id is overwritten once the plan save
	 * returns, and it is sent only after confirmation.
	 */
	private JSONObject jRoot;
	private String tripName;
	/**
	 * Posted with a delay on each text change and removed before being posted again, so only the
	 * last pending one runs; also removed in onDestroyView.
	 */
	private Runnable runnable=new Runnable() {
		public void run() {
		
			search();
		}
	};
	private final String[] PROJECTION = new String[] {
	        ContactsContract.CommonDataKinds.Phone._ID,
	        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	        ContactsContract.CommonDataKinds.Phone.DATA1 };
	
	// Loader id for the contacts query
	private final int CONTACT_QUERY_ID = 0;
	/**
	 * Number of ticked contacts with a non-empty email, counted by construct; zero blocks the
	 * invite.
	 */
	private int totalAddedContents;
	/**
	 * Holds the display names of only the first two ticked contacts, used to word the confirmation
	 * text.
	 */
	private String collaborators[]=new String[2];
	/**
	 * "0" marks a trip that has not been saved yet; it is replaced by the trip id returned from
	 * the server.
	 */
	private String tripID="0";
	/**
	 * Set when the plan being saved still has trip_id "0", so the stored trip count is raised once
	 * after that save succeeds.
	 */
	private boolean isFirstTimeSave = false;

	/**
	 * Stores the trip id and name as arguments so they survive fragment re-creation; onCreate
	 * reads them back.
	 */
	public static CCContactsFragment create(String tripId, String tripName)
	{
		CCContactsFragment ccContactsFragment = new CCContactsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TRIP_ID, tripId);
		bundle.putString(TRIP_NAME, tripName);
		ccContactsFragment.setArguments(bundle);
		return ccContactsFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if(getArguments()!=null)
		{
			tripID=getArguments().getString(TRIP_ID);
			tripName=getArguments().getString(TRIP_NAME);
			
			// A missing id falls back to "0", the same value as an unsaved trip.
			if(tripID==null)
			{
				tripID="0";
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView=inflater.inflate(R.layout.phone_contacts, null);
		handler = new Handler();
		
		
		rootView.findViewById(R.id.bt_invite_friends).setOnClickListener(this);
		
		application = (CCApplication) getActivity().getApplication();
		lv=(ListView) rootView.findViewById(R.id.lv_phone_contacts);
		tvCountContacts=(TextView) rootView.findViewById(R.id.tv_phone_contacts_count);
		tvContactsStatic = (TextView) rootView.findViewById(R.id.tv_phone_contacts);
		
		rootView.findViewById(R.id.rlNavBack).setOnClickListener(this);
		

		searchButton = (ImageButton) rootView.findViewById(R.id.imageButton_top_bar_close);
		

		closeButton = (ImageButton) rootView.findViewById(R.id.ibClose);
		

		etSearch = (EditText) rootView.findViewById(R.id.etSearch);

		searchButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		// The adapter is given the contacts list itself, so in-place changes to that list show
		// after notifyDataSetChanged.
		adapter=new ContactsAdapter(getActivity(), R.layout.phone_contact_details, contacts);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		contacts.clear();
		
		// This progress dialog stays up until the loading thread's final post dismisses it.
		application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 0);
		
		callLoader();
		
		CCUtility.sendGAScreen(getActivity(), "Collaborate_Contacts");
		
		return rootView;
	}	
	
	
	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}
	
	/**
	 * Runs on the loading thread. For each row it reads the contact id and makes three further
	 * queries (phone name, first email, photo), and keeps only contacts with a non-blank email.
	 * The count label is updated through a post after each kept contact, and the whole result
	 * replaces contacts in one final post, so the adapter's list changes only on the UI thread.
	 */
	private void iterateCursor(Cursor cursor)
	{
		if( cursor != null)
		{
			final ArrayList<ContactModel> loaded=new ArrayList<ContactModel>();
			try 
			{
				int idcolumnIndex=cursor.getColumnIndex("_id");
				for (int i=0;i<cursor.getCount();i++) {
					cursor.moveToPosition(i);
					int id = cursor.getInt(idcolumnIndex);
					// A failure on one contact is printed and skipped, so the remaining contacts
					// still load.
					try 
					{
						String name=getContactUserName(id);
						String email=getContactUserEmail(id);
						Uri photoURI=getPhotoUri(id);
						if(email!=null && email.trim().length()>0)
						{
							// A blank name is replaced by the part of the email before the at
							// sign.
							name = getNameOrEmail(name, email);
					
						loaded.add(new ContactModel(name, email,photoURI, false));
						// Copied into a final local so each posted runnable shows the count from
						// when it was posted, e.g. 1, 2, 3 as contacts are kept.
						final int found=loaded.size();
						
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								tvCountContacts.setText(found+" contacts found");
							}
						});
						}
					} 
					catch (Throwable e) 
					{
						e.printStackTrace();
					}
				}
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					contacts.clear();
					contacts.addAll(loaded);
					adapter.notifyDataSetChanged();
				}
			});
			
			
			
		}
	}
	
	/**
	 * If the fragment's loader manager has a loader with this id that is not started, the query
	 * loader is initialised on the activity's manager. If it has none, any old loader with this id
	 * on the activity's manager is destroyed first, so initLoader creates a fresh one through
	 * onCreateLoader. If a started loader exists, nothing happens here.
	 */
	private void callLoader()
	{
		if(getLoaderManager().getLoader(CONTACT_QUERY_ID)!=null)
		{
			if(!getLoaderManager().getLoader(CONTACT_QUERY_ID).isStarted())
			{
				getActivity().getLoaderManager().initLoader(CONTACT_QUERY_ID, null, this);
			}
		}
		else
		{
			getActivity().getLoaderManager().destroyLoader(CONTACT_QUERY_ID);
			getActivity().getLoaderManager().initLoader(CONTACT_QUERY_ID, null, this);
		}
		
	}
	

	

	@Override
	public android.content.Loader<Cursor> onCreateLoader(int id,
			Bundle args) 
	{
		
		// Queries every contact with all columns; only the _id column is read later.
		final Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
		
		
        CursorLoader cursorLoader =
                new CursorLoader(getActivity(),contentUri,null,null,null,null);
	        return cursorLoader;
	}

	

	@Override
	public void onLoadFinished(final android.content.Loader<Cursor> loader, final Cursor cursor) 
	{

		// Contacts are read off the UI thread, the list is refreshed on it afterwards
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
		// A null or empty cursor skips loading, but the post below still runs, so the progress
		// dialog is dismissed and the label reads 0 contacts found.
		if (loader.getId() == CONTACT_QUERY_ID) {
			if (cursor != null && cursor.getCount() > 0) {
				iterateCursor(cursor);
			}
		}
		// Posted on the same handler after iterateCursor's own posts, so it runs only once
		// contacts holds the loaded list.
		handler.post(new Runnable() {
			
			@Override
			public void run() 
			{
				try 
				{
					Collections.sort(contacts, new ContactModel.orderByName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				 
				try 
				{
					// Copies references only: allContacts and contacts share the model objects, so
					// checked state set through either list is the same.
					allContacts=new ArrayList<ContactModel>(contacts);
					adapter.notifyDataSetChanged();
					tvCountContacts.setText(contacts.size()+" contacts found");
					application.dismissProgressDialog();
				} 
				catch (Throwable e) 
				{
					e.printStackTrace();
				}
			}	
		});
			
		}
	}).start();
	}

	@Override
	public void onLoaderReset(android.content.Loader<Cursor> loader)
	{
		
	}
	
	/**
	 * Takes a name from the first of the contact's phone rows. Returns an empty string when there
	 * is no phone row or the query fails, and closes the cursor in every case.
	 */
	public String getContactUserName(final int id) 
	{
	    Cursor pCur= null;
	    String name ="";

		try {
			ContentResolver cr = getActivity().getContentResolver();
			pCur = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { String.valueOf(id) }, null);

			if (pCur.moveToFirst()) {
				name = getName(pCur);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (pCur != null) {
				pCur.close();
			}
		}

		return name;
	}
	
	/**
	 * Tries DISPLAY_NAME, then DATA1, then DATA2, taking the first value that is neither null nor
	 * blank; the result may still be null or blank.
	 */
	private String getName(Cursor pCur) 
	{
		String name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		if (name == null || name.trim().length() == 0) 
		{
			name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		}
		if (name == null || name.trim().length() == 0) 
		{
			name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
		}
		if (name == null || name.trim().length() == 0) 
		{	
			name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
		}
		return name;
	}
    
	/**
	 * Returns the address from the contact's first email row, or null when it has none or the
	 * query fails.
	 */
	public String getContactUserEmail(final int id) 
	{
		Cursor emailCur = null;
		String email = null;

		ContentResolver cr = getActivity().getContentResolver();
		try {
			emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					new String[] { String.valueOf(id) }, null);
			if (emailCur.moveToFirst()) {
				email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (emailCur != null) {
				emailCur.close();
			}
		}
		return email;
	}

	/**
	 * Returns the contacts URI with the id and the photo directory segment appended, but only when
	 * a photo data row exists for the id. It returns null when there is no such row, the cursor is
	 * null, or an error occurs.
	 */
	public Uri getPhotoUri(final int id) 
	{
		try 
		{
			Cursor cur = getActivity().getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.Data.CONTACT_ID
							+ "="
							+ id
							+ " AND "
							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
							+ "'", null, null);
			if (cur == null) {
				return null;
			}
			boolean hasPhoto = cur.moveToFirst();
			// Closed before the URI is built because only whether a row exists matters.
			cur.close();
			if (hasPhoto) {
				Uri person = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, id);
				return Uri.withAppendedPath(person,
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	


	/**
	 * pos indexes contacts, the list currently shown, which may be filtered; toggling the shared
	 * model object also changes it as seen from allContacts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try 
				{
					ContactModel item=contacts.get(pos);
					item.setChecked(!item.isChecked());
					adapter.notifyDataSetChanged();
				} 
				catch (Throwable e) 
				{
					e.printStackTrace();
				}
			}
		});
	}

	public void onClick(View v)
	{
		
		switch (v.getId()) 
		{
		case R.id.rlNavBack:
					
			((CCHomeActivity) getActivity()).hideKeyBoard(etSearch);
		
				getActivity().getSupportFragmentManager().popBackStack();

			break;
			
		case R.id.imageButton_top_bar_close:
			{
				
				initiateSearch();
				
			}
			break;

		case R.id.ibClose:
			{
				terminateSearch();	
			}
			break;
			
		// The request is built before the check because construct computes totalAddedContents.
		// With at least one ticked email the plan is saved first, and the invitations wait for
		// that save's response.
		case R.id.bt_invite_friends:
			
			  jRoot=construct();
			
			if(totalAddedContents==0)
			{
				CCUtility.DisplayToastMessage(getActivity(), R.string.please_choose_atleast_one_contact);
			}
			else
			{
				renamePlan();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Words the confirmation from the first two names and the total. For example, 1 gives "A", 2
	 * gives "A and B" and 5 gives "A, B and 3 more". The dialog reports back through onDismiss.
	 */
	private void proceedSendingInvitations()
	{
		String collaboratorString="";
		if(totalAddedContents==1)	
		{
			collaboratorString=collaborators[0];
		}
		else if(totalAddedContents==2)	
		{
			collaboratorString=collaborators[0]+" and "+collaborators[1];
		}
		else if(totalAddedContents>2)	
		{
			collaboratorString=collaborators[0]+", "+collaborators[1]+" and "+(totalAddedContents-2)+" more";
		}
		
		sendInvitationDialog = new CCConfirmSendingDialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar,
				collaboratorString);
		sendInvitationDialog.setOnDismissListener(this);

		sendInvitationDialog.show();
	}
	
	
	
	/**
	 * Restores the header, clears the query and runs search again, which with empty text shows
	 * every contact.
	 */
	private void terminateSearch()
	{
		tvCountContacts.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		tvContactsStatic.setVisibility(View.VISIBLE);
		etSearch.setVisibility(View.INVISIBLE);
		
		((CCHomeActivity) getActivity()).hideKeyBoard(etSearch);
		
		etSearch.setText("");
		search();	
	}
	
	/**
	 * Shows the search field and keyboard. Each text change cancels the pending delayed search and
	 * schedules a new one interval milliseconds later, while afterTextChanged also searches at
	 * once.
	 */
	private void initiateSearch()
	{
		tvCountContacts.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		tvContactsStatic.setVisibility(View.GONE);
		etSearch.setVisibility(View.VISIBLE);
		
		etSearch.clearFocus();
		etSearch.requestFocus();
		
		InputMethodManager mgr=(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, interval);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});
		
	}
	/**
	 * Filters allContacts into contacts by a case-sensitive substring match on name or email;
	 * blank or whitespace-only text restores a copy of every contact. A new adapter is set because
	 * the empty branch replaces the contacts reference, which the old adapter would no longer see.
	 */
	private void search(){
		application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 0);
		String text=etSearch.getText().toString();
		if(text!=null && text.trim().length()>=1){
			contacts.clear();
			for (ContactModel c : allContacts) {
				if(c.getName().contains(text) || c.getEmail().contains(text)){
					contacts.add(c);
				}
			}
		}else{
			contacts =new ArrayList<ContactModel>(allContacts);
		}
		try {
			adapter = new ContactsAdapter(getActivity(), R.layout.phone_contact_details, contacts);
			lv.setAdapter(adapter);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		application.dismissProgressDialog();
	}

	private JSONObject construct()
	{
		totalAddedContents=0;
		jRoot=new JSONObject();
		collaborators[0]=null;
		collaborators[1]=null;
		try 
		{
			jRoot.put("trip_id",tripID);
			JSONObject coll;
			JSONArray collaboratorsArray = new JSONArray();
			
			for (ContactModel c:allContacts) 
			{
				// Reads allContacts, not the filtered list, so ticked contacts hidden by a search
				// are still invited; ticked contacts without an email are left out and not
				// counted.
				if(c.isChecked() && c.getEmail()!=null && c.getEmail().length()>0)
				{
					 coll= new JSONObject();
					coll.put("type","email");
					coll.put("id",c.getEmail());
					
					// Only the first two names are stored; with four ticked contacts,
					// collaborators holds names one and two and totalAddedContents ends at 4.
					if(totalAddedContents<2)
					{
						collaborators[totalAddedContents]=getNameOrEmail(c.getName(), c.getEmail());
					}
					
					totalAddedContents++;
					collaboratorsArray.put(coll);	
				}	
			}
			jRoot.put("collaborators",collaboratorsArray);
			jRoot.put("token", CCUtility.getUserToken(getActivity()));
			jRoot.put("user_id", CCUtility.getUserID(getActivity()));
			
			CCUtility.CCDisplayLog(jRoot.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}		
		return jRoot;
	}
	
	/**
	 * Returns the name unless it is null or blank. Otherwise it returns the email text before the
	 * first at sign, or the email itself if splitting throws.
	 */
	private String getNameOrEmail(String name, String email)
	{
		if(name==null || name.trim().length()<=0)
		{
			try {
				name=email.split("@")[0];
			} catch (Exception e) {
				name=email;			
			}
		}
		return name;
	}
	
	/**
	 * Sends the collaborate request under code 204, the same code onAPIResponse matches; when
	 * offline it shows the connection error instead.
	 */
	private void initiateAPICall(int totalAddedContents, JSONObject jRoot)
	{
		if(totalAddedContents==0)
		{
			CCUtility.DisplayToastMessage(getActivity(), R.string.please_select_at_least_one_valid_email_address);
			
		}
		else if(application.isOnline())
		{
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true,204);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).collaborate(204,jRoot,CCContactsFragment.this);
		}
		else
		{
			 application.displayInternetConnectionError(getActivity(), CCContactsFragment.this);
		}
	}

	/**
	 * Only a confirmation dialog closed with OK sends the invitations; any other dismissal does
	 * nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		if(dialog instanceof CCConfirmSendingDialog && ((CCConfirmSendingDialog)dialog).isOk())
		{
			initiateAPICall(totalAddedContents,jRoot);
		}
	}
	
	
	/**
	 * Saves the activity's current plan with the user's token and id and trip_mode "3" under code
	 * 202; a trip_id of "0" in the plan marks a first save. On a JSON error nothing is sent.
	 */
	private void renamePlan()
	{

		JSONObject planJson = ((CCHomeActivity) getActivity()).getPlanJsonObjectForCOllaborate();

			try {

				if (planJson.optString("trip_id").equalsIgnoreCase("0"))
				{
					isFirstTimeSave = true;
				} else
				{
					isFirstTimeSave = false;
				}
				planJson.put("token", CCUtility.getUserToken(getActivity()));
			planJson.put("user_id", CCUtility.getUserID(getActivity()));
				planJson.put("trip_mode", "3");



			} catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}

		
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 202);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).saveMyTrips(202, planJson, this);
		} else {
			application.displayInternetConnectionError(getActivity(), CCContactsFragment.this);
		}

	}

	/**
	 * Reads the stored user JSON, raises its trip count by one, stores it back and hands the
	 * updated user to the activity; a JSON error leaves the stored count unchanged.
	 */
	private void incrementAndSaveTripCount()
	{
		String sUser=CCUtility.getUserJsonRespons(getActivity().getApplicationContext());

		try
		{
			CCUser ccUser=new CCUser(new JSONObject(sUser));

			int count = Integer.valueOf(ccUser.getTripCounts());

			count++;

			ccUser.setTripCounts(count);

			CCUtility.saveUserJsonResponse(getActivity().getApplicationContext(), ccUser.saveUserDetails());

			((CCHomeActivity)getActivity()).setCcUser(ccUser);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Dismisses the progress dialog for every response. Code 202 is the plan save: with a valid
	 * token, the returned trip id goes into jRoot and the activity before the confirmation dialog
	 * shows. Code 204 is the collaborate call and only shows a toast. A failed call does nothing
	 * more.
	 */
	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		
		application.dismissProgressDialog();
		CCUtility.CCDisplayLog("suc " + success + " res " + response);

		if (success)
		{
			if (apiIndex == 202) {
				try {
					JSONObject j = new JSONObject(response);
					if (((CCHomeActivity) getActivity()).isTokenValid(j) ) {


						tripID=j.getString("trip_id");

						// The save may have just created the trip, so the invitation request must
						// carry the server's id rather than the "0" it was built with.
						jRoot.put("trip_id",tripID);
						if(isFirstTimeSave)
						{
							isFirstTimeSave=false;
							incrementAndSaveTripCount();
						}
						((CCHomeActivity) getActivity()).setPlanJsonObjectTripID(tripID);
						
						proceedSendingInvitations();
						
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (apiIndex == 204) {
				CCUtility.DisplayToastMessage(getActivity(), R.string.successfully_shared);
						
			} 
			else if(apiIndex==205)
			{
				// A response with an error key shows its message. Otherwise the returned trip id
				// is stored in the activity and in the first planned trip before invitations
				// proceed.
				try {
					
					JSONObject jsonObject=new JSONObject(response);
					
					if(jsonObject.has("error"))
					{
						String message=jsonObject.optString("message");
						application.setupSingleButtonDialog(getActivity(),getString(R.string.error),message, getString(R.string.close),-1,this);
					}
					
					else
					{
						tripID=jsonObject.getString("trip_id");
						
						((CCHomeActivity) getActivity()).setPlanJsonObjectTripID(tripID);
						
						((Planned)((CCHomeActivity) getActivity()).getMyTrips().getPlanned().get(0)).setTripId(tripID);

						proceedSendingInvitations();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	
	}

	
}
