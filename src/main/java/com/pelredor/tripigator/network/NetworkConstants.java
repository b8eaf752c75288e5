/*
 * Holds the server endpoint segments, request index codes and lookup enums that the networking
 * code shares. BASE_URL and GOOGLE_SEARCH_URL are read from JVM system properties when the class
 * initializes and fall back to built-in defaults. Most enums pair each constant with lowercase or
 * display text that toString returns, and several offer a stringTo lookup that falls back to a
 * default constant. THERMAL_VALUE_LIST and RAIN_VALUE_LIST are built once during class
 * initialization.
 */
package com.pelredor.tripigator.network;

import java.util.ArrayList;

public class NetworkConstants {
	// API Regular Methods
	public static final String BASE_URL = System.getProperty("tripigator.base_url", "https://www.journeyplanner.example/m");
	public static final String SIGNUP_LOGIN = "signup";
	public static final String FORGOT_PASSWORD = "recover-password";
	public static final String PROFILE = "my-profile";
	
	public static final String LOGOUT = "logout";
	public static final String MY_FAVORITES = "my-favourites";
	public static final String CHANGE_PASSWORD = "change-password";
	public static final String UPDATE_PROFILE = "update-profile";
	public static final String REGISTER_DEVICE = "register-device";
	public static final String SAVE_UPDATE_TRIP = "save-trip";

	public static final String PLACE_SEARCH = "autocomplete";
	public static final String ROUTE = "route";
	public static final String GET_DESTINATION_BY_ID = "destination";

	public static final String GET_WEATHER = "weather";
	
	
	public static final String PLAN_TRIPS = "v2/trips";
	public static final String GET_HOTELS = "hotel";
	public static final String GET_RESTAURANTS = "restaurant";
	public static final String GET_ACTIVITY = "activity";
	public static final String GET_PHOTOS = "photos";
	public static final String GET_NEAR_BY = "nearby";
	
	public static final String CURRENTLOCATION = "current-location";

	public static final String FAVOURITE = "favourite";
	
	public static final String GET_EXPLORE_SEARCH = "search";
	/**
	 * Unlike the other segments this one starts with '/' and ends with '?', so query parameters
	 * can follow it directly.
	 */
	public static final String GET_BULK_PHOTOS = "/bulk/photos?";
	public static final String GET_EXPLORE_FILTER = "region";
	public static final String AVOID_DESTINATION = "places-been-to";
	public static final String GET_MY_TRIPS = "my-trips";
	public static final String DELETE_MY_TRIP = "delete-trip";
	public static final String GET_TRIP_BY_ID = "get-trip";

	public static final String GET_NOTIFICATIONS = "my-notifications";
	public static final String UPDATE_NOTIFICATIONS = "notification";
	public static final String COLLABORATE = "collaborate";
	
	public static final String GET_SHARED_TRIPS = "trips-shared";
	
	/**
	 * Constant names differ from the text that toString returns, so code that needs the text must
	 * call toString, not name().
	 */
	public static enum Amenities {
		AIR_CONDITIONED("air conditioned"), BAR("bar"), BUSINESS_CENTER("business center"), CAFE("cafe"), GYM("gym"), INTERNET("internet"), SWIMMING_POOL("swimming pool"), RESTAURANT("restaurant"), ROOM_SERVICE("room service"), WI_FI("wi-fi");
		private final String text;

		/**
		 * valueOf matches the constant name, not the text: "GYM" gives GYM, but for "gym" or null
		 * valueOf throws and AIR_CONDITIONED is returned.
		 */
		public static Amenities stringToAmenities(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception ex) {
				return AIR_CONDITIONED;
			}
		}

		private Amenities(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}

	}
	
	/**
	 * toString gives the short three-letter codes, so POSITIVE prints as "pos".
	 */
	public static enum Sentiment {
		POSITIVE("pos"), NEUTRAL("neu"), NEGATIVE("neg");
		private final String text;

		private Sentiment(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	/**
	 * No text field, so toString returns the constant name itself, such as "STAR1_2".
	 */
	public static enum HotelClass {
		STAR1_2, STAR3, STAR4, STAR5, NONE;
	}
	
	public static enum HotelReviewCategory {
		/**
		 * WELLNESS_AREA's text joins its words with a non-breaking space (U+00A0), so it never
		 * equals a string written with an ordinary space.
		 */
		LOCATION("Location"), BEACH("Beach"), HOTEL("Hotel"), HOTEL_BUILDING(
				"Hotel Building"), AMBIANCE("Ambiance"), GROUNDS("Grounds"), RESTAURANT(
				"Restaurant"), SERVICE("Service"), WELLNESS_AREA(
				"Wellness\u00A0Area"), INTERNET("Internet"), PRICE("Price"), ROOM(
				"Room");
		private final String text;

		private HotelReviewCategory(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Plain int codes rather than an enum, running 1 to 3 from RELAXED to ACTIVE.
	 */
	public static final class EnergyValue {
		public static final int RELAXED = 1;
		public static final int NORMAL = 2;
		public static final int ACTIVE = 3;

	}

	public static enum RouteSort {
		ADDED("added"), DURATION("duration"), PRICE("price"), RELEVANCE(
				"relevance");
		private final String text;

		/**
		 * Uses the same name-based lookup as Amenities, so anything unmatched, even the lowercase
		 * text "duration", yields RELEVANCE.
		 */
		public static RouteSort stringToRouteSort(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception ex) {
				return RELEVANCE;
			}
		}

		private RouteSort(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	public static enum EateriesSort {
		DISTANCE("distance"), POPULARITY("popularity");
		private final String text;

		/**
		 * Falls back to POPULARITY; DISTANCE is returned only for the exact name "DISTANCE".
		 */
		public static EateriesSort stringToEateriesSort(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception ex) {
				return POPULARITY;
			}
		}

		private EateriesSort(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	public static enum HotelSort {
		ADDED("added"), DISTANCE("distance"), PRICE("price"), RELEVANCE(
				"relevance");
		private final String text;

		/**
		 * Falls back to RELEVANCE for unmatched names or null, as RouteSort does.
		 */
		public static HotelSort stringToHotelSort(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception ex) {
				return RELEVANCE;
			}
		}

		private HotelSort(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	public static enum ActivitySort {
		ADDED("added"), DISTANCE("distance"), POPULARITY("popularity"), RELEVANCE(
				"relevance");
		private final String text;

		/**
		 * Falls back to RELEVANCE, so "popularity" in lowercase does not give POPULARITY.
		 */
		public static ActivitySort stringToActivitySort(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception ex) {
				return RELEVANCE;
			}
		}

		private ActivitySort(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	public static enum TransportType {
		/**
		 * Each text is the single letter that MyTripsListAdapter.setImage maps to an icon, and
		 * NONE carries an empty string.
		 */
		AIRO_PLANE("A"),BUS("B"),CAB("C"),FERRY("F"),TRAIN("T"),WALK("W"),NONE("");
		
		/**
		 * Equals the seven constants declared above, but it is not derived from values(), so it
		 * only stays right while that list is unchanged.
		 */
		public static int length = 7;
		private final String text;

		/**
		 * Unmatched names and null return NONE, whose toString is empty.
		 */
		public static TransportType stringToTransportType(String myEnumString) {
			try {
				return valueOf(myEnumString);
			} catch (Exception ex) {
				return NONE;
			}
		}

		private TransportType(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Tier codes 1 to 4, with FLY_ECONOMY numbered after LUXURY.
	 */
	public static final class TripType {
		public static final int ECONOMY = 1;
		public static final int PREMIUM = 2;
		public static final int LUXURY = 3;
		public static final int FLY_ECONOMY = 4;
	}
	
	public static class ThermalValue {
		public String feelsLike;
		public int thermalIndex;
		public String heatStress;

		/**
		 * Private, so outside code gets instances only through getThermalValueList.
		 */
		private ThermalValue(int thermalIndex, String heatStress,String feelsLike) {
			this.feelsLike = feelsLike;
			this.thermalIndex = thermalIndex;
			this.heatStress = heatStress;
		}

		/**
		 * Builds a new list on each call, with entries added in thermalIndex order 1 to 10, so
		 * index i sits at position i - 1.
		 */
		public static ArrayList<ThermalValue> getThermalValueList() {
			ArrayList<ThermalValue> lstValues = new ArrayList<ThermalValue>();
			lstValues.add(new ThermalValue(1, "Extreme Heat Stress","above 46*C"));
			lstValues.add(new ThermalValue(2, "Strong Heat Stress"," 38*C to 46*C"));
			lstValues.add(new ThermalValue(3, "Moderate Heat Stress","32*C to 38*C"));
			lstValues.add(new ThermalValue(4, "Mild Heat Stress"," 26*C to 32*C"));
			lstValues.add(new ThermalValue(5, "No Heat Stress"," 9*C to 26*C"));
			lstValues.add(new ThermalValue(6, "Slight Cold Stress"," 9*C to 0*C"));				
			lstValues.add(new ThermalValue(7, "Moderate Cold Stress","0*C to  13*C"));
			lstValues.add(new ThermalValue(8, "Strong Cold Stress","  13*C to  27*C"));
			lstValues.add(new ThermalValue(9, "Very Strong Cold Stress"," 27*C to  40*C"));
			lstValues.add(new ThermalValue(10, "Extreme Cold Stress","below  40*C"));			
			return lstValues;			
		}
	}
	
	/**
	 * Built once at class initialization, so every reader shares this one list instance.
	 */
	public static final ArrayList<ThermalValue> THERMAL_VALUE_LIST = ThermalValue.getThermalValueList();
	
	public static class RainValue {
		public int rainIndex;
		public String rainFall;

		private RainValue(int rainIndex, String rainFall) {
			this.rainIndex = rainIndex;
			this.rainFall = rainFall;
		}

		/**
		 * Same layout as the thermal values: indices 1 to 4 sit at positions 0 to 3, from heavy
		 * rainfall down to none.
		 */
		public static ArrayList<RainValue> getRainValueList() {
			ArrayList<RainValue> lstValues = new ArrayList<RainValue>();
			lstValues.add(new RainValue(1, "Heavy Rainfall"));
			lstValues.add(new RainValue(2, "Showers Expected"));
			lstValues.add(new RainValue(3, "Isolated/Scattered Rainfall"));
			lstValues.add(new RainValue(4, "No Rainfall"));
			return lstValues;
		}
	}
	public static final ArrayList<RainValue> RAIN_VALUE_LIST = RainValue.getRainValueList();

	/**
	 * Only display text per condition, with NONE as "none"; there is no lookup method, so mapping
	 * text back to a constant is left to callers.
	 */
	public static enum TodayWeather {
		PARTLY_CLOUDY("Partly Cloudy"), CLEAR("Clear"), FOG("Fog"), MOSTLY_CLOUDY("Mostly Cloudy"), CHANCE_OF_RAIN("Chance of Rain"), CHANCE_OF_SNOW("Chance of Snow"), OVERCAST("Overcast"), CHANCE_RAIN("Chance Rain"), 
		RAIN("Rain"), CHANCE_OF_A_THUNDERSTORM("Chance of a Thunderstorm"), SNOW("Snow"), THUNDERSTORM("Thunderstorm"), THUNDERSTORMS("Thunderstorms"), LIGHT_SNOW("Light Snow"), SNOW_SHOWERS("Snow Showers"), ICE_PELLETS("Ice Pellets"), 
		SCATTERED_CLOUDS("Scattered Clouds"), FLURRIES("Flurries"), FREEZING_RAIN("Freezing Rain"), SLEET("Sleet"), MOSTLY_SUNNY("Mostly Sunny"), PARTLY_SUNNY("Partly Sunny"), HAZE("Haze"), CLOUDY("Cloudy"), SUNNY("Sunny"),
		NONE("none");
		
		private final String text;

		private TodayWeather(String s) {
			text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Request codes run 1 to 30 without gaps, and the second block starts at 201, so every code
	 * here is distinct.
	 */
	public static final int API_INDEX_REGISTER_USER = 1;
	public static final int API_INDEX_LOGIN = 2;
	public static final int API_INDEX_FORGOT_PASSWORD = 3;
	public static final int API_INDEX_PROFILE = 4;
	public static final int API_INDEX_LOGOUT = 5;
	
	public static final int API_INDEX_MY_FAVORITES = 6;
	public static final int API_INDEX_CHANGE_PASSWORD = 7;
	public static final int API_INDEX_UPDATE_PROFILE = 8;
	
	public static final int API_INDEX_REGISTER_DEVICE = 9;
	public static final int API_INDEX_PLAN_TRIPS = 10;
	public static final int API_INDEX_DESTINATION_BY_ID = 11;
	public static final int API_INDEX_WEATHER = 12;
	public static final int API_INDEX_PLACE_SEARCH = 13;
	public static final int API_INDEX_ROUTE_TRIP = 14;
	
	public static final int API_INDEX_ADDFAVOURITE = 15;
	public static final int API_INDEX_ACTIVITY = 16;
	public static final int API_INDEX_GET_PHOTOS = 17;
	public static final int API_INDEX_NEAR_BY = 18;
	public static final int API_INDEX_GET_RESTUARANTS = 19;
	public static final int API_INDEX_GET_HOTELS = 20;
	public static final int API_INDEX_GET_PRACTICALITIES = 21;
	public static final int API_INDEX_GET_EXPLORE_SEARCH = 22;
	public static final int API_INDEX_GET_EXPLORE_REGION = 23;	
	public static final int API_INDEX_AVOID_DESTINATION = 24;	
	public static final int API_INDEX_GET_MY_TRIPS = 25;	
	
	public static final int API_INDEX_SEARCH_PRACTICALITIES = 26;
	public static final int API_INDEX_GET_PRACTICALITIES_DETAILS = 27;

	
	public static final int API_INDEX_GET_NOTIFICATIONS = 28;
	public static final int API_INDEX_UPDATE_NOTIFICATIONS = 29;

	public static final int API_INDEX_GET_HOTEL_SUMMERY = 30;


	public static final int API_DELETE_TRIP = 201;

	public static final int API_INDEX_RENAME_PLAN = 202;
	public static final int API_INDEX_ROUTE_TRIP_RETURN = 203;
	public static final int API_COLLABORATE = 204;
	public static final int API_INDEX_RENAME_AND_COLLABORATE_PLAN = 205;
	public static final int API_INDEX_GET_SHARED_TRIPS	= 206;
	public static final int API_GET_TRIP_BY_ID = 207;
	
	/**
	 * Two codes for the same destination endpoint, so a source lookup and a destination lookup can
	 * be told apart by index.
	 */
	public static final int API_INDEX_DESTINATION_BY_ID_SRC = 208;
	public static final int API_INDEX_DESTINATION_BY_ID_DST = 209;
	
	/**
	 * Two-digit day, then month, then year, the layout that MyTripsListAdapter.getDateAndMonth
	 * slices by character position.
	 */
	public static final String API_DATETIME_FORMAT = "dd-MM-yyyy";
	/**
	 * Read from the tripigator.google_search_url property at class load, or the default when it is
	 * unset; the segments below end in '?', so query parameters append directly.
	 */
	public static final String GOOGLE_SEARCH_URL = System.getProperty("tripigator.google_search_url", "https://maps.googleapis.com/maps/api/place/");
	public static final String GOOGLE_TEXT_SEARCH = "textsearch/json?";
	public static final String GOOGLE_NEAR_BY_SEARCH = "nearbysearch/json?";
	public static final String GOOGLE_PLACE_DETAILS = "details/json?";
	
	
	/**
	 * String values for the two destination kinds: a region or a single place.
	 */
	public static final class Destination_Type {
		public static final String REGION = "region";
		public static final String PLACE = "place";
	}

	/**
	 * Stop-count filter codes; STOP_ALL is -1, which lies outside the 0 to 2 range of the specific
	 * filters.
	 */
	public static final int STOP_NON_STOP = 0;
	public static final int STOP_ONE_STOP = 1;
	public static final int STOP_MULTI_STOP = 2;
	public static final int STOP_ALL = -1;
}
