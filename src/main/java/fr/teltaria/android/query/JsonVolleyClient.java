/*
 * Fetches JSON over HTTP with Volley and hands the Gson-parsed result to a QueryCallback. GET
 * builds the URL through the inherited generateUrl and allParameters hooks, can answer straight
 * from BeanCacheMap, and otherwise queues a JsonRequest. That request parses the body on Volley's
 * worker thread and sets its own cache lifetime on the response. On delivery it stores the parsed
 * object back in BeanCacheMap before calling the callback. Errors go through AcErrorListener,
 * which reports NETWORK_ERROR with null data. The request and the error listener both hold the
 * callback weakly, so a callback that has been collected silently receives nothing.
 */
package fr.teltaria.android.query;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import fr.teltaria.android.application.DeviceData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonVolleyClient extends VolleyClient{

    /**
     * One Gson instance serves every request of this client; parsing happens in
     * parseNetworkResponse.
     */
    protected Gson gson = new Gson();

    public JsonVolleyClient(Context context, ClientConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * The bean cache is keyed by the final URL, the same string JsonRequest stores under through
     * getUrl(), so a hit needs an identical path and parameters.
     */
    public <T> void GET(int queryId, String URLString, Map<String, Object> parameters, QueryCallback<T> callback, Type type, long cacheTime, boolean allowBeanCache) {
        String finalUrl = generateUrl(URLString, allParameters(URLString, parameters));
        if(allowBeanCache) {
            Object dataParsed = BeanCacheMap.get().get(finalUrl);
            if(dataParsed != null) {
                // The cached object is cast unchecked. If the callback throws, for instance on an
                // object of another type, the exception is printed and the request falls through
                // to the network.
                try {
                    callback.onQueryFinished(queryId, QueryCallback.CODE_QUERY.SUCCESS, (T) dataParsed);
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        JsonRequest<T> request = new JsonRequest<T>(Request.Method.GET, queryId, finalUrl, callback, type, cacheTime, allowBeanCache);
        queue.add(request);
    }

    /**
     * Bean cache off by default.
     */
    public <T> void GET(int queryId, String URLString, Map<String, Object> parameters, QueryCallback<T> callback, Type type, long cacheTime) {
        GET(queryId, URLString, parameters, callback, type, cacheTime, false);
    }

    /**
     * Cache lifetime CACHE_TIME_DEFAULT, bean cache off.
     */
    public <T> void GET(int queryId, String URLString, Map<String, Object> parameters, QueryCallback<T> callback, Type type) {
        GET(queryId, URLString, parameters, callback, type, CACHE_TIME_DEFAULT);
    }

    private class JsonRequest<T> extends Request<T> {

        private Type type;
        private WeakReference<QueryCallback<T>> listenerRef;
        private boolean allowBeanCache;
        private int queryId;
        private long cacheTime;

        public JsonRequest(int method, int queryId, String urlString, QueryCallback<T> callback, Type type) {
            this(method, queryId, urlString, callback, type, CACHE_TIME_DEFAULT, false);
        }

        public JsonRequest(int method, int queryId, String urlString, QueryCallback<T> callback, Type type, long cacheTime, boolean allowBeanCache) {
            super(method, urlString, new AcErrorListener(queryId, callback));
            this.type = type;
            this.queryId = queryId;
            this.cacheTime = cacheTime;
            this.allowBeanCache = allowBeanCache;
            this.listenerRef = new WeakReference<QueryCallback<T>>(callback);
            // Timeout REQUEST_TIMEOUT, REQUEST_RETRY_COUNT retries and backoff multiplier 1.0;
            // with the values in VolleyClient that is a single 15 s attempt.
            setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, REQUEST_RETRY_COUNT, 1.0f));
            if (DeviceData.DEBUG) {
                Log.d("VOLLEY", "URL : " + urlString);
            }
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
            if (DeviceData.DEBUG) {
                Log.d("VOLLEY", "Response response : " + networkResponse.data);
            }
            // Decoded with the platform default charset. A Gson parse exception thrown here is not
            // caught; Volley's dispatcher turns it into an error delivered to AcErrorListener.
            String dataStr = new String(networkResponse.data);
            T dataParsed = gson.fromJson(dataStr, type);
            long now = System.currentTimeMillis();
            Cache.Entry entry = new Cache.Entry();
            entry.data = networkResponse.data;
            entry.etag = null;
            // ttl and softTtl are both now + cacheTime, so Volley's cache serves the raw body
            // without refreshing for cacheTime ms and fetches it again after that. For example,
            // CACHE_TIME_DEFAULT keeps it for 86,400,000 ms. With a null etag, no conditional
            // request is made.
            entry.softTtl = cacheTime + now;
            entry.ttl = cacheTime + now;
            entry.serverDate = now;
            entry.responseHeaders = networkResponse.headers;
            return Response.success(dataParsed, entry);
        }

        @Override
        protected void deliverResponse(T dataParsed) {
            // The parsed object is cached even when the callback has already been collected.
            if(allowBeanCache) {
                BeanCacheMap.get().put(getUrl(), dataParsed);
            }
            QueryCallback<T> callback = listenerRef.get();
            if (callback != null) {
                callback.onQueryFinished(queryId, QueryCallback.CODE_QUERY.SUCCESS, dataParsed);
            }
        }
    }

    /**
     * Static so it holds no reference to the client; like JsonRequest, it keeps the callback
     * weakly.
     */
    private static class AcErrorListener implements Response.ErrorListener {

        private WeakReference<QueryCallback> listenerRef;
        int queryId;

        AcErrorListener(int queryId, QueryCallback listener) {
            this.listenerRef = new WeakReference<QueryCallback>(listener);
            this.queryId = queryId;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            QueryCallback listener = listenerRef.get();
            if (listener != null) {
                // Every VolleyError, whether a timeout, an error status or a parse failure, maps
                // to NETWORK_ERROR.
                listener.onQueryFinished(queryId, QueryCallback.CODE_QUERY.NETWORK_ERROR, null);
            }
        }
    }
}
