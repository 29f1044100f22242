/*
 * Runs the two-step session handshake with the web service. An initsession request sends the
 * developer id; its listener stores the returned timestamp, session id and random string and then
 * queues a startsession request carrying a session key derived from those values and the developer
 * key. When startsession succeeds, the derived key is saved as final and the buddy check is
 * stored, and then the caller is answered. rebuildSession runs the same chain under a rebuilding
 * flag that the rebuild listeners clear on success or error. Session state lives in SwTools, and
 * the listeners hold the caller only by weak reference and copy it into the shared static
 * callback.
 */
package com.selrarel.android.library.webservices;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.Request;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;

import java.lang.ref.WeakReference;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session initialization helpers.
 */
public class SwSession {

    /**
     * Shared callback for the session flow. Every public entry point overwrites it. The init and
     * start steps of initSession answer the caller kept in their own listener, so only the
     * rebuild's start step still reads it, and a later call replaces the callback of a rebuild in
     * progress. The session listeners also reassign it from their weak reference, which leaves it
     * null once the caller has been collected.
     */
    private static SwWebServiceResult<JSONObject> sListenerResponse;

    /**
     * <p>
     * Initializes the SDK session.
     * </p>
     *
     * @param developerId    The private Id of developer.
     * @param privateKey     The private key of developer.
     * @param listenerResponse Callback invoked on success or error.
     */
    public static void initSession(String developerId, String privateKey,
                                   SwWebServiceResult<JSONObject> listenerResponse, Object requestTag) {

        // Stays null unless an authenticated user has forced offline mode; a non-null value skips
        // the request and goes straight to the caller.
        SwSelrarelError swSelrarelError = null;

        // SDK forced in offline mode
        if (SwOfflineManager.getInstance().isAuthenticated() &&
                SwOfflineManager.getInstance().getCurrentUser().getForceOffline()) {
            // Forced offline ends the call before any request is queued; the caller gets this
            // error synchronously in the else branch below.
            swSelrarelError = new SwSelrarelError(SwConstants.ERROR_CODE_SDK_FORCE_OFFLINE, null, null, null);
        }

        if (swSelrarelError == null) {

            // The callback is stored before the SDK checks run. When either check fails, the field
            // is still replaced but no request is sent and the listener is never called.
            sListenerResponse = listenerResponse;

            // An uninitialized SDK or missing manifest services only produce a debug log; the
            // caller receives no response at all and must not wait on one.
            if (!SwTools.getSdkInitialized()) {

                if (SwSdk.DEBUG) {
                    SwLogLibrary.e("SDK must be initialized before calling webservices");
                }
            } else if (!SwTools.getSdkServicesInitialized()) {

                if (SwSdk.DEBUG) {
                    SwLogLibrary.e("You must define services in manifest file of your application to use SDK");
                }
            } else {

                // set params
                SwTools.setDeveloperId(developerId);
                // The key must be stored before the initsession reply arrives, because the start
                // step reads it back through SwTools.getDeveloperKey to derive the session key.
                SwTools.setDeveloperKey(privateKey);

                Bundle lParamsWs = new Bundle();
                // Only the developer id goes into this request's parameters; the private key stays
                // on the device and is used only as key material.
                lParamsWs.putString("developerid", SwTools.getDeveloperId());

                Bundle bundleWS = new Bundle();
                bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
                bundleWS.putString("BUNDLE_WS_PATH", "security/initsession.php");
                bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
                bundleWS.putString("BUNDLE_WS_METHOD", "POST");

                // The parameter bundle is passed both to the URL builder and, inside bundleWS, to
                // the request itself.
                String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
                // The caller is wrapped in an SwInitSessionListener, so a successful reply chains
                // into startSession rather than reaching the caller directly.
                SwGsonRequest<JSONObject> feedRequest = new SwGsonRequest<JSONObject>(Request.Method.GET,
                        url, bundleWS, new SwInitSessionListener(listenerResponse), false, requestTag);
                // Tagging lets the caller cancel the pending initsession request through the
                // Volley queue's cancelAll with the same tag.
                feedRequest.setTag(requestTag);

                SwSdk.getRequestQueue().add(feedRequest);
            }
        } else {
            // The caller's listener is used without a null check, so a null listener throws
            // NullPointerException on this path.
            listenerResponse.onResponse(null, swSelrarelError, requestTag);
        }
    }

    /**
     * Starts session
     *
     * @param listenerResponse callback
     * @param requestTag    request tag to cancel request
     */
    private static void startSession(SwWebServiceResult<JSONObject> listenerResponse, Object requestTag) {

        // The offline check is repeated here, so a forced offline state reached between the two
        // requests still stops the handshake before startsession is sent.
        SwSelrarelError swSelrarelError = null;

        // SDK forced in offline mode
        if (SwOfflineManager.getInstance().isAuthenticated() &&
                SwOfflineManager.getInstance().getCurrentUser().getForceOffline()) {
            swSelrarelError = new SwSelrarelError(SwConstants.ERROR_CODE_SDK_FORCE_OFFLINE, null, null, null);
        }

        if (swSelrarelError == null) {

            // set params
            String lPlainSessionKey = SwTools.getRandomString() + SwTools.getSessionTimestamp();

            // The plain key is the random string followed by the timestamp, both from the
            // initsession reply, for example "abc" and "1700" give "abc1700".
            // SwTools.getSessionKey combines its default-charset bytes with the developer key
            // bytes, and Hex.encode turns each result byte into two lowercase hex characters, so n
            // bytes become a 2n-character key.
            SwTools.setSessionKey(new String(Hex.encode(SwTools.getSessionKey(lPlainSessionKey.getBytes(),
                    SwTools.getDeveloperKey().getBytes()))));

            Bundle lParamsWs = new Bundle();
            // The derived key and the session id from initsession are sent; the start listener
            // later promotes this same key to the final key.
            lParamsWs.putString("sessionkey", SwTools.getSessionKey());
            lParamsWs.putString("sessionid", SwTools.getSessionId());

            Bundle bundleWS = new Bundle();
            bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
            bundleWS.putString("BUNDLE_WS_PATH", "security/startsession.php");
            bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
            bundleWS.putString("BUNDLE_WS_METHOD", "POST");

            String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
            SwGsonRequest<JSONObject> feedRequest = new SwGsonRequest<JSONObject>(Request.Method.GET,
                    url, bundleWS, listenerResponse, false, requestTag);
            feedRequest.setTag(requestTag);

            SwSdk.getRequestQueue().add(feedRequest);
        } else {
            // startSession is only called from SwInitSessionListener, so this error reaches the
            // SwStartSessionListener wrapper, which forwards it to the caller.
            listenerResponse.onResponse(null, swSelrarelError, requestTag);
        }
    }

    /**
     * Rebuilds session
     *
     * @param listenerResponse callback
     * @param requestTag    request tag to cancel request
     */
    public static void rebuildSession(SwWebServiceResult<JSONObject> listenerResponse, Object requestTag) {

        // Unlike initSession, the rebuild runs no offline or SDK checks and always queues a
        // request.
        sListenerResponse = listenerResponse;

        // Session is rebuilding
        SwTools.setRebuildingSession(true);

        // set params
        Bundle lParamsWs = new Bundle();
        // The rebuild takes no id or key; it reuses what an earlier initSession stored in SwTools,
        // so initSession must have run first.
        lParamsWs.putString("developerid", SwTools.getDeveloperId());

        Bundle bundleWS = new Bundle();
        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
        bundleWS.putString("BUNDLE_WS_PATH", "security/initsession.php");
        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
        bundleWS.putString("BUNDLE_WS_METHOD", "POST");

        String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
        SwGsonRequest<JSONObject> feedRequest = new SwGsonRequest<JSONObject>(Request.Method.GET,
                url, bundleWS, new SwRebuildSessionListener(listenerResponse), false, requestTag);
        // The tag covers only this initsession request; the follow-up startsession request is
        // tagged with the rebuild listener instead.
        feedRequest.setTag(requestTag);

        SwSdk.getRequestQueue().add(feedRequest);
    }

    /**
     * Rebuilds session : start session call
     *
     * @param listenerResponse callback
     * @param requestTag    request tag to cancel request
     */
    private static void startSessionRebuild(SwWebServiceResult<JSONObject> listenerResponse, Object requestTag) {

        // set params
        String lPlainSessionKey = SwTools.getRandomString() + SwTools.getSessionTimestamp();

        // Same derivation as in startSession, recomputed from the timestamp and random string that
        // the rebuild's initsession reply just stored.
        SwTools.setSessionKey(new String(Hex.encode(SwTools.getSessionKey(lPlainSessionKey.getBytes(),
                SwTools.getDeveloperKey().getBytes()))));

        Bundle lParamsWs = new Bundle();
        lParamsWs.putString("sessionkey", SwTools.getSessionKey());
        lParamsWs.putString("sessionid", SwTools.getSessionId());

        Bundle bundleWS = new Bundle();
        bundleWS.putString("BUNDLE_WS_URL", "https://" + SwTools.getWsBaseURL());
        bundleWS.putString("BUNDLE_WS_PATH", "security/startsession.php");
        bundleWS.putParcelable("BUNDLE_WS_PARAMS", lParamsWs);
        bundleWS.putString("BUNDLE_WS_METHOD", "POST");

        String url = SwTools.getFinalWsUrl(lParamsWs, bundleWS);
        SwGsonRequest<JSONObject> feedRequest = new SwGsonRequest<JSONObject>(Request.Method.GET,
                url, bundleWS, new SwStartSessionRebuildListener(sListenerResponse), false, requestTag);
        feedRequest.setTag(requestTag);

        SwSdk.getRequestQueue().add(feedRequest);
    }

    /**
     * Enables/disables checkalive service
     * @param enabled activate service
     */
    public static void enableCheckAliveService(boolean enabled) {

        // Without an authenticated current user the call does nothing, so neither starting nor
        // stopping happens.
        if (SwOfflineManager.getInstance().isAuthenticated() &&
                SwOfflineManager.getInstance().getCurrentUser() != null) {

            try {

                // The intent targets the service class inside the parent application's package
                // context. If that package cannot be found, NameNotFoundException is caught below
                // and only its stack trace is printed.
                Intent checkAliveService = new Intent(SwSdk.getContext().createPackageContext(
                        SwTools.getPackageNameParentApplication(), 0), SwCheckaliveIntentService.class);
                // The current user's buddy id travels to the service as the "buddy_id" extra.
                checkAliveService.putExtra("buddy_id", SwOfflineManager.getInstance()
                        .getCurrentUser().getBuddyId());
                if (enabled) {
                    SwSdk.getContext().startService(checkAliveService);
                } else {
                    // stopService stops the running service matched by this same component.
                    SwSdk.getContext().stopService(checkAliveService);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback start session on session rebuild
     */
    private static class SwStartSessionRebuildListener implements SwWebServiceResult<JSONObject> {

        /**
         * A weak reference lets the caller be collected while the request is pending; the loss is
         * then logged instead of answered.
         */
        private WeakReference<SwWebServiceResult<JSONObject>> listenerRef;

        SwStartSessionRebuildListener(SwWebServiceResult<JSONObject> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<JSONObject>>(listener);
        }

        @Override
        public void onResponse(JSONObject response, Exception error, Object requestTag) {

            // Every branch clears the rebuilding flag before the caller is answered, so the caller
            // already sees the rebuild as finished.
            if (response != null) {

                try {

                    // Save session key as final
                    SwTools.setSessionKeyFinal(SwTools.getSessionKey());

                    // Save buddy check
                    SwTools.setBuddyCheck(response.getString("buddy_check"));

                    // The flag is cleared only after the final key and the buddy check are stored,
                    // so the new session is complete when rebuilding ends.
                    SwTools.setRebuildingSession(false);

                } catch (JSONException e) {

                    if (SwSdk.DEBUG) {
                        SwLogLibrary.e("Start session rebuild JSONException : " + e);
                    }
                    SwTools.setRebuildingSession(false);
                }
            } else {
                // A failed startsession ends the rebuild too.
                SwTools.setRebuildingSession(false);
            }

            // The static callback is overwritten with the weakly held caller, or with null once
            // that caller has been collected.
            sListenerResponse = listenerRef.get();

            if (sListenerResponse != null) {

                if (response != null) {
                    sListenerResponse.onResponse(response, null, requestTag);
                } else {
                    sListenerResponse.onResponse(null, error, requestTag);
                }
            } else {
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * Callback init session on session rebuild
     */
    private static class SwRebuildSessionListener implements SwWebServiceResult<JSONObject> {

        private final WeakReference<SwWebServiceResult<JSONObject>> listenerRef;

        SwRebuildSessionListener(SwWebServiceResult<JSONObject> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<JSONObject>>(listener);
        }

        @Override
        public void onResponse(JSONObject response, Exception error, Object requestTag) {

            // The timestamp must be a decimal count of seconds, because the offset below parses it
            // with Long.parseLong. For example, device time 1000 s and server time 990 s store a
            // difference of 10.
            if (response != null) {

                try {
                    // Save session data returned by initsession
                    SwTools.setSessionTimestamp(response.getString("timestamp"));
                    SwTools.setSessionId(response.getString("sessionid"));
                    SwTools.setRandomString(response.getString("randomstring"));

                    // Measure the time elapsed between device and server time
                    SwTools.setSessionTimestampDiff((System.currentTimeMillis() / 1000) - Long.parseLong(
                            SwTools.getSessionTimestamp()));

                    // The wrapper built here goes into a parameter that startSessionRebuild does
                    // not read. The request tag passed on is this listener, not the caller's tag.
                    SwSession.startSessionRebuild(new SwStartSessionListener(listenerRef.get()), this);

                } catch (JSONException e) {

                    if (SwSdk.DEBUG) {
                        SwLogLibrary.e("Init session rebuild JSONException : " + e);
                    }
                    // A malformed initsession reply ends the rebuild without calling back the
                    // caller.
                    SwTools.setRebuildingSession(false);
                }
            } else {

                if (SwSdk.DEBUG) {
                    SwLogLibrary.e("Init session rebuild error !");
                }
                // The flag is cleared before the error is forwarded, so a caller that retries from
                // the callback can start a new rebuild.
                SwTools.setRebuildingSession(false);

                SwWebServiceResult<JSONObject> listener = listenerRef.get();
                if (listener != null) {
                    listener.onResponse(null, error, requestTag);
                } else {
                    SwTools.logRefListenerLostMsg();
                }
            }
        }
    }

    /**
     * Callback startsession
     */
    private static class SwStartSessionListener implements SwWebServiceResult<JSONObject> {

        private WeakReference<SwWebServiceResult<JSONObject>> listenerRef;

        SwStartSessionListener(SwWebServiceResult<JSONObject> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<JSONObject>>(listener);
        }

        @Override
        public void onResponse(JSONObject response, Exception error, Object requestTag) {

            if (response != null) {

                // The key becomes final before the buddy check is read, so a reply missing
                // "buddy_check" still promotes the key and, after logging, is forwarded to the
                // caller as a success.
                try {

                    // Save session key as final
                    SwTools.setSessionKeyFinal(SwTools.getSessionKey());

                    // Save buddy check
                    SwTools.setBuddyCheck(response.getString("buddy_check"));

                } catch (JSONException e) {

                    if (SwSdk.DEBUG) {
                        SwLogLibrary.e("Start session JSONException : " + e);
                    }
                }
            }

            // As in the other listeners, the weakly held caller is copied into the shared static
            // callback before it is invoked.
            sListenerResponse = listenerRef.get();
            if (sListenerResponse != null) {

                if (response != null) {
                    sListenerResponse.onResponse(response, null, requestTag);
                } else {
                    sListenerResponse.onResponse(null, error, requestTag);
                }
            } else {
                SwTools.logRefListenerLostMsg();
            }
        }
    }

    /**
     * Callback initsession
     */
    private static class SwInitSessionListener implements SwWebServiceResult<JSONObject> {

        private final WeakReference<SwWebServiceResult<JSONObject>> listenerRef;

        SwInitSessionListener(SwWebServiceResult<JSONObject> listener) {
            listenerRef = new WeakReference<SwWebServiceResult<JSONObject>>(listener);
        }

        @Override
        public void onResponse(JSONObject response, Exception error, Object requestTag) {

            // On success the caller is answered only later, by the start step; this listener
            // answers directly only on error.
            if (response != null) {

                try {

                    // Save session data returned by initsession
                    SwTools.setSessionTimestamp(response.getString("timestamp"));
                    SwTools.setSessionId(response.getString("sessionid"));
                    SwTools.setRandomString(response.getString("randomstring"));

                    // Measure the time elapsed between device and server time
                    SwTools.setSessionTimestampDiff((System.currentTimeMillis() / 1000) - Long.parseLong(
                            SwTools.getSessionTimestamp()));
                    // The caller's listener is wrapped here, and that wrapper answers it.
                    SwSession.startSession(new SwStartSessionListener(listenerRef.get()), this);

                } catch (JSONException e) {

                    // A malformed initsession reply is only logged; no start step runs and the
                    // caller is never called back.
                    if (SwSdk.DEBUG) {
                        SwLogLibrary.e("Init session JSONException : " + e);
                    }
                }
            } else {

                // A failed initsession answers the caller here with the request's error and never
                // reaches startSession.
                sListenerResponse = listenerRef.get();
                if (sListenerResponse != null) {
                    sListenerResponse.onResponse(null, error, requestTag);
                } else {
                    SwTools.logRefListenerLostMsg();
                }
            }
        }
    }
}
