package com.selrarel.android.library.webservices;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

import java.lang.ref.WeakReference;

/**
 * Selrarel class SwErrorListener used as intermediate error callback from the query to the Selrarel WS.<br>
 */
class SwErrorListener implements Response.ErrorListener {
	/**
	 * Weak, so a queued request does not keep the caller's listener alive; once it is collected,
	 * errors are dropped without notice.
	 */
	private final WeakReference<SwWebServiceResult> listenerRef;
	private final Object requestTag;
	
	/**
	 * Selrarel class SwErrorListener
	 * @param listener //REQUIRED callback obtained when the request has been handled by the Selrarel Ws in order to redirect it to your original callback
	 * @param pRequestTag //the request's tag, given back with the error
	 */
	SwErrorListener(SwWebServiceResult listener, Object pRequestTag) {
        listenerRef = new WeakReference <SwWebServiceResult>(listener);
        requestTag = pRequestTag;
    }
	
    @Override
    public void onErrorResponse(VolleyError error) {
    	SwWebServiceResult listener = listenerRef.get();
        if (listener != null) {
            // Network errors carry the request's tag, as successes do.
            listener.onResponse(null, error, requestTag);
        }
    }

}
