/*
 * Owns the Volley request queue that subclass requests are added to. It builds request URLs from
 * baseURL, a path and GET parameters, with allParameters and generateSignedUrl as hooks that
 * subclasses override to add parameters or sign the result.
 */
package fr.teltaria.android.query;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import fr.teltaria.android.utils.BaseUtils;

import java.util.Map;

public class VolleyClient {

    public static final int REQUEST_TIMEOUT = 15000; // 15s
    public static final int REQUEST_RETRY_COUNT = 0;
    public static final long CACHE_TIME_DEFAULT = 1000 * 60 * 60 * 24; // 24 hours

    protected RequestQueue queue;
    protected String baseURL;
    protected String key;


    public VolleyClient(Context context, ClientConfiguration configuration) {
        queue = Volley.newRequestQueue(context);
    }

    protected String generateUrl(String URLString, Map<String, Object> parameters) {
        String url = baseURL + URLString;
        String urlParameters = BaseUtils.generateGetParameters(parameters);
        // The '?' is added only when the encoded parameters are non-empty, so a call with no
        // parameters ends at the path. The signing hook then receives both the bare path and the
        // full URL.
        url += urlParameters.length() > 0 ? "?" : "";
        url += urlParameters;
        return generateSignedUrl(URLString, url);
    }

    protected Map<String, Object> allParameters(String URLString, Map<String, Object> parameters) {
        return parameters;
    }

    protected String generateSignedUrl(String urlString, String url) {
        return url;
    }

    public static class ClientConfiguration {
    }
}
