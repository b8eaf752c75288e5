/*
 * Shows the details of one hotel, either while planning a trip or when opened from exploring a
 * destination, which onCreate detects from the arguments. onCreate reads the arguments and the
 * trip state held by CCHomeActivity. When no hotel parcel was passed, it fetches the hotel over
 * the network, and onAPIResponse fills the views through setDataToUI. The hotel cost counted in
 * the trip total is kept in oldHotelCost and mirrored on the activity, so adding, removing or
 * repricing the hotel adjusts the total from that value. Favorites are toggled by an API call, and
 * its success response updates the stored favorites and the button label.
 */
package com.pelredor.tripigator.plantripfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.controllers.CCHotelController;
import com.pelredor.tripigator.model.CCPhoto;
import com.pelredor.tripigator.model.CCPhotos;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.HotelType;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelHotelInfo;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelRoom;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.RecentActivity;
import com.pelredor.tripigator.model.Summary;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCHotelAmenitiesDialog;
import com.pelredor.tripigator.view.CCHotelRoomTypeDialog;
import com.pelredor.tripigator.view.CCRectangleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CCHotelDetailFragment extends Fragment implements View.OnClickListener, APIObserver,
		DialogInterface.OnDismissListener {

	/**
	 * Argument keys read in onCreate. DESTINATION_ID and HOTEL_ID only feed the server fetch when
	 * no ModelHotel parcel is passed, and on the trip path destinationID is overwritten with the
	 * selected destination's id.
	 */
	public static final String DESTINATION_ID = "key_dest_id";
	public static final String HOTEL_ID = "key_hotel_id";
	public static final String DESTINATION_NAME = "key_dest_name";

	// When this key is present in the arguments this screen was opened
	// from explore destination.
	public static final String EXPLORE_NAV_HOTELS = "navigation_From_explore_destination";
	/**
	 * Their labels show whether the hotel is in the trip or in the favorites; they are bound in
	 * initUI and relabelled after each add or remove.
	 */
	Button btnAddToTrip ;
	Button btnAddToFav;
	/**
	 * Supplies the online check and the progress dialog used before each network request.
	 */
	private CCApplication application = null;

	private CCHotelController hotelCntrl;
	/**
	 * Stays null until the hotel-by-id response arrives when no parcel was passed. setDataToUI may
	 * replace it with the trip's saved hotel object of the same id, so later price and room edits
	 * change the trip's object directly.
	 */
	private ModelHotel hotel;
	private Favorites favorites;
	private ModelTrip tripPlanSelectedDestination;
	private ModelPlan tripPlanCustomized;
	private long position;
	private TextView tvPrice;
	/**
	 * Hotel cost currently included in the trip total. It is read from the activity on create and
	 * written back whenever it changes, so a new instance of this screen starts from the same
	 * value.
	 */
	private Integer oldHotelCost;
	/**
	 * True only when the arguments contain EXPLORE_NAV_HOTELS; this mode skips all trip state and
	 * hides the add-to-trip button.
	 */
	private boolean isFromExplore = false;
	private String destinationID, hotelID;
	/**
	 * Opened only in explore mode; saveRecentActivity depends on it being set.
	 */
	private CCDataBaseHelper dataBaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each key is optional; a missing key leaves its field null (or false for the explore
		// flag).
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(CCHotelDetailFragment.EXPLORE_NAV_HOTELS))
				isFromExplore = true;
			if (bundle.containsKey(CCHotelDetailFragment.DESTINATION_ID))
				destinationID = bundle
						.getString(CCHotelDetailFragment.DESTINATION_ID);
			if (bundle.containsKey(CCHotelDetailFragment.HOTEL_ID))
				hotelID = bundle.getString(CCHotelDetailFragment.HOTEL_ID);
			if (bundle.containsKey(ModelHotel.class.getSimpleName()))
				hotel = bundle.getParcelable(ModelHotel.class.getSimpleName());
		}
		// The host must be a CCHomeActivity; this cast is repeated throughout the class.
		oldHotelCost = ((CCHomeActivity) getActivity()).getOldHotelCost();
		
		// Runs here, before onCreateView, so the trip state is loaded and any hotel fetch has
		// started before the views are built.
		initialize();
		try {
			if(isFromExplore){
				// The database is opened only for explore navigation. When the hotel still has to
				// be fetched, the recent-activity entry is written from onAPIResponse instead.
				dataBaseHelper = CCDataBaseHelper.getInstance(getActivity().getApplicationContext());
				dataBaseHelper.openDataBase();
				if(hotel != null) {
					saveRecentActivity(hotel);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Save RecentActivity in DataBase.
	 * @param hotelIn
	 */
	private void saveRecentActivity(ModelHotel hotelIn) {
		// Builds an entry of type "hotel" stamped with the current time in milliseconds. Failures
		// are caught and printed, so the screen still opens if the database write fails.
		try {
			RecentActivity recentActivity = new RecentActivity();
			recentActivity.setId(hotelIn.getHotelId());
			recentActivity.setName(hotelIn.getHotelName());
			recentActivity.setType("hotel");
			recentActivity.setDestinationId(hotelIn.getDestinationId());
			recentActivity.setDestinationName(hotelIn.getDestinationName());
			recentActivity.setLastAccessedTime(System.currentTimeMillis());
			dataBaseHelper.insertOrUpdateNewRecentActivity(recentActivity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Guest counts and dates taken from the trip plan request; they are only filled on the trip
	 * path.
	 */
	int adultCount;
	int childrenCount;
	String checkInDate;
	String checkOutDate;

	private void initialize() {
		// Trip path: the selected destination and customized plan come from the activity, and
		// destinationID is replaced by the destination's own id.
		application = (CCApplication) getActivity().getApplication();
		hotelCntrl = new CCHotelController();
		favorites = getFavorites();
		
		if(!isFromExplore) {
			tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
					.getTripPlanSelectedDestination();
			tripPlanCustomized = ((CCHomeActivity) getActivity())
					.getTripPlanCustomized();
			destinationID = tripPlanSelectedDestination.getDestinationId();
			
			List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity())
					.getPlanRequestParam();
			if (lstParam != null) {
				// Only the "adults" and "children" names are read; other params are ignored, and
				// if a name repeats, the last value wins.
				for (BasicNameValuePair bNVP : lstParam) {
					if (bNVP.getName().equals("adults"))
						adultCount = Integer.parseInt(bNVP.getValue());
					if (bNVP.getName().equals("children"))
						childrenCount = Integer.parseInt(bNVP.getValue());
				}
			}
			// Dates are copied only when the destination has hotel info; otherwise they stay null.
			if(tripPlanSelectedDestination != null && tripPlanSelectedDestination.getHotelInfo() != null) {
				checkInDate = tripPlanSelectedDestination.getHotelInfo().getCheckInDate();
				checkOutDate = tripPlanSelectedDestination.getHotelInfo().getCheckOutDate();
			}
		}
		
		//If hotel not available from the explore destination then make an api call to load the hotel.
		if(hotel == null) {
			// The result comes back asynchronously in onAPIResponse as apiIndex 20, which then
			// fills the views.
			getHotelFromServer(destinationID, hotelID);
		}
	}
	
	/**
	 * Get Hotel info from server if hotel object not passed properly.
	 * @param destinationID
	 * @param activityID
	 */
	private void getHotelFromServer(String destinationID, String activityID) {
		// Offline, only a toast is shown and hotel stays null, so the detail views are not filled.
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true, 20);
			// The same index 20 passed here is returned as apiIndex, letting onAPIResponse tell
			// this request apart from the favorite call (15).
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.getHotelByID(20, destinationID, activityID, getHotelRequestParam(), this);
		} else {
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.internet_disabled_error_message);
		}
	}
	
	/**
	 * Request params for the hotel api; none are sent.
	 * @return
	 */
	private List<BasicNameValuePair> getHotelRequestParam() {
		// Returning null means no extra parameters are sent with the hotel request.
		return null;
	}

	/**
	 * This method is used to get User Favorites.
	 * 
	 * @return
	 */
	private Favorites getFavorites() {
		// Parses the favorites JSON stored for the user. On a parse failure, or when nothing is
		// stored, the result is null, and isFavorite receives that null.
		Favorites favorites = null;
		try {
			// Check if User favorite are already there so show them accordingly
			favorites = new Gson().fromJson(
					CCUtility.getUserFavoriteJsonResponse(getActivity()
							.getApplicationContext()), Favorites.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return favorites;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it; the activity's fragment manager attaches
		// it.
		View view = inflater.inflate(R.layout.fragment_cc_hotel_detail,
				container, false);
		
		// Registers click listeners; the detail fields are filled only if the hotel is already
		// known.
		initUI(view);
		// Track Google Analytics
		CCUtility.sendGAScreen(getActivity(), "Hotel_Detail");
		return view;
	}

	/**
	 * Initialized all UI components.
	 * 
	 * @param view
	 */
	private void initUI(View view) {
		// Top bar icons get their listener inside CCUtility.setUpTopBarUI, which is given this
		// fragment in setDataToUI.
		btnAddToTrip = (Button) view.findViewById(R.id.btnAddToTrip);
		btnAddToFav = (Button) view.findViewById(R.id.btnAddToFav);

		btnAddToTrip.setOnClickListener(this);
		btnAddToFav.setOnClickListener(this);
		view.findViewById(R.id.ivGettingHere).setOnClickListener(this);
		view.findViewById(R.id.tvPhotos).setOnClickListener(this);
		view.findViewById(R.id.tvChange).setOnClickListener(this);
		view.findViewById(R.id.tvViewAll).setOnClickListener(this);
		view.findViewById(R.id.tvReadMore).setOnClickListener(this);
		
		//If Hotel is not retrieve earlier then retrieve whole hotel info by calling hotel api in success api response.
		if(hotel != null)
			setDataToUI(view);
	}
	
	/**
	 * Set Data to UI. 
	 * @param view
	 */
	private void setDataToUI(View view) {
		// In explore mode, 0 is passed instead of the trip-summary icon resource.
		int drawableActivityAdded = 0;
		if(!isFromExplore)
			drawableActivityAdded = R.drawable.nav_addto_trips;
		
		CCUtility.setUpTopBarUI(view, getString(R.string.Hotels),
				hotel.getHotelName(), R.drawable.nav_brand_logo,
				R.drawable.nav_map, drawableActivityAdded, this);
		view.findViewById(R.id.top_bar).setBackgroundResource(
				getResources().getColor(android.R.color.transparent));

		TextView tvPhotos = (TextView) view.findViewById(R.id.tvPhotos);
		TextView tvHotelName = (TextView) view.findViewById(R.id.tvHotelName);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		TextView tvPernight = (TextView) view.findViewById(R.id.tvPernight);
		
		TextView tvHotelRating = (TextView) view.findViewById(R.id.tvHotelRating);
		TextView tvGuestRating = (TextView) view.findViewById(R.id.tvGuestRating);
		TextView tvGuestRatingGrade = (TextView) view.findViewById(R.id.tvGuestRatingGrade);
		TextView tvMoreAmenitiesCount = (TextView) view.findViewById(R.id.tvMoreAmenitiesCount);
		TextView tvViewAll = (TextView) view.findViewById(R.id.tvViewAll);
		
		ImageView ivAmenities1 = (ImageView) view.findViewById(R.id.ivAmenities1);
		ImageView ivAmenities2 = (ImageView) view.findViewById(R.id.ivAmenities2);
		ImageView ivAmenities3 = (ImageView) view.findViewById(R.id.ivAmenities3);
		ImageView ivAmenities4 = (ImageView) view.findViewById(R.id.ivAmenities4);
		ImageView ivGettingHere = (ImageView) view.findViewById(R.id.ivGettingHere);
		
		TextView tvSummaryCount = (TextView) view.findViewById(R.id.tvSummaryCount);
		TextView tvReviewersThink = (TextView) view.findViewById(R.id.tvReviewersThink);
		TextView tvMostReviewersSay = (TextView) view.findViewById(R.id.tvMostReviewersSay);
		
		tvRoomTypeName = (TextView) view.findViewById(R.id.tvRoomTypeName);
		tvRoomPrice = (TextView) view.findViewById(R.id.tvRoomPrice);
		TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);

		CCRectangleImageView ivHotelImage = (CCRectangleImageView) view
				.findViewById(R.id.ivHotelImage);
		// The default image shows until the display picture loads, or for good if it is null.
		ivHotelImage.setDefaultImageResId(R.drawable.dummy_image);

		// Load Display Pic image
		if (hotel.getDisplayPic() != null) {
			ivHotelImage.setImageUrl(
					hotel.getDisplayPic(),
					VolleyHelper.getInstance(
							getActivity().getApplicationContext())
							.getImageLoader());
		}
		// Shows a count such as "5 photos"; with no photos the link is removed, so showPhotos
		// cannot be reached.
		if (hotel.getPhotos() != null && hotel.getPhotos().size() > 0)
			tvPhotos.setText(hotel.getPhotos().size() + " "
					+ getString(R.string.photos));
		else
			tvPhotos.setVisibility(View.GONE);
		tvHotelName.setText(hotel.getHotelName());
		// Price falls back in order: price above 0, then regular price above 0, then "NA". For
		// example, price 0 and regular price 4500 shows "4500".
		if(hotel.getPrice() != null && hotel.getPrice() > 0)
			tvPrice.setText(String.valueOf(hotel.getPrice()));
		else if(hotel.getRegularPrice() != null && hotel.getRegularPrice() > 0)
			tvPrice.setText(String.valueOf(hotel.getRegularPrice()));
		else
			tvPrice.setText("NA");
		
		tvPernight.setText(getPerNightText());
		
		tvHotelRating.setText(hotel.getStarRatingText());
		
		// The guest rating block appears only when the TrustYou summary has a score; otherwise the
		// rating, its label and the review count are hidden.
		if(hotel.getApiParams() != null && hotel.getApiParams().getTrustYou() != null 
				&& hotel.getApiParams().getTrustYou().getSummary() != null 
				&& hotel.getApiParams().getTrustYou().getSummary().getScore() != null) {
			view.findViewById(R.id.rlGuestRating).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tvGuestRatingText).setVisibility(View.VISIBLE);
			
			Summary summary = hotel.getApiParams().getTrustYou().getSummary();
			tvGuestRating.setText(String.valueOf(summary.getScore()));
			tvGuestRating.setBackgroundResource(CCUtility.getGuestRatingBackground(summary.getScore()));
			
			tvGuestRatingGrade.setText(summary.getScoreDescription());
			// The "$1" placeholder in the Summary_reviews string is replaced with the review
			// count, for example 120.
			tvSummaryCount.setText(getString(R.string.Summary_reviews).replace("$1", String.valueOf(summary.getReviewsCount())));
		} else {
			view.findViewById(R.id.rlGuestRating).setVisibility(View.GONE);
			view.findViewById(R.id.tvGuestRatingText).setVisibility(View.GONE);
			tvSummaryCount.setVisibility(View.GONE);
		}
		
		if(hotel.getApiParams() != null && hotel.getApiParams().getTrustYou() != null 
				&& hotel.getApiParams().getTrustYou().getHotelType() != null 
				&& hotel.getApiParams().getTrustYou().getHotelType().size() > 0) {

			// Short texts are joined with ", ", and the last two characters are cut to drop the
			// trailing separator. For example, Family and Business become "Family, Business".
			ArrayList<HotelType> lstHotelTypes = (ArrayList<HotelType>) hotel.getApiParams().getTrustYou().getHotelType();
			String strReviewersThink = new String();
			for(HotelType hType : lstHotelTypes) {
				strReviewersThink += hType.getShortText() + ", "; 
			}
			if(strReviewersThink.length() > 0)
				strReviewersThink = strReviewersThink.substring(0,strReviewersThink.length() - 2);
			tvReviewersThink.setText(strReviewersThink);
		} else {
			view.findViewById(R.id.tvReviewersThinkText).setVisibility(View.GONE);
			tvReviewersThink.setVisibility(View.GONE);
		}
		
		if(hotel.getApiParams() != null && hotel.getApiParams().getTrustYou() != null 
				&& hotel.getApiParams().getTrustYou().getSummary() != null
				&& hotel.getApiParams().getTrustYou().getSummary().getCategories() != null 
				&& hotel.getApiParams().getTrustYou().getSummary().getCategories().size() > 0) {

			// Each category is quoted before joining, so Clean and Quiet become "\"Clean\",
			// \"Quiet\"".
			ArrayList<String> lstCategories = hotel.getApiParams().getTrustYou().getSummary().getCategories();
			String strMostReviewerSay = new String();
			for(String strCat : lstCategories) {
				strMostReviewerSay += "\"" + strCat + "\", ";
			}
			if(strMostReviewerSay.length() > 0)
				strMostReviewerSay = strMostReviewerSay.substring(0, strMostReviewerSay.length() - 2);
			tvMostReviewersSay.setText(strMostReviewerSay);
		} else {
			view.findViewById(R.id.tvMostReviewersSayText).setVisibility(View.GONE);
			tvMostReviewersSay.setVisibility(View.GONE);
		}
		
		// Without API params, the reviews header is removed and read-more is made INVISIBLE, which
		// keeps its layout space.
		if(hotel.getApiParams() == null) {
			view.findViewById(R.id.tvReviewsText).setVisibility(View.GONE);
			view.findViewById(R.id.tvReadMore).setVisibility(View.INVISIBLE);
		}
		
		// Fills the room type and room price labels, choosing a default room if none is selected.
		setRoomTypeSelected();
		
		// Up to four amenity icons are set from the first four facilities. With more than four,
		// the remainder is counted, for example 7 facilities give "+ 3 more"; otherwise the
		// view-all link is hidden.
		if(hotel.getHotelFacilities().size() > 0) {
			ivAmenities1.setImageResource(CCUtility.getAmenityResource(hotel.getHotelFacilities().get(0)));
		}
		if(hotel.getHotelFacilities().size() > 1) {
			ivAmenities2.setImageResource(CCUtility.getAmenityResource(hotel.getHotelFacilities().get(1)));
		}
		if(hotel.getHotelFacilities().size() > 2) {
			ivAmenities3.setImageResource(CCUtility.getAmenityResource(hotel.getHotelFacilities().get(2)));
		}
		if(hotel.getHotelFacilities().size() > 3) {
			ivAmenities4.setImageResource(CCUtility.getAmenityResource(hotel.getHotelFacilities().get(3)));
		}
		if(hotel.getHotelFacilities().size() > 4) {
			tvMoreAmenitiesCount.setText("+ " + (hotel.getHotelFacilities().size() - 4) + " more");
		} else {
			tvViewAll.setVisibility(View.GONE);
		}
		
		if(hotel.getAddress() != null && hotel.getAddress().length() > 0) {
			tvAddress.setText(hotel.getAddress());
		} else {
			view.findViewById(R.id.tvAddressText).setVisibility(View.GONE);
			tvAddress.setVisibility(View.GONE);
		}
		
		// The getting-here icon becomes INVISIBLE only when both coordinates are null or not
		// positive. The check at the end of this method separately removes it when both are
		// exactly 0.
		if((hotel.getLatitude() == null || hotel.getLatitude() <= 0) && (hotel.getLongitude() == null || hotel.getLongitude() <= 0))
			view.findViewById(R.id.ivGettingHere).setVisibility(View.INVISIBLE);
		
		// The favorite label is decided from the favorites loaded in initialize.
		if (hotelCntrl.isFavorite(favorites, hotel)) {
			btnAddToFav.setText(getString(R.string.Remove_from_favorie));
		} else {
			btnAddToFav.setText(getString(R.string.addtofav));
		}
		
		// This is check hotel is added to trip or not
		if (isFromExplore) {
			btnAddToTrip.setVisibility(View.GONE);
		} else if (tripPlanSelectedDestination.getHotelInfo().getHotel() != null 
				&& tripPlanSelectedDestination.getHotelInfo().getHotel().getHotelId().equals(hotel.getHotelId())) {
			// Fields missing on the saved trip hotel are filled from the displayed hotel, and only
			// where the saved value is null. Room selection and price already stored in the trip
			// are kept.
			ModelHotel savedHotel = tripPlanSelectedDestination.getHotelInfo()
					.getHotel();
			if(hotel.getApiParams() != null && savedHotel.getApiParams() == null)
				savedHotel.setApiParams(hotel.getApiParams());
			if(hotel.getDestinationId() != null && savedHotel.getDestinationId() == null)
				savedHotel.setDestinationId(hotel.getDestinationId());
			if(hotel.getDestinationName() != null && savedHotel.getDestinationName() == null)
				savedHotel.setDestinationName(hotel.getDestinationName());
			if(hotel.getHotelScore() != null && savedHotel.getHotelScore() == null)
				savedHotel.setHotelScore(hotel.getHotelScore());
			if(hotel.getIsAvailable() != null && savedHotel.getIsAvailable() == null)
				savedHotel.setIsAvailable(hotel.getIsAvailable());
			
			//Update HOTEL
			hotel = savedHotel;
			btnAddToTrip.setText(getString(R.string.Remove_from_trips));
		} else {
			// A null availability counts as not available.
			if(hotel.getIsAvailable() != null && hotel.getIsAvailable())
				btnAddToTrip.setText(getString(R.string.addtotrip));
			else
				btnAddToTrip.setText(getString(R.string.Not_available));
		}
		
		if(hotel != null && hotel.getLongitude() != null && hotel.getLatitude() != null
				&& hotel.getLongitude() == 0 && hotel.getLatitude() == 0) {
			view.findViewById(R.id.ivGettingHere).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Explore mode shows one night. The trip path adds the single and double room counts and the
	 * stay days; for example 1 single, 1 double and 3 days gives "2 <rooms>\n 3 <nights>" using
	 * the resource strings. Any exception returns the text built so far.
	 */
	private String getPerNightText() {
		String perNight = new String();
		try {
			if(isFromExplore) {
				perNight = "1 " + getString(R.string.night);
			} else {
				ModelHotelInfo hotelInfo = tripPlanSelectedDestination.getHotelInfo();
				int room = hotelInfo.getSingleRooms() + hotelInfo.getDoubleRooms();
				perNight += room;
				if(room > 1)
					perNight += " " + getString(R.string.rooms) + "\n";
				else
					perNight += " " + getString(R.string.room) + "\n";
				
				perNight += " " + hotelInfo.getStayDays();
				if(hotelInfo.getStayDays() > 1)
					perNight += " " + getString(R.string.nights);
				else
					perNight += " " + getString(R.string.night);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return perNight;
	}

	@Override
	public void onResume() {
		// Passes false while this screen is visible and true once it is paused.
		super.onResume();
		((CCHomeActivity) getActivity()).lockDrawer(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((CCHomeActivity) getActivity()).lockDrawer(true);
	}
	
	/**
	 * Bound in setDataToUI and written by setRoomTypeSelected.
	 */
	TextView tvRoomTypeName, tvRoomPrice;
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reacts only to the room type dialog; any other dialog dismissed with this listener is
		// ignored.
		if (dialog instanceof CCHotelRoomTypeDialog) {
			CCHotelRoomTypeDialog hotelRoomTypeDialog = (CCHotelRoomTypeDialog) dialog;
			// The dialog's room list, with its selection, replaces the hotel's rooms before the
			// price is recomputed.
			hotel.setRooms(hotelRoomTypeDialog.getLstRooms());
			
			// With no price, the regular price is rounded half up. For example, 1234.6 becomes
			// 1235. If the regular price is also null, the price stays null.
			Integer price =  hotel.getPrice();
			if(price == null && hotel.getRegularPrice() != null) {
				double d = hotel.getRegularPrice();
				price = (int) (d+0.5);
			}
			
			// Use the cost of the first selected room that has one
			if(hotel.getRooms() != null) {
				for(ModelRoom room : hotel.getRooms()) {
					if(room.getSelected() != null && room.getSelected() && room.getRoomCost() != null) {
						price = room.getRoomCost();
						break;
					}
				}
			}
			
			// With no price at all, only the room labels are refreshed; the hotel price and the
			// trip totals stay as they were.
			if(price == null) {
				setRoomTypeSelected();
				return;
			}
			
			hotel.setPrice(price);
			// Worked out once, so both trip blocks below agree even though the first block changes
			// oldHotelCost.
			boolean inTrip = !isFromExplore && hotelCntrl.isHotelAdded(tripPlanSelectedDestination, hotel);
			
			// When this hotel is in the trip, the trip total is changed by the difference between
			// the previously counted cost and the new one. The new cost is then stored here and in
			// the activity, so the next change subtracts the right amount.
			if(inTrip) {
				CCUtility.updateTripTotalPrice(getActivity(),oldHotelCost,hotel.getPrice());
				oldHotelCost = hotel.getPrice();
				
				((CCHomeActivity) getActivity()).setOldHotelCost(oldHotelCost);
			}
			
			tvPrice.setText(String.valueOf(price));
			setRoomTypeSelected();
			
			// When this hotel is in the trip, the selected destination's cost swaps the counted hotel
			// cost for the new price, and every trip entry holding this hotel gets the new price.
			if(inTrip) {
				CCHomeActivity home = (CCHomeActivity) getActivity();
				// The destination is re-read from the activity so the cost change lands on the
				// object it currently holds.
				tripPlanSelectedDestination = ((CCHomeActivity) getActivity()).getTripPlanSelectedDestination();
				// The hotel cost read here is the value from before updateHotelCost runs, so the
				// subtraction removes the old amount. For example, destination 10000, counted 3000
				// and price 3500 give 10500.
				Integer counted = tripPlanSelectedDestination.getHotelInfo().getHotelCost();
				Integer destinationCost = tripPlanSelectedDestination.getDestinationCost();
				if(counted != null && destinationCost != null)
					tripPlanSelectedDestination.setDestinationCost(destinationCost - counted + price);
				
				tripPlanCustomized = home
					.getTripPlanCustomized();
				updateHotelCost(tripPlanCustomized, price, hotel);
			}
		}
	}
	
	private void updateHotelCost(ModelPlan tripPlanCustomized, Integer price,
			ModelHotel hotel) {
		// Every trip entry whose hotel id matches, ignoring case, gets the new cost; entries
		// without hotel info or hotel are skipped.
		for(ModelTrip modelTrip : tripPlanCustomized.getTrip()) {
			if(modelTrip.getHotelInfo() != null) {
				ModelHotelInfo modelHotelInfo = modelTrip.getHotelInfo();
				if(modelHotelInfo.getHotel() != null && 
						modelHotelInfo.getHotel().getHotelId().equalsIgnoreCase(hotel.getHotelId())) {
					
					modelHotelInfo.setHotelCost(price);
				}
			}
		}
	}
	
	/**
	 * Set Room type selected.
	 */
	private void setRoomTypeSelected() {
		// Picks the room to show in three tiers: the first selected room; else the first room with
		// a positive cost, which is also marked selected; else the first room's type with no
		// price. Any exception, such as a null room list, is swallowed and leaves the labels
		// unchanged.
		try {
			String roomType = null;
			int roomPrice = 0;
			for(ModelRoom room : hotel.getRooms()) {
				if(room.getSelected() != null && room.getSelected()) {
					roomType = room.getRoomType();
					if(room.getRoomCost() != null && room.getRoomCost() > 0)
						roomPrice = room.getRoomCost();
					break;
				}
			}
			
			// A selected room with no positive cost still sets roomType, so this fallback is
			// skipped in that case.
			if(roomType == null && roomPrice == 0) {
				for(ModelRoom room : hotel.getRooms()) {
					if(room.getRoomCost() != null && room.getRoomCost() > 0) {
						// Marking the room selected changes the model, so the room type dialog and
						// onDismiss later see this room as chosen.
						room.setSelected(true);
						roomType = room.getRoomType();
						roomPrice = room.getRoomCost();
						break;
					}
				}
				
				if(roomType == null && roomPrice == 0) {
					if(hotel.getRooms().size() > 0) {
						roomType = hotel.getRooms().get(0).getRoomType();
						roomPrice = 0;
					}
				}
			}
			
			tvRoomTypeName.setText(roomType);
			// A price above 0 is shown with the rupee icon; otherwise the not-available text is
			// shown with no icon.
			if(roomPrice > 0) {
				tvRoomPrice.setText(String.valueOf(roomPrice));
				tvRoomPrice.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rupee_small), null, null, null);
			} else {
				tvRoomPrice.setText(getString(R.string.Not_available));
				tvRoomPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View view) {
		// Handles both the screen's views and the top bar icons registered by setUpTopBarUI.
		switch (view.getId()) {
		case R.id.imageButton_topbar_right_icon:
			if (hotel != null) {
				CCUtility.sendGA(getActivity(), "Hotel_Detail", "Map", "map_selected", null, null);
				((CCHomeActivity) getActivity()).addHotelMapFragment(position,
						isFromExplore, hotel);
			}
			break;
		case R.id.tvPhotos:
			if(hotel != null && hotel.getPhotos() != null)
				showPhotos();
			break;
		case R.id.ivGettingHere:
			if (hotel != null)
				((CCHomeActivity) getActivity())
						.showLocationOnMap(hotel.getLatitude(), hotel.getLongitude());
			break;
		case R.id.btnAddToFav:
			// The user must be logged in. The request asks for the opposite of the current
			// favorite state, and local favorites change only after the server reports success.
			if (hotel != null && ((CCHomeActivity) getActivity()).checkIfuserLogedIn()) {
				if (hotelCntrl.isFavorite(favorites, hotel)) {
					favoriteAPICall(false);
				} else {
					favoriteAPICall(true);
				}
			}
			break;
		case R.id.btnAddToTrip:
			try {
				// Removing takes the counted hotel cost off the destination cost, clears the hotel
				// and its cost, and moves the trip total from the hotel price to 0. oldHotelCost
				// becomes 0 so a later add starts from nothing.
				if (hotelCntrl.isHotelAdded(tripPlanSelectedDestination, hotel)) {
					if(tripPlanSelectedDestination != null && tripPlanSelectedDestination.getHotelInfo() != null) {
						Integer prevCost = tripPlanSelectedDestination.getHotelInfo().getHotelCost();
						Integer currentCost = tripPlanSelectedDestination.getDestinationCost();
						
						if(prevCost != null && currentCost != 0) {
							int updatedCost = currentCost - prevCost;
							tripPlanSelectedDestination.setDestinationCost(updatedCost);
						}
					}
					tripPlanSelectedDestination.getHotelInfo().setHotelCost(0);
					tripPlanSelectedDestination.getHotelInfo().setHotel(null);
					
					// The toast is anchored at the trip-summary icon, using its screen position,
					// its width and the top bar height.
					int[] location = new int[2];
					View addedView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
					addedView.getLocationOnScreen(location);
					
					((CCHomeActivity) getActivity()).showCustomToast(
							getString(R.string.Hotel_removed), location, addedView.getMeasuredWidth(),
							getView().findViewById(R.id.top_bar).getMeasuredHeight(),
							R.id.imageButton_topbar_right_before1_icon);

					if(hotel.getIsAvailable() != null && hotel.getIsAvailable())
						btnAddToTrip.setText(getString(R.string.addtotrip));
					else
						btnAddToTrip.setText(getString(R.string.not_available));

					CCUtility.updateTripTotalPrice(getActivity(), hotel.getPrice(), 0);
					oldHotelCost = 0;
					((CCHomeActivity) getActivity()).setOldHotelCost(oldHotelCost);
				} else {
					// Adding works only for an available hotel. The message says "changed" when
					// another hotel was already set, and the trip total is updated from the
					// previously counted cost to this hotel's price.
					if(hotel.getIsAvailable() != null && hotel.getIsAvailable()) {
						String notificationText = getString(R.string.Hotel_changed);
						if(tripPlanSelectedDestination.getHotelInfo().getHotel() == null)
							notificationText = getString(R.string.Hotel_added);
						hotelCntrl.addHotel(tripPlanSelectedDestination, hotel);
						
						int[] location = new int[2];
						View addedView = getView().findViewById(R.id.imageButton_topbar_right_before1_icon);
						addedView.getLocationOnScreen(location);
						((CCHomeActivity) getActivity()).showCustomToast(notificationText, location, addedView.getMeasuredWidth(), 
								getView().findViewById(R.id.top_bar).getMeasuredHeight(), R.id.imageButton_topbar_right_before1_icon);
						btnAddToTrip.setText(getString(R.string.Remove_from_trips));
						
						CCUtility.updateTripTotalPrice(getActivity(), oldHotelCost, hotel.getPrice());
						oldHotelCost = hotel.getPrice();
						((CCHomeActivity) getActivity()).setOldHotelCost(oldHotelCost);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.tvReadMore:
			if(hotel != null)
				showHotelReview();
			break;
		case R.id.tvViewAll:
			if(hotel != null)
				showAmenitiesDialog();
			break;
		case R.id.tvChange:
			if(hotel != null)
				showRoomTypeDialog();
			break;
		case R.id.rl_topbar_back_button_container:
			// Closes this screen by popping the back stack.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.imageButton_topbar_right_before1_icon:
			CCUtility.sendGA(getActivity(), "Hotel_Detail", "Trip_Summary", "trip_summary_selected", null, null);
			((CCHomeActivity) getActivity()).addTripItenaryFragment(hotel.getHotelName());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Show Hotel Review fragment
	 */
	private void showHotelReview() {
		((CCHomeActivity) getActivity()).addHotelReviewFragment(hotel);
	}
	
	/**
	 * Explore mode opens the dialog for 1 room and 1 night. The trip path passes the total of
	 * single and double rooms and the stay days. The dismiss listener sends the user's choice back
	 * to onDismiss.
	 */
	private void showRoomTypeDialog() {
		CCHotelRoomTypeDialog roomTypeDialog;
		//If navigate this activity from destination then no need to show total data.
		if (isFromExplore) {
			roomTypeDialog = new CCHotelRoomTypeDialog(getActivity(), hotel.getRooms(), 1, 1, android.R.style.Theme_Translucent_NoTitleBar);
		} else {
			roomTypeDialog = new CCHotelRoomTypeDialog(getActivity(),
					hotel.getRooms(), tripPlanSelectedDestination.getHotelInfo()
					.getSingleRooms()
					+ tripPlanSelectedDestination.getHotelInfo().getDoubleRooms(),
					tripPlanSelectedDestination.getHotelInfo().getStayDays(),
					android.R.style.Theme_Translucent_NoTitleBar);
		}
		roomTypeDialog.setOnDismissListener(this);
		roomTypeDialog.show();
	}
	
	private void showAmenitiesDialog() {
		CCHotelAmenitiesDialog amenityDialog = new CCHotelAmenitiesDialog(getActivity(), hotel.getHotelFacilities(), 
				android.R.style.Theme_Translucent_NoTitleBar);
		amenityDialog.show();
	}

	/**
	 * This method is used to build Request Payload object.
	 * 
	 * @param isAdd
	 * @return
	 */
	private JSONObject getRequestPayload(boolean isAdd) {
		// Builds {"data":{"add" or
		// "remove":[{"type":"hotel","destination_id","entity_id"}]},"token","user_id"}. A JSON
		// error is printed, and the partly built object is still returned.
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		try {

			JSONObject jsonData = new JSONObject();
			jsonData.put("type", "hotel");
			jsonData.put("destination_id", destinationID);
			jsonData.put("entity_id", hotel.getHotelId());

			data.put(jsonData);

			JSONObject favouriteJson = new JSONObject();
			if (isAdd) {
				favouriteJson.put("add", data);
			} else {
				favouriteJson.put("remove", data);
			}
			result.put("data", favouriteJson);
			result.put("token", CCUtility.getUserToken(getActivity()
					.getApplicationContext()));
			result.put("user_id", CCUtility.getUserID(getActivity()
					.getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * Make favorite api call
	 */
	private void favoriteAPICall(boolean isAdd) {
		// The index 15 passed here returns as apiIndex so the response is handled as a favorite
		// update.
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true, 15);
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.addFavourite(15,
							getRequestPayload(isAdd), this);
		} else {
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.internet_disabled_error_message);
		}
	}
	
	/**
	 * Handles both the favorite api (15) and the hotel by id api (20), told apart by apiIndex.
	 */
	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		// The progress dialog is dismissed for every response. Only successful responses with a
		// valid token are parsed further, and parse failures are caught and printed.
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		application.dismissProgressDialog();

		try {
			if (success) {
				JSONObject jsonObject = new JSONObject(response);
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
					switch (apiIndex) {
					case 15:
						// An "error" key shows its message in a single-button dialog, and
						// favorites are left unchanged.
						if (jsonObject.has("error")) {
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), message,
									getString(R.string.close), -1, this);
						} else {
							updatedFavorites();
						}
						break;
					case 20:
						if (jsonObject.has("error")) {
							String message = jsonObject.optString("message");
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), message,
									getString(R.string.close), -1, this);
						} else {
							// The whole response is parsed as the hotel. Its destination id is set
							// to the one requested, then the views are filled, the recent activity
							// is saved in explore mode, and the hotel is handed to the activity as
							// a one-item list.
							hotel = new Gson().fromJson(response, ModelHotel.class);
							hotel.setDestinationId(destinationID);
							setDataToUI(getView());
							try{
							if (isFromExplore && hotel != null) {
								saveRecentActivity(hotel);
							}} catch (Exception ex) {}
							((CCHomeActivity) getActivity()).setCustomizedHotels(new ArrayList<ModelHotel>() {{
								add(hotel);
							}});
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Updated Favorites and UI according to favorite add and remove action.
	 */
	private void updatedFavorites() {
		// add or remove from sharedpref
		if (hotelCntrl.isFavorite(favorites, hotel)) {
			hotelCntrl.removeHotelFromFavSharedPref(getActivity()
					.getApplicationContext(), hotel);
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.Removed_from_favorites);
		} else {
			hotelCntrl.addHotelToFavSharedPref(getActivity()
					.getApplicationContext(), hotel);
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.Added_to_favorites);
		}

		favorites = getFavorites();

		if (hotelCntrl.isFavorite(favorites, hotel)) {
			btnAddToFav.setText(getString(R.string.Remove_from_favorie));
		} else {
			btnAddToFav.setText(getString(R.string.addtofav));
		}
	}

	/**
	 * Each photo URL is wrapped as a CCPhoto, and the photo count is set to the number of URLs
	 * before the photo screen opens.
	 */
	private void showPhotos() {
		ArrayList<CCPhoto> lstPhotos = new ArrayList<CCPhoto>();
		for (String str : hotel.getPhotos()) {
			CCPhoto photo = new CCPhoto();
			photo.setImageUrl(str);
			lstPhotos.add(photo);
		}
		CCPhotos photos = new CCPhotos();
		photos.setPhotoCollectionName(hotel.getHotelName());
		photos.setPhotos(lstPhotos);
		photos.setPhotoCount(lstPhotos.size());

		// Track Google Analytics
		CCUtility.sendGA(getActivity(), "Hotel_Detail", "Photos",
				"photos_clciked", null, null);

		((CCHomeActivity) getActivity()).addPhotoFragment(photos,
				hotel.getHotelName());
	}
}
