/*
 * Shows a destination's guide: its overview text, photo count and the four interests rated highest
 * for one month, plus a button that saves the whole destination as JSON in the local database for
 * offline use. onCreate reads whether the destination comes from a trip plan, fetches that trip
 * from the host activity and opens the database. The destination arrives through
 * updateDestinationDetail, which may be called before or after the view exists. initUI renders it
 * if it is already set; otherwise updateDestinationDetail renders it once a view is present.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCDestinationRating;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCheckBox.Type;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * this Contains DestinationGuideFragment Data
 */
public class CCDestinationGuideFragment extends Fragment implements
		OnClickListener, OnDismissListener {
	private CCApplication application = null;
	private View.OnClickListener onClickListner;
	/**
	 * Argument key holding a boolean; when true, ratings are taken for the planned trip's arrival
	 * month instead of the current month.
	 */
	public static String DESTINATION_FROM_PLAN_KEY = "key_destination_plan";

	private boolean isPlanedDestination = false;
	ModelTrip tripPlanSelectedDestination;
	CCDestination destination;
	private CCDataBaseHelper dataBaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this argument the flag stays false and the current month is used.
		if (getArguments() != null
				&& getArguments().containsKey(DESTINATION_FROM_PLAN_KEY)) {
			isPlanedDestination = getArguments().getBoolean(
					DESTINATION_FROM_PLAN_KEY);
		}

		application = (CCApplication) getActivity().getApplication();

		// The trip is fetched only for planned destinations, and setDataToUI reads it only in that
		// same case.
		if (isPlanedDestination)
			tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
					.getTripPlanSelectedDestination();

		dataBaseHelper = CCDataBaseHelper.getInstance(getActivity()
				.getApplicationContext());
		// The opened helper is kept for the download button in onClick.
		dataBaseHelper.openDataBase();
	}// end of onCreate

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_ccdestination_guide,
				container, false);
		initUI(view);
		return view;
	}// end of onCreateView

	private void initUI(View view) {
		
		View btnDownloadguide = view.findViewById(R.id.tvDownloadGuide);
		btnDownloadguide.setOnClickListener(this);
		
		// The photos listener is attached only if setOnClickNavigatonListner ran before the view
		// was created; setting it later does not rebind it.
		if(onClickListner != null){
			view.findViewById(R.id.tvPhotos).setOnClickListener(onClickListner);
		}
		// When no destination has been supplied yet, the layout keeps its default content until
		// updateDestinationDetail provides one.
		if (destination != null)
			setDataToUI(view);

	}

	private void setDataToUI(View view) {
		TextView tvDestinationdesc = (TextView) view
				.findViewById(R.id.tvDestinationDescription);

		TextView tvInterestRatedFirst = (TextView) view
				.findViewById(R.id.tvInterestRatedFirst);
		TextView tvInterestRatedSecond = (TextView) view
				.findViewById(R.id.tvInterestRatedSecond);
		TextView tvInterestRatedThird = (TextView) view
				.findViewById(R.id.tvInterestRatedThird);
		TextView tvInterestRatedForth = (TextView) view
				.findViewById(R.id.tvInterestRatedForth);

		ImageView ivInterestRatedFirst = (ImageView) view
				.findViewById(R.id.ivInterestRatedFirst);
		ImageView ivInterestRatedSecond = (ImageView) view
				.findViewById(R.id.ivInterestRatedSecond);
		ImageView ivInterestRatedThird = (ImageView) view
				.findViewById(R.id.ivInterestRatedThird);
		ImageView ivInterestRatedForth = (ImageView) view
				.findViewById(R.id.ivInterestRatedForth);

		// Any exception here is caught and printed, and views not yet updated stay as they were.
		// For example, with fewer than four rated interests, lstDbl.get(3) throws and the fourth
		// slot is left unchanged.
		try {
			TextView tvPhotos = (TextView) view.findViewById(R.id.tvPhotos);
			tvDestinationdesc.setText(destination.getOverview());
			tvPhotos.setText(destination.getPhoto_count() + " "
					+ getString(R.string.photos));

			Calendar cal = Calendar.getInstance();
			if (isPlanedDestination) {
				// The arrival date is parsed with the pattern dd-MM-yyyy, so a March arrival
				// selects month 3 below.
				cal.setTimeInMillis(CCUtility.getTimeStamp(
						tripPlanSelectedDestination.getArrivalDate(),
						"dd-MM-yyyy"));
			} else
				cal.setTimeInMillis(System.currentTimeMillis());
			// Calendar.MONTH is zero-based; ratings are looked up by 1-based month
			int month = cal.get(Calendar.MONTH) + 1;

			CCDestinationRating destRating = destination.getDestination_rating();
			// adventure
			HashMap<Type, Double> mapInterest = new HashMap<Type, Double>();
			// Each of the ten interests adds one entry only if it has at least one rating, so the
			// map can hold fewer than ten.
			putInterestToSortList(mapInterest, Type.ADVENTURE,
					destRating.getAdventure(), month);
			// culture
			putInterestToSortList(mapInterest, Type.CULTURE,
					destRating.getCulture(), month);

			// family
			putInterestToSortList(mapInterest, Type.FAMILY,
					destRating.getFamily(), month);

			// friends
			putInterestToSortList(mapInterest, Type.FRIENDS,
					destRating.getFriends(), month);

			// hideaway
			putInterestToSortList(mapInterest, Type.HIDEAWAY,
					destRating.getHideaway(), month);
			// lifestyle
			putInterestToSortList(mapInterest, Type.LIFESTYLE,
					destRating.getLifestyle(), month);
			// nature
			putInterestToSortList(mapInterest, Type.NATURE,
					destRating.getNature(), month);
			// romantic
			putInterestToSortList(mapInterest, Type.ROMANTIC,
					destRating.getRomantic(), month);
			// spiritual
			putInterestToSortList(mapInterest, Type.SPIRITUAL,
					destRating.getSpiritual(), month);
			// wildlife
			putInterestToSortList(mapInterest, Type.WILDLIFE,
					destRating.getWildlife(), month);

			// Show 4 interests
			ArrayList<Double> lstDbl = new ArrayList<Double>();
			// The ratings are copied into a list so they can be sorted while the map still links
			// each value to its interest.
			for (Double dbl : mapInterest.values())
				lstDbl.add(dbl);
			// The sort is descending, so index 0 holds the highest rating and index 3 the fourth
			// highest.
			Collections.sort(lstDbl, Collections.reverseOrder());

			// Set first rated interest
			Type ratingFirst = getRating(mapInterest, lstDbl.get(0));
			tvInterestRatedFirst.setText(ratingFirst.toString());
			// Each slot shows the interest's name and the icon resource CCUtility picks for that
			// interest type.
			int resID = CCUtility.getResourceIDForThisInterest(ratingFirst);
			ivInterestRatedFirst.setImageResource(resID);

			// Set second rated interest
			ratingFirst = getRating(mapInterest, lstDbl.get(1));
			tvInterestRatedSecond.setText(ratingFirst.toString());
			resID = CCUtility.getResourceIDForThisInterest(ratingFirst);
			ivInterestRatedSecond.setImageResource(resID);

			// Set Third rated interest
			ratingFirst = getRating(mapInterest, lstDbl.get(2));
			tvInterestRatedThird.setText(ratingFirst.toString());
			resID = CCUtility.getResourceIDForThisInterest(ratingFirst);
			ivInterestRatedThird.setImageResource(resID);

			// Set fourth rated interest
			ratingFirst = getRating(mapInterest, lstDbl.get(3));
			tvInterestRatedForth.setText(ratingFirst.toString());
			resID = CCUtility.getResourceIDForThisInterest(ratingFirst);
			ivInterestRatedForth.setImageResource(resID);

		} catch (Exception ex) {
			ex.printStackTrace();
		}// end of catch
	}// end of setDataToUI

	/**
	 * Stores the destination and redraws at once if the view exists; otherwise initUI draws it
	 * when the view is created.
	 */
	public void updateDestinationDetail(CCDestination destinationIn) {
		this.destination = destinationIn;
		if (getView() != null)
			setDataToUI(getView());
	}// end of updateDestinationDetail

	/**
	 * Returns the first interest whose rating equals ratingValue and removes it from the map, so
	 * equal ratings resolve to different interests on later calls. For example, with CULTURE and
	 * NATURE both 4.0 and a sorted list of 4.0, 4.0, the first call returns one of them and the
	 * second call returns the other. If nothing matches, it returns NONE.
	 */
	private Type getRating(HashMap<Type, Double> mapInterest, double ratingValue) {
		Type type = Type.NONE;
		for (Object sd : mapInterest.keySet().toArray()) {
			if (ratingValue == mapInterest.get(sd)) {
				mapInterest.remove(sd);
				type = (Type) sd;
				break;
			}
		}
		return type;
	}

	/**
	 * add the interest's rating for the given month to the map used to pick
	 * the 4 rated interests
	 */
	private void putInterestToSortList(HashMap<Type, Double> mapInterest,
			Type interestType, List<Double> lstInterestRating, int month) {
		// A list with several entries is indexed by month, so month 5 reads index 4. A single
		// entry applies to every month. An empty list adds nothing, so the 0.0 default is never
		// stored.
		Double interestRatingDouble = 0.0;
		if (lstInterestRating.size() > 0) {
			if (lstInterestRating.size() > 1)
				interestRatingDouble = lstInterestRating.get(month - 1);
			else
				interestRatingDouble = lstInterestRating.get(0);

			mapInterest.put(interestType, interestRatingDouble);
		}
	}// end of putInterestToSortList

	@Override
	public void onResume() {
		super.onResume();
	}// end of onResume

	@Override
	public void onPause() {
		super.onPause();
	}// end of onPause

	@Override
	public void onClick(View view) {
		// Only the download button is handled; other ids fall through to default.
		switch (view.getId()) {
		case R.id.tvDownloadGuide:
			try {
				Gson gson = new Gson();
				// The destination is serialized whole and stored under its id. The helper's
				// boolean result chooses between the success and error toasts. If destination is
				// null, the id lookup throws, and the catch prints it with no toast.
				String destinationJson = gson.toJson(destination);
				boolean isUpdated = dataBaseHelper.insertOrUpdateDestinations(
						destination.getDestination_id(), destinationJson);
				if (isUpdated) {
					CCUtility.DisplayToastMessage(getActivity(),
							R.string.saved_successfully_for_offline_access);
				} else {
					CCUtility.DisplayToastMessage(getActivity(),
							R.string.error);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}// end of switch
	}// end of onClick

	/**
	 * Dismissing a dialog needs no action here.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}// end of onDismiss

	/**
	 * Must be called before the fragment's view is created for the photos label to receive this
	 * listener.
	 */
	public void setOnClickNavigatonListner(OnClickListener onClick) {
		onClickListner = onClick;

	}// end of setOnClickNavigatonListner

}// end of CCDestinationGuideFragment
