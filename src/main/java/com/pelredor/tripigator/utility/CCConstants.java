/*
 * Holds the app's shared constants: numeric defaults for trip planning and paging, string tags for
 * search object types, stored record types, preference keys and analytics names, plus small enums
 * that carry display text. Its few methods are stateless lookups that turn a code or enum value
 * into a drawable id, a label or an analytics screen name, so they can be called in any order.
 */
package com.pelredor.tripigator.utility;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.view.CCEnergyLevelDialog;
import com.pelredor.tripigator.view.CCPriceRangeDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Every primitive and String field here is a compile-time constant, which javac copies into each
 * class that reads it; after changing a value, rebuild those classes or they keep the old one.
 */
public class CCConstants {
	public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
	// GCM sender (project number) that push registration asks an id for
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// to keep last viewed activities/site/hotel
	public static final int MAX_RECENT_ACTIVITIES = 7;
	
	public static final int DEFAULT_DATE_RANGE_FOR_EXPLORE = 1; // days
	/**
	 * The default party is 2 adults and 0 children; MINIMUM_ADULT_COUNT_TRIP_PLAN sets a floor of
	 * 1 adult, and no floor is declared for children.
	 */
	public static final int DEFAULT_ADULT_COUNT_TRIP_PLAN = 2;
	public static final int DEFAULT_CHILD_COUNT_TRIP_PLAN = 0;
	public static final int MINIMUM_ADULT_COUNT_TRIP_PLAN = 1;
	public static final int DEFAULT_DATE_RANGE_TRIP_PLAN = 2; // days
	public static final int MIN_DIFF_HOTEL_PRICE_RANGE = 500;
	public static final int MY_TRIPS_PAGE_COUNT = 5;
	

	/**
	 * These defaults are constants of the dialog classes' own enums, so renaming NORMAL or PREMIUM
	 * there breaks these lines.
	 */
	public static final CCEnergyLevelDialog.EnergyLevel DEFAULT_ENERGY_LEVEL_PLAN_TRIP = CCEnergyLevelDialog.EnergyLevel.NORMAL;
	public static final CCPriceRangeDialog.PriceRange DEFAULT_PRICE_RANGE_PLAN_TRIP = CCPriceRangeDialog.PriceRange.PREMIUM;
	
	// if swipeForCurrentPage is before this page, we should not call pagination
	public static final int PAGE_BEFORE_PAGINATION_STARTS = 2;
	public static final int SERVER_PAGE_COUNT = 10;
	
	
	public static final int TimeOut = 60 * 1000; // time out
	
	public static final String NOTIFICATION_BROADCAST_TYPE = "notification";

	public static final String OTHER_RESTAURANT_TYPE = "Other";

	// explore search object type
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_DESTINATION = "destination";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_ROUTE = "route";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_REGION = "region";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_ACTIVITY = "activity";
	/**
	 * Singular and plural forms are separate constants with different values, so an equals check
	 * against one never matches the other.
	 */
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_ACTIVITIES = "activities";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_HOTEL = "hotel";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_HOTELS = "hotels";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_RESTAURANT = "restaurant";
	public static final String EXPLORE_SEARCH_OBJECT_TYPE_RESTAURANTS = "restaurants";
	

	// database type
	public static final class ACTIVITY_TYPE {
		/**
		 * These values equal the lower-case EXPLORE_SEARCH_OBJECT_TYPE strings for destination,
		 * activity and hotel, but they are separate constants, so changing one leaves the other
		 * unchanged.
		 */
		public static final String DESTINATION = "destination";
		public static final String ACTIVITY = "activity";
		public static final String HOTEL = "hotel";
	}

	
	// category type for recent activities
	public static final class RECENT_ACTIVITY_TYPE {
		/**
		 * These are capitalised, unlike the lower-case ACTIVITY_TYPE values, so a case-sensitive
		 * equals between the two sets never matches.
		 */
		public static final String ACTIVITY = "Activity";
		public static final String HOTEL = "Hotel";
	}

	
	// dates for activities list
	public static final int ACTIVITY_FILTER_TIME_RANGE_START = 1;// days
	public static final int ACTIVITY_FILTER_TIME_RANGE_END = 5;// days

	
	// trip plan constants
	public static final String TRAVEL_TIME_START = "00:00";
	/**
	 * A time parser that accepts only hours 0 to 23 rejects 24:00, so this value has to be
	 * compared as text or handled before any such parsing.
	 */
	public static final String TRAVEL_TIME_ENDS = "24:00";
	

	// about links
	public static final String ABOUT_US_URL = "http://www.travelguide.example/info?page=about_us";
	public static final String TRIPIGATOR_BLOG_URL = "http://www.travelguide.example/blog/app/?mobile_app=true&os=android";
	
	/**
	 * The embedded \n breaks make this one string show as three lines wherever it is displayed as
	 * plain text.
	 */
	public static final String TRIPIGATOR_SHARE_LINK = "I am on Tripigator.\nCheck it out - \nhttps://play.google.com/store/apps/details?id=com.pelredor.tripigator";
	
	/**
	 * Renaming one of these key strings means values saved under the old string are no longer
	 * found under the new one.
	 */
	public static final String SHARED_PREF_LOGIN_STATUS = "key_login_status";
	public static final String SHARED_PREF_LOGIN_TYPE = "key_login_type";
	public static final String SHARED_PREF_USER_NAME = "key_user_name";
	public static final String SHARED_PREF_USER_EMAIL = "key_user_email";
	public static final String SHARED_PREF_FACEBOOK_USER_ID = "key_fb_user_id";
	public static final String SHARED_PREF_FACEBOOK_ACCESS_TOKEN = "key_fb_access_token";
	
	

	/**
	 * The product 86,400,000 is computed in int and then widened to long; it fits below 2^31 - 1,
	 * but multiplying by 30 days in int form would overflow before widening.
	 */
	public static final long ONE_DAY = 1000 * 60 * 60 * 24; // in milliseconds
		
	/**
	 * toString returns the display text, while name() and valueOf keep the upper-case constant
	 * name; NONE is the fallback for input that matches no constant.
	 */
	public static enum CCDestinationRatingType {
		ADVENTURE("Adventure"),
		CULTURE("Culture"),
		FAMILY("Family"),
		FRIENDS("Friends"),
		HIDEAWAY("Hideaway"),
		LIFESTYLE("Lifestyle"),
		NATURE("Nature"),
		ROMANTIC("Romantic"),
		SPIRITUAL("Spiritual"),
		WILDLIFE("Wildlife"),
		NONE("None");
		
		private final String text;
		
		private CCDestinationRatingType(String text) {
			this.text = text;
		}
		
		/**
		 * valueOf matches the constant name exactly, so ADVENTURE parses; the display text
		 * Adventure, other unknown input and null throw, are caught, and give NONE.
		 */
		public static CCDestinationRatingType stringToRatingType(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception e) {
				// For error cases
				return NONE;
			}
		}
		
		@Override
		public String toString() {
			return text;
		}
	};
	
	public static final CharSequence DEGREE_CHAR = "\u00B0";
	
	public static enum LoginType {
		FACEBOOK("facebook"),
		GOOGLE_PLUS("google+"),
		MANUAL("manual");
		
		private final String text;
		
		private LoginType(String text) {
			this.text = text;
		}
		
		/**
		 * GOOGLE_PLUS parses, but its toString text google+ does not and falls back to MANUAL, as
		 * null does, so a value written with toString does not round-trip through this method.
		 */
		public static LoginType stringToLoginType(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception e) {
				// For error cases
				return MANUAL;
			}
		}
		
		@Override
		public String toString() {
			return text;
		}
	};
	
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException even though the final reference cannot be reassigned.
	 */
	public static final List<String> FB_PERMISSIONS = Arrays
			.asList("email", "user_friends", "public_profile");

	
	/**
	 * The equals checks are exact and case-sensitive: b or an unknown code such as X reaches the
	 * last branch and gives the bus image, the same as B, and a null s throws NullPointerException
	 * at the first check.
	 */
	public static int getTransportImage(String s) {
		if (s.equals("B")) {
			return R.drawable.bus_smallest;
		} else if (s.equals("A")) {
			return R.drawable.airplane_smallest;
		} else if (s.equals("C")) {
			return R.drawable.car_smallest;
		} else if (s.equals("F")) {
			return R.drawable.ferry_smallest;
		} else if (s.equals("T")) {
			return R.drawable.train_smallest;
		} else if (s.equals("W")) {
			return R.drawable.walk_smallest;
		} else {
			return R.drawable.bus_smallest;
		}
	}

	/**
	 * Any constant without a case leaves the empty string, and a null argument throws
	 * NullPointerException when the switch reads it.
	 */
	public static String getAmenityText(NetworkConstants.Amenities amenities) {
		String amenityText = "";
		switch (amenities) {
		case AIR_CONDITIONED:
			amenityText = "Air Conditioned";
			break;
		case BAR:
			amenityText = "Bar";
			break;
		case BUSINESS_CENTER:
			amenityText = "Business Center";
			break;
		case CAFE:
			amenityText = "Cafe";
			break;
		case GYM:
			amenityText = "Gym";
			break;
		case INTERNET:
			amenityText = "Internet";
			break;
		case RESTAURANT:
			amenityText = "Restaurant";
			break;
		case ROOM_SERVICE:
			amenityText = "Room Service";
			break;
		case SWIMMING_POOL:
			amenityText = "Swimming Pool";
			break;
		case WI_FI:
			amenityText = "WiFi";
			break;

		}
		return amenityText;
	}

	
	public static enum TripType {
		ECONOMY, STANDARD, LUXURY
	};

	public static enum LoginStatus {
		LOGGED_IN, LOGGED_OUT
	};

	public static enum PlanTripDialogType {
		START_FROM, GOING_TO, PICK_INTEREST, TRIP_CALENDAR, 
		COUNT_TRAVELLING_PEOPLE, PRICE_RANGE, ENERGY_LEVEL
	}
	
	/**
	 * GA constants
	 *
	 */
	public static final class GA {
		public static final class SCREEN {
			public static final String HOME = "Home";
			public static final String TRIP_VIEW = "Trip_View";
			public static final String CARD_VIEW_PLANNED = "Card_View_Planned";
			public static final String CARD_VIEW_MY_TRIPS = "Card_View_My_Trips";
			public static final String CARD_VIEW_SHARED = "Card_View_Shared";
			public static final String DESTINATION_DETAIL = "Destination_Detail";
			public static final String ACTIVITY_LIST = "Activity_List";
			public static final String ACTIVITY_DETAIL = "Activity_Detail";
			public static final String AVOID_DESTINATION = "Avoid_Destination";
			public static final String EATERY_LIST = "Eatery_List";
			public static final String EATERY_DETAIL = "Eatery_Detail";
			public static final String MAP = "Map";
			public static final String MY_FAVOURITE = "My_Favourite";
			public static final String MY_ACCOUNTS = "my_accounts";
			public static final String PROFILE_DETAIL = "Profile_Detail";
			public static final String HOTEL_LIST = "Hotel_List";
			public static final String HOTEL_DETAIL = "Hotel_Detail";
			public static final String DISCOVER_PLACES = "Discover_Places";
			public static final String DISCOVER_PLACES_SEARCH = "Discover_Places_Search";
			public static final String COLLABORATE = "Collaborate";
			public static final String COLLABORATE_CONTACTS = "Collaborate_Contacts";
			public static final String PLAN_A_TRIP = "Plan_A_Trip";
			public static final String TRIP_SUMMARY = "Trip_Summary";
			public static final String PHOTOS = "Photos";
			public static final String HOTEL_REVIEW = "hotel_review";
			public static final String PRACTICALITIES = "Practicalities";
			public static final String HEALTH_LIST = "Practicality_Health_List";
			public static final String ATM_LIST = "Practicality_Atm_List";
			public static final String NAVIGATION_PANEL = "Navigation_Panel";
			public static final String LOGIN = "login";
			public static final String ABOUT_US = "about_us";
			public static final String INTRO_SCREEN = "Landing_Intro_Screen";
			public static final String SIGN_UP = "sign_up";
			public static final String BLOG = "blog";
			public static final String FORGOT_PASSWORD = "Forgot_Password";
			public static final String CHANGE_PASSWORD = "change_password";
			public static final String SETTINGS = "settings";
			public static final String NOTIFICATION_SETTINGS = "notification_settings";
			public static final String ROUTE_LIST = "Route_List";
			public static final String ROUTE_DETAIL = "Route_Detail";
			public static final String NOTIFICATION_LIST = "Notification_List";
			public static final String HELP_SCREEN = "Help_Screen";
			
			public static final String RECENT_ACTIVITY = "recent_activity";
			
			/**
			 * isMyTrip takes precedence: (true, true) gives CARD_VIEW_MY_TRIPS, (false, true)
			 * gives CARD_VIEW_SHARED and (false, false) gives CARD_VIEW_PLANNED.
			 */
			public static String whichCardView(boolean isMyTrip, boolean isShared) {
				return isMyTrip ? CARD_VIEW_MY_TRIPS : (isShared ? CARD_VIEW_SHARED : CARD_VIEW_PLANNED);
			}
		}
	
		public static final class CATEGORY {
			public static final String MY_TRIPS = "My_Trips";
			public static final String RESULTS = "Results";
			public static final String NEAR_ME = "Near_Me";
			public static final String TRIP_SUMMARY = "Trip_Summary";
			public static final String PHOTOS = "Photos";
		}
		
		public static final class ACTION {
			public static final String MAP_SELECTED = "map_selected";
			public static final String PHOTOS_CLICKED = "photos_clciked";
			public static final String CARD_SELECTED = "card_selected";
			public static final String OPTION_SELECTED = "option_selected";
			public static final String TRANSPORT_SELECTED = "transport_selected";
			public static final String PLACE_SELECTED = "place_selected";
			public static final String DESTINATION_SELECTED = "destination_selected";
			public static final String SHOW_DESTINATIONS_NEAR_ME_SELECTED = "show_destinations_near_me_selected";
			public static final String TRIP_SUMMARY_SELECTED = "trip_summary_selected";
			public static final String COLLABORATE_SELECTED = "collaborate_selected";
			public static final String SAVE_SELECTED = "save_selected";
			public static final String UPDATE_SELECTED = "update_selected";
			public static final String MY_TRIP_SELECTED = "mytrip_selected"; 
			public static final String PLAN_NOW = "plan_now";
			public static final String SEARCH_SELECTED = "search_selected";
			public static final String FILTER_SELECTED = "filter_selected";
		}
		
		public static final class LABEL {
			public static final String FB = "fb";
			public static final String EMAIL = "email";
			public static final String PRACTICALITY = "practicality";
			public static final String ACTIVITY = "activity";
			public static final String EATERY = "eatery";
			public static final String CONTACTS = "contacts";
			public static final String GETTING_HERE = "getting_here";
			public static final String HOTEL = "hotel";
			public static final String TOTAL_NUM_PLANS = "total_num_plans";
		}
	}
}
