/*
 * Refreshes the cached user on the IntentService worker thread. getUserJson makes a blocking GET
 * only for a signed-in user and filters the answer, and onHandleIntent merges the answer over the
 * stored user JSON. getUserJson is package-visible and also used by the favourites service, so any
 * change to its filtering affects both caches.
 */
package com.pelredor.tripigator;

import android.app.IntentService;
import android.content.Intent;

import com.pelredor.tripigator.utility.CCUtility;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's profile (GET of the request_url_string extra, my-profile) and
 * caches it with saveUserJsonResponse, for the drawer, the profile and settings screens.
 */
public class CCUserProfileIntentService extends IntentService {

	/**
	 * 10 s to connect; WAIT_TIMEOUT bounds both socket reads and the wait for a pooled connection
	 * at 30 s.
	 */
	private static final int REGISTRATION_TIMEOUT = 10000;
	private static final int WAIT_TIMEOUT = 30000;

	public CCUserProfileIntentService() {
		super("CCUserProfileIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		JSONObject answer = getUserJson(this, intent);
		if (answer == null)
			return;
		try {
			// The answer's keys go over the cached user, so what it leaves out (login_type, token)
			// is kept.
			String cached = CCUtility.getUserJsonRespons(getApplicationContext());
			JSONObject user = cached != null ? new JSONObject(cached) : new JSONObject();
			// Example: cached {token, login_type, name: A} and answer {name: B, city: C} give
			// {token, login_type, name: B, city: C}.
			for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
				String key = keys.next();
				user.put(key, answer.get(key));
			}
			CCUtility.saveUserJsonResponse(getApplicationContext(), user.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GETs the URL of the request_url_string extra for a signed-in user. Returns the answer only
	 * when it is a JSON object without "error" and the user is still signed in, else null.
	 */
	static JSONObject getUserJson(IntentService service, Intent intent) {
		// Without a token no request is made.
		if (intent == null || CCUtility.getUserToken(service.getApplicationContext()) == null)
			return null;
		String url = intent.getStringExtra("request_url_string");
		if (url == null)
			return null;
		HttpGet httpGet = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			// Any status other than 200 closes the body to free the connection and returns null.
			if (response.getStatusLine().getStatusCode() != 200) {
				response.getEntity().getContent().close();
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			CCUtility.CCDisplayLog(service.getClass().getSimpleName() + " response: " + out.toString("UTF-8"));
			// A body that is not a JSON object throws here and ends in the catch, returning null.
			JSONObject answer = new JSONObject(out.toString("UTF-8"));
			// Dropped when the user logged out meanwhile.
			if (answer.has("error") || CCUtility.getUserToken(service.getApplicationContext()) == null)
				return null;
			return answer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// abort releases the connection whether or not the body was read.
			if (httpGet != null)
				httpGet.abort();
		}
	}
}
