/*
 * Builds HTTP requests for the app's backend endpoints and a few Google place-search URLs, queues
 * them on one shared Volley RequestQueue, and reports each result to an APIObserver. Public
 * endpoint methods assemble either a GET URL (path segments percent-encoded, query strings built
 * by URLEncodedUtils and joined by validateURL) or a JSON body, then call a private asyncTask
 * overload. That overload attaches the retry policy, tags the request and adds it to the queue.
 * The listener classes hold the observer weakly and pass the caller's requestId back as the index.
 * getInstance must run before any request method, because it creates the queue and image loader
 * the rest rely on.
 */
package com.pelredor.tripigator.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelredor.tripigator.utility.CCUtility;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {

	/**
	 * Initial timeout for every request's DefaultRetryPolicy: 60 * 1000 = 60000 ms.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 60*1000;

	/**
	 * Created eagerly at class load, so getInstance only has to attach the queue and image loader
	 * to it.
	 */
	private static VolleyHelper singleInstance = new VolleyHelper();

	private VolleyHelper()
	{
	}

	/**
	 * Synchronized, so two threads cannot both see a null queue and build two queues. The Context
	 * matters only on the first call; later calls reuse the existing queue and loader.
	 */
	public synchronized static VolleyHelper getInstance(Context context)
	{
		if(singleInstance == null)
			singleInstance = new VolleyHelper();

		// The queue must exist before initImageLoader runs, because the ImageLoader constructor is
		// handed requestQueue.
		singleInstance.setVolleyRequestQueue(context);
		singleInstance.initImageLoader();

		return singleInstance;
	}

	private RequestQueue requestQueue = null;

	/**
	 * Volley.newRequestQueue runs only once per instance, so the first Context passed in is the
	 * one the queue keeps.
	 */
	private void setVolleyRequestQueue(Context context)
	{
		if(requestQueue == null)
			requestQueue = Volley.newRequestQueue(context);
	}

	public RequestQueue getVollyRequestQueue()
	{
		return requestQueue;
	}

	private ImageLoader imageLoader = null;
	private ImageLoader.ImageCache imageCache = null;

	/**
	 * The loader and its BitmapLruCache are created together, once. The cache is stored through
	 * setImageCache so getImageCache returns the same cache the loader reads from.
	 */
	private void initImageLoader()
	{
		if(imageLoader == null)
		{
			setImageCache(new BitmapLruCache());
			imageLoader = new ImageLoader(requestQueue, getImageCache());
		}
	}

	public void userLoginOrSignUp(int requestId, JSONObject signUpData, APIObserver observer)
	{
		// A relative path. The JSONObject overload of asyncTask prepends BASE_URL and "/" before
		// queuing a POST with the JSON body.
		asyncTask("signup", Request.Method.POST, requestId, signUpData, observer);
	}

	/**
	 * Sends nothing; returns a profile GET URL for the caller to use. user_id and token come from
	 * CCUtility and are form-encoded, so a value like "a b" appears as "a+b" in the query.
	 */
	public String userProfileDetails(Context context)
	{
		List<BasicNameValuePair> nvl = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair nvp = new BasicNameValuePair("user_id", CCUtility.getUserID(context));
		nvl.add(nvp);
		BasicNameValuePair nvp1 = new BasicNameValuePair("token", CCUtility.getUserToken(context));
		nvl.add(nvp1);
		String params = URLEncodedUtils.format(nvl, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.PROFILE, params);

		return url;
	}

	/**
	 * Same construction as userProfileDetails, but for the favorites path. It also only returns
	 * the URL.
	 */
	public String userFavoriteDetails(Context context)
	{
		List<BasicNameValuePair> nvl = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair nvp = new BasicNameValuePair("user_id", CCUtility.getUserID(context));
		nvl.add(nvp);
		BasicNameValuePair nvp1 = new BasicNameValuePair("token", CCUtility.getUserToken(context));
		nvl.add(nvp1);
		String params = URLEncodedUtils.format(nvl, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.MY_FAVORITES, params);

		return url;
	}

	public void changePassword(int requestId, JSONObject changePassword, APIObserver observer)
	{
		asyncTask("change-password", Request.Method.POST, requestId, changePassword, observer);
	}

	public void updateProfile(int requestId, JSONObject updateProfile, APIObserver observer)
	{
		asyncTask("update-profile", Request.Method.POST, requestId, updateProfile, observer);
	}

	/**
	 * The query comes entirely from the caller's pairs. The request goes through the tag-less
	 * overload, so its cancel tag is requestId as a string.
	 */
	public void getUserMyFavorites(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.MY_FAVORITES, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void userLogoutAPI(int requestId, JSONObject logoutData, APIObserver observer)
	{
		asyncTask("logout", Request.Method.POST, requestId, logoutData, observer);
	}

	public void registerDevice(int requestId, JSONObject deviceData, APIObserver observer)
	{
		asyncTask("register-device", Request.Method.POST, requestId, deviceData, observer);
	}

	public void addFavourite(int requestId, JSONObject favoriteData, APIObserver observer)
	{
		asyncTask("favourite", Request.Method.POST, requestId, favoriteData, observer);
	}

	public void forgotPasswordAPI(int requestId, JSONObject email, APIObserver observer)
	{
		asyncTask("recover-password", Request.Method.POST, requestId, email, observer);
	}

	public void avoidDestinations(int requestId, JSONObject avoidPlaces, APIObserver observer)
	{
		asyncTask("places-been-to", Request.Method.POST, requestId, avoidPlaces, observer);
	}

	public void getPlannedTrips(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");
		// Form encoding writes spaces as '+'. This rewrites them to %20, so "New York" becomes
		// "New+York" and then "New%20York". A literal '+' in a value is already %2B, so it is not
		// touched.
		params = params.replaceAll("\\+", "%20");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.PLAN_TRIPS, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void routeTrip(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");
		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.ROUTE, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	/**
	 * The ID is used as a path segment. URLEncoder also encodes '/', as %2F, so the ID cannot add
	 * segments. If encoding throws, nothing is queued and the observer is never called.
	 */
	public void getDestinationByID(int requestId, String destinationID, APIObserver observer)
	{


		try
		{
			String id = URLEncoder.encode(destinationID, "utf-8");
			id = id.replaceAll("\\+", "%20");
			String urlString = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_DESTINATION_BY_ID + "/" + id;
			asyncTask(urlString, Request.Method.GET, requestId, observer);
		} catch (UnsupportedEncodingException e)
		{
			CCUtility.CCDisplayLogError("Url Encoding error");
			e.printStackTrace();
		}

	}

	public void getWeatherDetails(int requestId, String append, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		try
		{
			// If encoding throws, append keeps its raw value and the request is still sent with
			// it.
			append = URLEncoder.encode(append, "utf-8");
			append = append.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String url;
		// With no pairs, no '?' is appended. validateURL would otherwise leave a bare "?" with an
		// empty query.
		if (nmv == null || nmv.size() <= 0)
		{
			url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_WEATHER + "/" + append;
		} else
		{
			String params = URLEncodedUtils.format(nmv, "utf-8");

			url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_WEATHER + "/" + append, params);
		}

		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void searchPlaceOrRegion(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.PLACE_SEARCH, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	/**
	 * Unlike getDestinationByID, an encoding failure here still queues the request, using the
	 * unencoded ID.
	 */
	public void getPhotosByDestinationId(int requestId, String destinationId, APIObserver observer)
	{

		try
		{
			destinationId = URLEncoder.encode(destinationId, "utf-8");
			destinationId = destinationId.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		String urlString = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_PHOTOS + "/" + destinationId;

		asyncTask(urlString, Request.Method.GET, requestId, observer);
	}

	public void getNearByDestinations(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_NEAR_BY, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void getMyTrips(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_MY_TRIPS, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void getSharedTrips(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_SHARED_TRIPS, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void getTripById(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nmv, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_TRIP_BY_ID, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}


	/**
	 * The pairs become the JSON POST body rather than a query string. A repeated name keeps only
	 * its last value, because put replaces earlier entries. A pair whose put throws is skipped.
	 */
	public void deleteTrip(int requestId, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		JSONObject jsonObject = new JSONObject();
		for (BasicNameValuePair bnvp : nmv)
		{
			try
			{
				jsonObject.put(bnvp.getName(), bnvp.getValue());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Goes through the JSONObject overload, so the observer also receives the HTTP status
		// code.
		asyncTask("delete-trip", Request.Method.POST, requestId, jsonObject, observer);
	}

	public void saveMyTrips(int requestId, JSONObject postData, APIObserver observer)
	{
		asyncTask("save-trip", Request.Method.POST, requestId, postData, observer);
	}

	public void collaborate(int requestId, JSONObject postData, APIObserver observer)
	{
		asyncTask("collaborate", Request.Method.POST, requestId, postData, observer);
	}

	public void getActivities(int requestId, String append, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		try
		{
			append = URLEncoder.encode(append, "utf-8");
			append = append.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String url;
		if (nmv == null || nmv.size() <= 0)
		{
			url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_ACTIVITY + "/" + append;
		} else
		{
			String params = URLEncodedUtils.format(nmv, "utf-8");

			url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_ACTIVITY + "/" + append, params);
		}

		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void getRestaurants(int requestId, String append, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		try
		{
			append = URLEncoder.encode(append, "utf-8");
			append = append.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String url;
		if (nmv == null || nmv.size() <= 0)
		{
			url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_RESTAURANTS + "/" + append;
		} else
		{
			String params = URLEncodedUtils.format(nmv, "utf-8");

			url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_RESTAURANTS + "/" + append, params);
		}

		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	public void getHotels(int requestId, String append, List<BasicNameValuePair> nmv, APIObserver observer)
	{
		try
		{
			append = URLEncoder.encode(append, "utf-8");
			append = append.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String url;
		if (nmv == null || nmv.size() <= 0)
		{
			url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_HOTELS + "/" + append;
		} else
		{
			String params = URLEncodedUtils.format(nmv, "utf-8");

			url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_HOTELS + "/" + append, params);
		}

		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	/**
	 * The query string is built before the path IDs are encoded. validateURL is always applied, so
	 * an empty list yields a URL ending in "?".
	 */
	public void getHotelForSummery(int requestId, String destinationID, String hotelID,
								   ArrayList<NameValuePair> nameValuePairs, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nameValuePairs, "utf-8");

		try
		{
			destinationID = URLEncoder.encode(destinationID, "utf-8").replaceAll("\\+", "%20");
			hotelID = URLEncoder.encode(hotelID, "utf-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_HOTELS + "/" + destinationID + "/" + hotelID;
		url = validateURL(url, params);
		asyncTask(url, Request.Method.GET, requestId, observer);
	}

	/**
	 * The url argument is appended verbatim after the Google base and nearby-search path, so the
	 * caller must supply already-encoded query text.
	 */
	public void getPracticalites(int requestId, String url, APIObserver observer)
	{
		String practicalUrl = NetworkConstants.GOOGLE_SEARCH_URL + NetworkConstants.GOOGLE_NEAR_BY_SEARCH + url;
		asyncTask(practicalUrl, Request.Method.GET, requestId, observer);
	}

	/**
	 * Uses the TAG overload, so cancelVolleyTask(TAG) can cancel this search as a group instead of
	 * by requestId.
	 */
	public void getExploreSearch(int requestId, List<BasicNameValuePair> nameValuePairs, APIObserver observer, String TAG)
	{
		String params = URLEncodedUtils.format(nameValuePairs, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_EXPLORE_SEARCH, params);
		asyncTask(url, Request.Method.GET, requestId, TAG, observer);
	}

	/**
	 * regionKey is optional. When it is null or empty, the URL ends with the filter path plus a
	 * trailing "/".
	 */
	public void getExploreRegion(int requestId, List<BasicNameValuePair> nameValuePairs, String regionKey, APIObserver observer)
	{
		String url = new String();
		if (regionKey != null && regionKey.length() > 0)
		{
			try
			{
				regionKey = URLEncoder.encode(regionKey, "utf-8");
				regionKey = regionKey.replaceAll("\\+", "%20");
				url = url + regionKey;
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		String urlString;
		if (nameValuePairs == null || nameValuePairs.size() <= 0)
		{
			urlString = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_EXPLORE_FILTER + "/" + url;
		} else
		{
			String params = URLEncodedUtils.format(nameValuePairs, "utf-8");

			urlString = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_EXPLORE_FILTER + "/" + url, params);
		}

		asyncTask(urlString, Request.Method.GET, requestId, observer);
	}

	/**
	 * Sent as POST, but the parameters travel only in the query string and no body is set. It is
	 * tagged with TAG for cancellation.
	 */
	public void searchPracticalites(int requestId, List<NameValuePair> nameValuePairs, String TAG, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nameValuePairs, "utf-8");

		String url = validateURL(NetworkConstants.GOOGLE_SEARCH_URL + "textsearch/json", params);
		asyncTask(url, Request.Method.POST, requestId, TAG, observer);
	}

	public void getNotifications(int requestId, List<NameValuePair> nvp, String tAG, APIObserver observer)
	{
		String params = URLEncodedUtils.format(nvp, "utf-8");

		String url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_NOTIFICATIONS, params);
		asyncTask(url, Request.Method.GET, requestId, tAG, observer);
	}

	/**
	 * The pairs are copied into a JSON body and posted to "notification". As with deleteTrip, a
	 * repeated name keeps its last value.
	 */
	public void updateNotifications(int requestId, List<NameValuePair> nvp, String tAG, APIObserver observer)
	{
		JSONObject jsonObject = new JSONObject();
		for (NameValuePair bnvp : nvp)
		{
			try
			{
				jsonObject.put(bnvp.getName(), bnvp.getValue());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		asyncTask("notification", Request.Method.POST, requestId, jsonObject, observer);
	}

	/**
	 * As with getPracticalites, the url argument is appended without further encoding.
	 */
	public void getPracticalitesDetails(int requestId, String url, APIObserver observer)
	{
		String practicalUrl = NetworkConstants.GOOGLE_SEARCH_URL + NetworkConstants.GOOGLE_PLACE_DETAILS + url;
		asyncTask(practicalUrl, Request.Method.GET, requestId, observer);
	}

	public void getActivityByID(int requestId, String destinationID, String activityID, APIObserver observer)
	{
		try
		{
			String id = URLEncoder.encode(destinationID, "utf-8");
			id = id.replaceAll("\\+", "%20");

			String activityIDString = URLEncoder.encode(activityID, "utf-8");
			activityIDString = activityIDString.replaceAll("\\+", "%20");
			String urlString = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_ACTIVITY + "/" + id + "/" + activityIDString;
			asyncTask(urlString, Request.Method.GET, requestId, observer);
		} catch (UnsupportedEncodingException e)
		{
			CCUtility.CCDisplayLogError("Url Encoding error");
			e.printStackTrace();
		}
	}

	/**
	 * Both IDs are percent-encoded into path segments. The query is added only when urlParameters
	 * is non-empty. An encoding failure logs the error and queues nothing.
	 */
	public void getHotelByID(int requestId, String destinationID, String hotelID, List<BasicNameValuePair> urlParameters, APIObserver observer)
	{
		try
		{
			String hotelIDString;
			String id = URLEncoder.encode(destinationID, "utf-8");
			id = id.replaceAll("\\+", "%20");

			hotelIDString = URLEncoder.encode(hotelID, "utf-8");
			hotelIDString = hotelIDString.replaceAll("\\+", "%20");
			String url;
			if (urlParameters == null || urlParameters.size() <= 0)
			{
				url = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_HOTELS + "/" + id + "/" + hotelIDString;
			} else
			{
				String params = URLEncodedUtils.format(urlParameters, "utf-8");

				url = validateURL(NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_HOTELS + "/" + id + "/" + hotelIDString, params);
			}
			asyncTask(url, Request.Method.GET, requestId, observer);
		} catch (UnsupportedEncodingException e)
		{
			CCUtility.CCDisplayLogError("Url Encoding error");
			e.printStackTrace();
		}
	}

	public void getRestaurantByID(int requestId, String destinationID, String restaurantID, APIObserver observer)
	{
		try
		{
			String id = URLEncoder.encode(destinationID, "utf-8");
			id = id.replaceAll("\\+", "%20");

			String restaurantIDString = URLEncoder.encode(restaurantID, "utf-8");
			restaurantIDString = restaurantIDString.replaceAll("\\+", "%20");
			String urlString = NetworkConstants.BASE_URL + "/" + NetworkConstants.GET_RESTAURANTS + "/" + id + "/" + restaurantIDString;
			asyncTask(urlString, Request.Method.GET, requestId, observer);
		} catch (UnsupportedEncodingException e)
		{
			CCUtility.CCDisplayLogError("Url Encoding error");
			e.printStackTrace();
		}
	}

	/**
	 * Used for full URLs. The listener receives the body as a String, and the observer's status
	 * code is always 0 on this path.
	 */
	private void asyncTask(String url, int requestTypeMethod, final int responseCode, APIObserver listener)
	{
		CCUtility.CCDisplayLog("Request URL: " + url);

		stringRequest =
				new StringRequest(requestTypeMethod, url,
						new VolleyStringResponseListener(listener, responseCode),
						new VolleyErrorListener(listener, responseCode));

		// DefaultRetryPolicy grows the timeout by timeout times 2.0 after each failed attempt.
		// That allows up to four attempts, with timeouts of 60000, 180000, 540000 and 1620000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 3, 2.0F));
		// The tag is requestId as a string, so cancelVolleyTask("7") cancels requests queued with
		// requestId 7.
		stringRequest.setTag(String.valueOf(responseCode));
		requestQueue.add(stringRequest);
	}

	//Adding header
	private void asyncTask(String url, int requestTypeMethod, final int responseCode, final Map<String, String> header, APIObserver listener)
	{
		CCUtility.CCDisplayLog("Request URL: " + url);

		stringRequest = new StringRequest(requestTypeMethod, url,
				new VolleyStringResponseListener(listener, responseCode),
				new VolleyErrorListener(listener, responseCode))
		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return header;
			}

		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 3, 2.0F));
		stringRequest.setTag(String.valueOf(responseCode));

		requestQueue.add(stringRequest);
	}

	/**
	 * Identical to the basic overload except for the cancel tag. Requests from here are cancelled
	 * by TAG, not by requestId.
	 */
	private void asyncTask(String url, int requestTypeMethod, final int responseCode, String TAG, APIObserver listener)
	{
		CCUtility.CCDisplayLog("Request URL: " + url);

		stringRequest =
				new StringRequest(requestTypeMethod, url,
						new VolleyStringResponseListener(listener, responseCode),
						new VolleyErrorListener(listener, responseCode));

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 3, 2.0F));
		stringRequest.setTag(TAG);

		requestQueue.add(stringRequest);
	}

	/**
	 * Here url is a relative path and is prefixed with BASE_URL. VolleyStringRequest carries the
	 * JSON, and its NetworkResponse listener lets the observer see the HTTP status code.
	 */
	private void asyncTask(String url, int requestTypeMethod, final int responseCode, JSONObject json, APIObserver observer)
	{

		url = NetworkConstants.BASE_URL + "/" + url;
		CCUtility.CCDisplayLog("Request URL: " + url);
		volleyStringRequest =
				new VolleyStringRequest(requestTypeMethod, url, json,
						new VolleyNetworkResponseListener(observer, responseCode),
						new VolleyErrorListener(observer, responseCode));

		volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 3, 2.0F));
		volleyStringRequest.setTag(String.valueOf(responseCode));
		requestQueue.add(volleyStringRequest);
	}

	/**
	 * Always joins with '?'. For example, "base/route" and "a=1&b=2" give "base/route?a=1&b=2",
	 * and an empty nvp gives "base/route?".
	 */
	private String validateURL(String url, String nvp)
	{
		return url + "?" + nvp;
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	/**
	 * Each asyncTask call overwrites these fields, so they refer only to the most recently built
	 * request of each kind.
	 */
	private Request<String> stringRequest = null;
	private VolleyStringRequest volleyStringRequest = null;

	/**
	 * Cancels every queued request whose tag equals TAG. Requests queued without an explicit TAG
	 * carry their requestId as a string tag.
	 */
	public void cancelVolleyTask(String TAG)
	{
		requestQueue.cancelAll(TAG);
	}

	public ImageLoader.ImageCache getImageCache()
	{
		return imageCache;
	}

	public void setImageCache(ImageLoader.ImageCache imageCache)
	{
		this.imageCache = imageCache;
	}

	@SuppressWarnings("deprecation")
	public void getPhotos(int requestId, String photosURL, APIObserver observer)
	{
		// photosURL is used as a complete URL, with no base prefix or encoding.
		asyncTask(photosURL, Request.Method.GET, requestId, observer);
	}

	/**
	 * The filter returns true for every request, so everything in the queue is cancelled, and each
	 * one is logged. Volley does not deliver responses for cancelled requests, so their observers
	 * get no callback.
	 */
	public void destroyAllRequests()
	{
		if (requestQueue != null)
		{
			try
			{
				requestQueue.cancelAll(new RequestQueue.RequestFilter()
				{
					@Override
					public boolean apply(Request<?> request)
					{
						CCUtility.CCDisplayLog("cancelling " + request.toString());
						return true;
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
				CCUtility.CCDisplayLogError("Error Cancelling all requests");
			}
		}

	}

	/**
	 * Holds the observer weakly, so a pending request does not keep it alive. Reports failure with
	 * an empty body code of 0.
	 */
	private static class VolleyErrorListener implements Response.ErrorListener
	{
		private WeakReference<APIObserver> weakReference = null;
		private int apiIndex = -1;

		public VolleyErrorListener(APIObserver observer, int responseCode)
		{
			super();
			weakReference = new WeakReference<APIObserver>(observer);
			apiIndex = responseCode;
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			CCUtility.CCDisplayLog("Volley Error " + error.getMessage());

			if (weakReference != null && weakReference.get() != null)
			{
				// Only the error message is passed on, and VolleyError messages can be null, for
				// example on a timeout. Clearing the reference afterwards means a second callback
				// does nothing.
				weakReference.get().onAPIResponse(false, error.getMessage(), 0, apiIndex);
				weakReference = null;
			}
		}
	}

	private static class VolleyStringResponseListener implements Response.Listener<String>
	{
		private WeakReference<APIObserver> weakReference = null;
		private int apiIndex = -1;

		public VolleyStringResponseListener(APIObserver observer, int responseCode)
		{
			super();
			weakReference = new WeakReference<APIObserver>(observer);
			apiIndex = responseCode;
		}

		/**
		 * A non-null body is reported as success. A null body is reported as failure, with null as
		 * the text. The status code is always 0 here.
		 */
		@Override
		public void onResponse(String response)
		{
			if (weakReference != null && weakReference.get() != null)
			{
				if (response != null)
				{
					weakReference.get().onAPIResponse(true, response, 0, apiIndex);
				} else
				{
					weakReference.get().onAPIResponse(false, response, 0, apiIndex);
				}

				weakReference = null;
			}
		}
	}

	/**
	 * Decodes the raw response bytes itself, so that the HTTP status code can be forwarded to the
	 * observer along with the text.
	 */
	private static class VolleyNetworkResponseListener implements Response.Listener<NetworkResponse>
	{
		private WeakReference<APIObserver> weakReference = null;
		private int apiIndex = -1;

		public VolleyNetworkResponseListener(APIObserver observer, int responseCode)
		{
			super();
			weakReference = new WeakReference<APIObserver>(observer);
			apiIndex = responseCode;
		}

		@Override
		public void onResponse(NetworkResponse response)
		{
			if (weakReference != null && weakReference.get() != null)
			{
				String parsed;
				int responseCode = 0;
				try
				{
					// The charset comes from the Content-Type header, and HttpHeaderParser falls
					// back to ISO-8859-1 when none is given. statusCode is read only after
					// decoding succeeds, so the fallback path reports code 0.
					parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					responseCode = response.statusCode;
				} catch (UnsupportedEncodingException e)
				{
					// The fallback decodes with the platform default charset. The result is still
					// reported as success.
					parsed = new String(response.data);
				}

				if (weakReference != null && weakReference.get() != null)
				{
					weakReference.get().onAPIResponse(true, parsed, responseCode, apiIndex);
				}

				weakReference = null;
			}
		}
	}
}
