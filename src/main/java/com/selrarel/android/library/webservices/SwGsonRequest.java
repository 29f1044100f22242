package com.selrarel.android.library.webservices;

import android.os.Bundle;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrarel.android.library.data.SwResult;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.tools.SwLogLibrary;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONObject;

/**
 * Selrarel class SwGsonRequest to used as intermediate callback from the query to the Selrarel WS.<br>
 */
class SwGsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private SwWebServiceResult<T> listener = null;
    private WeakReference<SwWebServiceResult<T>> listenerRef = null;
    private Bundle mBundle = null;
    private String cacheUrl = null;
	private final Object requestTag;
    
    /**
     * Selrarel class SwGsonRequest
     * @param method //method type
     * @param url //url
     * @param pBundleWs //bundle
     * @param claz //class name
     * @param listener //REQUIRED callback obtained when the request has been handled
     * @param listenerHasReference //true to keep only a weak reference to the listener
     * @param pRequestTag //REQUIRED identify a request for cancel
     */
    public SwGsonRequest(int method, String url, Bundle pBundleWs, Class<T> claz, SwWebServiceResult<T> listener, boolean listenerHasReference, Object pRequestTag) {
        // Errors always go through SwErrorListener, which holds the listener weakly even when this
        // request keeps a strong one.
        super(method, url, new SwErrorListener(listener, pRequestTag));
        // 15 s timeout and zero retries: a timed-out request fails once instead of being sent
        // again.
        this.setRetryPolicy(new DefaultRetryPolicy(
                SwConstants.REQUEST_TIMEOUT,
                SwConstants.REQUEST_NB_RETRY,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if(SwSdk.DEBUG)
        	SwLogLibrary.ws(url+"");
        // The shorter constructors pass true here, so the listener is weak unless a caller asks
        // otherwise.
        if(listenerHasReference)
        	listenerRef = new WeakReference <SwWebServiceResult<T>>(listener);
        else
        	this.listener = listener;
        this.clazz = claz;
        this.requestTag = pRequestTag;
        
    	mBundle = pBundleWs;
        // Only bundles carrying a cache lifetime get a cache key. If hashing fails, the key stays
        // null and no response is stored.
        if(mBundle.containsKey("BUNDLE_WS_CACHE")) {
			try {
				this.cacheUrl = SwTools.getCacheWsUrlMD5(pBundleWs);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Selrarel class SwGsonRequest
     * @param method //method type
     * @param url //url
     * @param pBundleWs //bundle
     * @param claz //class name
     * @param listener //REQUIRED callback obtained when the request has been handled
     * @param pRequestTag //REQUIRED identify a request for cancel
     */	
    public SwGsonRequest(int method, String url, Bundle pBundleWs, Class<T> claz, SwWebServiceResult<T> listener, Object pRequestTag) {
    	this(method, url, pBundleWs, claz, listener, true, pRequestTag);
    }

    /**
     * Selrarel class SwGsonRequest
     * @param method //method type
     * @param url //url
     * @param pBundleWs //bundle
     * @param listener //REQUIRED callback obtained when the request has been handled
     * @param pRequestTag //REQUIRED identify a request for cancel
     */	
    
    public SwGsonRequest(int method, String url, Bundle pBundleWs, SwWebServiceResult<T> listener, Object pRequestTag) {
    	// No result class is given, so clazz stays null and is passed that way to the SwResult
    	// deserializer.
    	this(method, url, pBundleWs, null, listener, true, pRequestTag);
    }
    
    /**
     * Selrarel class SwGsonRequest
     * @param method //method type
     * @param url //url
     * @param pBundleWs //bundle
     * @param listener //REQUIRED callback obtained when the request has been handled
     * @param listenerHasReference //true to keep only a weak reference to the listener
     * @param pRequestTag //REQUIRED identify a request for cancel
     */
    public SwGsonRequest(int method, String url, Bundle pBundleWs, SwWebServiceResult<T> listener, boolean listenerHasReference, Object pRequestTag) {
    	this(method, url, pBundleWs, null, listener, listenerHasReference, pRequestTag);
    }
    
    /**
     * Returns the cache key of this request
     */
    @Override
    public String getCacheKey() {
        return mBundle==null?super.getCacheKey():cacheUrl;
    }
    
    /**
     * Returns the cache entry of this request
     */
    @Override
    public Cache.Entry getCacheEntry() {
        return super.getCacheEntry();
    }

    /**
     * Selrarel class SwGsonRequest
     * @param response //current response
     * @return Response
     **/
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
    	Response parsed;
    	
    	GsonBuilder gsonBuilder = new GsonBuilder();
    	// The deserializer is built per response because it needs this request's result class.
    	gsonBuilder.registerTypeAdapter(SwResult.class, new SwResult.SwResultDeserializer(clazz));
    	gsonBuilder.registerTypeAdapter(Date.class, new MultiDateSerializer() );
		Gson gson = gsonBuilder.create();
		
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject jso = new JSONObject(json);
			if(SwSdk.DEBUG) SwLogLibrary.wsr("WS RESULT : "+jso.toString());
			// A "ws_status" of "error", in any letter case, becomes a Volley error. A body without
			// "ws_status" throws and ends in the generic catch below, as a parse error.
			if(jso.getString("ws_status").equalsIgnoreCase("error")) {
				parsed = Response.error(SwTools.getError(jso));
			}
			else
			{
			    SwResult newResult = gson.fromJson(json, SwResult.class);
			    Cache.Entry entry = null;
			    if(cacheUrl!=null && cacheUrl.length()>0) {
		            entry = new Cache.Entry();
		            // Lifetime is in seconds: 3600 gives 3,600,000 ms. The int multiply overflows
		            // above 2,147,483 seconds.
		            int cacheLifetime = mBundle.getInt("BUNDLE_WS_CACHE");
		            long now = System.currentTimeMillis();
		            entry.data = response.data;
		            // No etag and softTtl equal to ttl, so an expired entry is fetched again in
		            // full. Server cache headers play no part in the lifetime.
		            entry.etag = null;
		            entry.softTtl = now + (cacheLifetime*1000);
		            entry.ttl = now + (cacheLifetime*1000);
		            entry.serverDate = now;
		            entry.responseHeaders = response.headers;
			    }
			    // A ws_format of "null" gives no SwResult: a success with no value.
			    parsed = Response.success(newResult == null ? null : newResult.getValue(), entry);
			}
			
		} catch (UnsupportedEncodingException e) {
			if(SwSdk.DEBUG) SwLogLibrary.e("UnsupportedEncodingException : "+e);
			e.printStackTrace();
            parsed = null;
        } catch (Exception e) {
        	if(SwSdk.DEBUG) SwLogLibrary.e("GSON Exception : "+e);
			e.printStackTrace();
			// Any parse failure is delivered as an error, and nothing is cached.
			parsed = Response.error(new ParseError(e));
		}
		return parsed;
    }

    /**
     * Selrarel class SwGsonRequest
     * @param volleyError //error
     * @return VolleyError
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
    	if(volleyError.networkResponse != null) {
    		if(SwSdk.DEBUG) SwLogLibrary.e("Network response error : statusCode : "+volleyError.networkResponse.statusCode+", error : "+volleyError.toString());
    		else if(SwSdk.DEBUG) SwLogLibrary.e("Network response error : "+volleyError.toString());
    	}
        // This only logs; the error passes on unchanged.
        return super.parseNetworkError(volleyError);
    }
    
    /**
     * Selrarel class SwGsonRequest
     * @param response //response
     */
    @Override
    protected void deliverResponse(T response) {
    	// A strong listener is used first. Otherwise the weak one is tried, and if it has been
    	// collected the result is only logged.
    	if(listener!=null) listener.onResponse(response, null, requestTag);
    	else {
	    	SwWebServiceResult<T> listener = listenerRef.get();
	        if (listener != null) {
	        	listener.onResponse(response, null, requestTag);
	        }
	        else {
	        	SwTools.logRefListenerLostMsg();
	        }
    	}
    }

}
