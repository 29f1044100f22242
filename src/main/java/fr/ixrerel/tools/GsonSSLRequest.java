package fr.ixrerel.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrarel.android.library.webservices.SwSdk;

/**
 * GET request whose JSON reply is parsed with Gson; it queues itself on the SDK's Volley queue.
 */
public class GsonSSLRequest<T> extends Request<T> {

	public interface ResultCallback<T> {
		void onResponse(T response);

		void onError(String errorMessage);
	}

	private static final Gson gson = new Gson();

	private final Class<T> clazz;
	// Strong reference: the callers keep no other reference to their callback.
	private final ResultCallback<T> callback;

	public GsonSSLRequest(String url, Class<T> clazz, final ResultCallback<T> callback) {
		super(Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The server's error body (e.g. an OAuth "invalid_grant") is passed when there is one.
				if (error.networkResponse != null && error.networkResponse.data != null) {
					// new String without a charset decodes the body with the platform default
					// charset.
					callback.onError(new String(error.networkResponse.data));
				} else {
					callback.onError(error.getMessage());
				}
			}
		});
		this.clazz = clazz;
		this.callback = callback;
		// The request is queued from the constructor, so creating it sends it. Adding it to a
		// queue again would send it twice.
		SwSdk.getRequestQueue().add(this);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Any failure here, including bad JSON, becomes a VolleyError. That error reaches
			// onError with its message, since it carries no network response.
			T result = gson.fromJson(new String(response.data, "UTF-8"), clazz);
			// Volley's cache entry is built from the reply's cache headers.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		callback.onResponse(response);
	}
}
