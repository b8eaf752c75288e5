/*
 * Runs on the IntentService worker thread and reuses the profile service's signed-in GET; a
 * failed, refused or post-logout answer is dropped, leaving the cached favourites as they were.
 */
package com.pelredor.tripigator;

import android.app.IntentService;
import android.content.Intent;

import com.pelredor.tripigator.utility.CCUtility;

import org.json.JSONObject;

/**
 * Fetches the signed-in user's favourites (GET of the request_url_string extra, my-favourites)
 * and caches the Favorites JSON with saveUserFavoriteJsonResponse.
 */
public class CCUserFavoriteIntentService extends IntentService {

	public CCUserFavoriteIntentService() {
		super("CCUserFavoriteIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		JSONObject answer = CCUserProfileIntentService.getUserJson(this, intent);
		if (answer != null)
			CCUtility.saveUserFavoriteJsonResponse(getApplicationContext(), answer.toString());
	}
}
