/*
 * Sends an optional JSONObject as a UTF-8 JSON body and passes the whole NetworkResponse through
 * unparsed. Volley takes the body from getBody and wraps the answer in parseNetworkResponse on its
 * worker thread. It then calls deliverResponse on the main thread, where the listener gets it.
 */
package com.pelredor.tripigator.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends a JSONObject as the JSON body and hands the raw NetworkResponse to the listener, which
 * decodes the charset and looks at the status itself.
 */
public class VolleyStringRequest extends Request<NetworkResponse>
{
	/**
	 * One constant drives both the Content-Type header and the byte encoding, so the two always
	 * agree.
	 */
	private static final String CHARSET = "utf-8";

	private final Response.Listener<NetworkResponse> listener;
	private final JSONObject body;

	public VolleyStringRequest(int method, String url, JSONObject body,
			Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		this.body = body;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType()
	{
		return "application/json; charset=" + CHARSET;
	}

	@Override
	public byte[] getBody()
	{
		// With no JSONObject the request carries no body bytes.
		if (body == null)
			return null;
		try
		{
			return body.toString().getBytes(CHARSET);
		} catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			return null;
		}
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response)
	{
		// Cache metadata comes from the response headers; the response body is left as it came.
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response)
	{
		// With a null listener the response is dropped.
		if (listener != null)
			listener.onResponse(response);
	}
}
