/*
 * Callback told whether an API call succeeded, with its URL, index and status.
 */
package com.pelredor.tripigator.network;

public interface APIObserver {
	public void onAPIResponse(boolean success, String url, int apiIndex, int statusCode);
}
