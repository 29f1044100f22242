/*
 * Holds process-wide web service session state in static fields and builds signed request URLs
 * from it. Callers fill the state through the setters: session id, buddy check, final session key,
 * clock offset, developer id and base URLs. Then getFinalWsUrl joins base URL, path and a query
 * string from getWebServiceParams. When the call asks for a token, getWsToken appends sessionid,
 * ws_tim and an MD5 token over the hex of the unencoded URL plus that state. Before a request,
 * getWsBlockerError can refuse it. getError maps server error JSON to an error object and, for
 * bad-session codes, stops the checkalive service and rebuilds the session.
 */
package com.selrarel.android.library.webservices;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwConstants;
import com.selrarel.android.library.interfaces.SwWebServiceResult;
import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.UUID;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;

/* *****************************************************************************
 * Class grouping the Selrarel tools (session data, web service urls, errors...)
 * Classe regroupant des outils propres au SDK Selrarel (session, urls des web services, erreurs...)
 *
 */
class SwTools
{
    //Selrarel params / Constantes Selrarel
    private static final Boolean SDK_USE_REST = true;

    /**
     * Created on first getInstance call; every other member is static, so the instance carries no
     * state of its own.
     */
    private static SwTools _instance;

    /**
     * Host part only; it stays null until setWsBaseURL is called.
     */
    private static String wsBaseURL;
    private static String imgBaseURL;

    /**
     * Session strings start empty rather than null. getWsToken concatenates sessionId, buddyCheck
     * and sessionKeyFinal directly into the signed string.
     */
    private static String sRandomString = "";
    private static String sSessionKeyFinal = "";
    private static String sSessionTimestamp = "";
    private static String sSessionID = "";
    private static String sBuddyCheck = "";
    private static String sSessionKey = "";

    /**
     * Offset in seconds subtracted from the device clock in getWsToken. For example, a device time
     * of 1000 s and a diff of 30 give ws_tim=970.
     */
    private static long sSessionTimestampDiff = 0;

    /**
     * getWsBlockerError treats a null or empty value here as a missing session.
     */
    private static String developerId;
    private static String developerKey;

    private static Boolean sdkIsInitialized = false;
    private static Boolean rebuildingSession = false;

    /**
     * Shared intents reused for every local broadcast. The first is sent after a successful
     * rebuild in getError, the second from getWsBlockerError when no session exists.
     */
    private static Intent sessionRebuiltIntent = new Intent("fr.selrarel.session.SESSION_REBUILT_ACTION");
    private static Intent sessionMissingIntent = new Intent("fr.selrarel.session.SESSION_MISSING_ACTION");

    /**
     * Hex digits used when converting bytes to a hexadecimal string.
     */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    private final static String CHARSET = "UTF-8";

    /**
     * Starts true and is only changed through its setter.
     */
    private static Boolean sdkServicesInitialized = true;
    private static String packageNameParentApplication;

    // region singleton

    public static SwTools getInstance()
    {
        // Creates the instance lazily on the first call and returns the same object afterwards.
        if (_instance == null)
            _instance = new SwTools();

        return _instance;
    }

    // endregion singleton

    /**
     * Permet de faire la conversion pour les parametres optionels saisient sous la forme texte dans un bundle
     * @param pOptionalParams les parametres optionels saisient par le dev
     * @return le bundle avec les parametres remis en forme
     */
    protected static Bundle parseOptionalParams(String... pOptionalParams)
    {
        // Only the first vararg is read. With a null or zero-length array the method returns null,
        // so callers skip putAll.
        if(pOptionalParams != null && pOptionalParams.length > 0 && pOptionalParams[0] != "")
        {
            try
            {
                // The tokenizer treats '=' and ';' alike, so keys and values are paired by
                // position. "limit=10;offset=5" yields limit→10 and offset→5, and "a;b" also
                // yields a→b.
                StringTokenizer st = new StringTokenizer(pOptionalParams[0], "=;");
                Bundle bundle = new Bundle();
                while (st.hasMoreTokens())
                {
                    String key = st.nextToken();
                    key = key.trim();

                    // An odd token count, such as "limit=10;offset", makes this nextToken throw,
                    // which discards the whole bundle.
                    String val = st.nextToken();
                    val = val.trim();
                    bundle.putString(key, val);
                }

                // Keys and values are trimmed, so "limit = 10" and "limit=10" give the same entry.
                return bundle;
            }
            catch (NoSuchElementException e)
            {
                // On a parse failure only a debug log is written, and execution falls through to
                // return null.
                if(SwSdk.DEBUG)
                    SwLogLibrary.e("error while parsing optional params for " + pOptionalParams[0]);
            }
        }

        return null;
    }

    /**
     * Permet de recuperer une chaine contenant les parametres de reqete des WS avec encodage ou non
     * @param encodeParam true si on veut que la chaine finale soit encodee, sinon false
     * @param parameters le bundle Parcelable contenant les parametres des WS
     * @return la chaine finale contenant les parametres de reqete
     * @throws UnsupportedEncodingException
     */
    protected static String getWebServiceParams(Boolean encodeParam, Bundle parameters) throws UnsupportedEncodingException {
        // A null bundle yields an empty query, so the caller's URL ends with a bare "?".
        if (parameters == null)
            return "";

        StringBuilder sb = new StringBuilder();
        // Entries are appended in the bundle's key-set order. The token and the sent URL are each
        // built from a separate call over the same bundle.
        for (String key : parameters.keySet()) {
            Object parameter = parameters.get(key);
            // Null values and byte arrays are skipped entirely; other values go through toString.
            if (parameter == null || parameter instanceof byte[]) {
                continue;
            }
            if(!encodeParam)
            {
                // The "bonus" value is appended as-is with no "&key=" prefix, so it must carry its
                // own separators. A value of "&x=1" adds "&x=1".
                if(!key.equals("bonus"))
                    sb.append("&" + key + "=" + parameter.toString());
                else
                    sb.append(parameter.toString());
            }
            else
            {
                // Only values are URL-encoded as UTF-8; keys and the bonus value stay raw.
                // URLEncoder turns a space into '+'.
                if(!key.equals("bonus"))
                    sb.append("&" + key + "=" + URLEncoder.encode(parameter.toString(), "UTF-8"));
                else
                    sb.append(parameter.toString());
            }
        }
        // get rid of the extra &...
        return sb.length() == 0 ? "" : sb.toString().substring(1);
    }

    /**
     * Permet de recuperer le token d'identification pour les WS
     * @param url l'url de l'appel
     * @param withParams true si l'appel contient des parametres en etiquette
     * @return chaine contenant le token d'identification dynamique genere
     */
    private static String getWsToken(String url, Boolean withParams, Boolean withRest){
        // Returns a string that starts with the session parameters and ends with the token. It is
        // meant to be appended after the unencoded query of url.
        String urlParams = "";

        // withParams adds a leading "&" because url already ends with "?key=value". Without params
        // the url ends with "?" and the string starts with "sessionid=".
        if(withParams) {
            // ws_tim is the device time in seconds minus the stored offset, so it tracks the
            // server clock rather than the local one.
            urlParams = "&sessionid=" + getSessionId() + "&ws_tim=" + String.valueOf(System.currentTimeMillis() / 1000 - getSessionTimestampDiff());
        } else {
            urlParams = "sessionid=" + getSessionId() + "&ws_tim=" + String.valueOf(System.currentTimeMillis() / 1000 - getSessionTimestampDiff());
        }

        // tokenUrl is exactly the string that gets signed, including the session parameters just
        // added.
        String tokenUrl = url + urlParams;

        String lHex = null;
        try
        {
            // Each ISO-8859-1 byte of the URL becomes two lowercase hex characters.
            lHex = hexadecimal(tokenUrl, "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }

        // The MD5 input is the hex URL followed by the buddy check and then the final session key,
        // in that order.
        String lPremd5 = lHex + getBuddyCheck() + getSessionKeyFinal();
        String toToken = "";

        MessageDigest lMessageDigest;
        try
        {
            lMessageDigest = MessageDigest.getInstance("MD5");
            // Bouncy Castle Hex.encode of the 16-byte MD5 gives a 32-character lowercase token.
            // getBytes uses the platform default charset here.
            toToken = new String(Hex.encode(lMessageDigest.digest(lPremd5.getBytes())));
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        String finalToken;

        // Both forms append ws_out=json; the REST form also adds ws_rest=true, matching the
        // constant checked in getFinalWsUrl.
        if(withRest) {
            finalToken = urlParams + "&ws_tok=" + toToken + "&ws_out=json&ws_rest=true";
        } else {
            finalToken = urlParams + "&ws_tok=" + toToken + "&ws_out=json";
        }

        return finalToken;
    }

    /**
     * Permet de creer la chaine hexadecimal necessaire pour la generation du token
     * @param input chaine a convertir
     * @param charsetName parametres encodage
     * @return chaine hexadecimale
     * @throws UnsupportedEncodingException
     */
    private static String hexadecimal(String input, String charsetName) throws UnsupportedEncodingException
    {
        // The explicit throw makes a null input fail before getBytes is reached.
        if (input == null)
        {
            throw new NullPointerException();
        }
        return asHex(input.getBytes(charsetName));
    }

    /**
     *
     * @param buf tableau de bytes
     * @return chaine hexadecimale
     */
    private static String asHex(byte[] buf)
    {
        // Writes the high nibble first. Masking with 0xF0 drops sign extension, so byte 0xA7
        // becomes "a7" and -1 becomes "ff".
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i)
        {
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Computes the HMAC-SHA256 of the message with the given key.
     * @param pMessage message to sign
     * @param pKey HMAC key
     * @return the HMAC bytes
     */
    protected static byte[] getSessionKey(byte[] pMessage, byte[] pKey)
    {
        // Computes HMAC-SHA256 of the message under the raw key bytes. It returns the raw 32-byte
        // MAC, not a hex string.
        HMac hmac = new HMac(new SHA256Digest());
        // getMacSize for SHA-256 is 32, so the output buffer fits the full MAC.
        byte[] resBuf = new byte[hmac.getMacSize()];
        hmac.init(new KeyParameter(pKey));
        hmac.update(pMessage, 0, pMessage.length);
        hmac.doFinal(resBuf, 0);
        return resBuf;
    }

    /**
     * Permet de construire l'url finale pour les appels WS
     * @param params parametres de l'appel
     * @param mBundleWs infos Webservices (path, method)
     * @return url finale pour l'appel
     */
    protected static String getFinalWsUrl(Bundle params, Bundle mBundleWs)
    {
        // wsUrl stays null if an encoding error is caught below, and null is then returned.
        String wsUrl = null;
        try
        {
            // containsKey only tests presence, so a BUNDLE_WS_TOKEN stored as false still takes
            // the token branch.
            if(mBundleWs.containsKey("BUNDLE_WS_TOKEN")) {
                String tokenParams;
                // The signed URL uses unencoded values. params must be non-null here because
                // params.size() is called next.
                String wsUrlWithParams = mBundleWs.getString("BUNDLE_WS_URL") + mBundleWs.getString("BUNDLE_WS_PATH") + "?" + getWebServiceParams(false, params);

                // params.size() selects the separator. An empty bundle gives "…path?" followed by
                // "sessionid=…", while one entry gives "…path?track_id=7&sessionid=…".
                if(getSdkUseRest()) {
                    if (params.size() != 0) {
                        tokenParams = getWsToken(wsUrlWithParams, true, true);
                    } else {
                        tokenParams = getWsToken(wsUrlWithParams, false, true);
                    }
                } else {
                    if (params.size() != 0) {
                        tokenParams = getWsToken(wsUrlWithParams, true, false);
                    } else {
                        tokenParams = getWsToken(wsUrlWithParams, false, false);
                    }
                }

                if(getSdkUseRest()) {
                    if (params.size() != 0) {
                        wsUrl = getWsToken(wsUrlWithParams, true, true);
                    } else {
                        wsUrl = getWsToken(wsUrlWithParams, false, true);
                    }
                } else {
                    if (params.size() != 0) {
                        wsUrl = getWsToken(wsUrlWithParams, true, false);
                    } else {
                        wsUrl = getWsToken(wsUrlWithParams, false, false);
                    }
                }

                // The URL actually sent carries URL-encoded values, while the token was computed
                // over the unencoded form built above.
                String wsUrlWithEncodedParams = mBundleWs.getString("BUNDLE_WS_URL") + mBundleWs.getString("BUNDLE_WS_PATH") + "?" + getWebServiceParams(true, params);
                // tokenParams begins with the session parameters, so it joins directly onto the
                // encoded query.
                wsUrl = wsUrlWithEncodedParams + tokenParams;
            } else {
                // Without a token, values go unencoded. An empty params bundle yields
                // "…path?&ws_out=json&ws_rest=true".
                if(getSdkUseRest()) {
                    wsUrl = mBundleWs.getString("BUNDLE_WS_URL") + mBundleWs.getString("BUNDLE_WS_PATH") + "?" + getWebServiceParams(false, params) + "&ws_out=json&ws_rest=true";
                } else {
                    wsUrl = mBundleWs.getString("BUNDLE_WS_URL") + mBundleWs.getString("BUNDLE_WS_PATH") + "?" + getWebServiceParams(false, params) + "&ws_out=json";
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Encoding failures are logged only in debug builds.
            if(SwSdk.DEBUG)
                SwLogLibrary.e("ERROR URL WS TO CALL : " + e);
        }

        return wsUrl;
    }

    /**
     * Permet de recuperer le MD5 de l'url d'appel au WS
     * @param pBundleWs les parametres web service (url, methode...)
     * @return le md5 de l'url cacheable
     * @throws UnsupportedEncodingException
     */
    public static String getCacheWsUrlMD5(Bundle pBundleWs) throws UnsupportedEncodingException {

        // Unlike getFinalWsUrl, the parameters are read from BUNDLE_WS_PARAMS inside the same
        // bundle.
        Bundle lParamsWs = pBundleWs.getBundle("BUNDLE_WS_PARAMS");

        String wsUrl;
        // The hashed URL excludes sessionid, ws_tim and the token. Identical calls therefore get
        // the same cache key across sessions and over time.
        wsUrl = pBundleWs.getString("BUNDLE_WS_URL") + pBundleWs.getString("BUNDLE_WS_PATH") + "?" + getWebServiceParams(false, lParamsWs);
        return getMd5Hash(wsUrl);
    }

    public static String getMd5Hash(String input) {
        try {
            // Returns null if MD5 is unavailable. Otherwise it returns 32 lowercase hex
            // characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest read as a positive number, so no minus sign can appear.
            BigInteger number = new BigInteger(1,messageDigest);
            String hashtext = number.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hashtext.length() < 32) {
                // toString(16) drops leading zeros. A digest starting with byte 0x0a gives 31
                // characters, and one "0" is prepended to restore 32.
                hashtext = "0" + hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns true only if every given class is declared as a service in its package and is
     * enabled. An empty argument list returns true. The first failure ends the check.
     */
    public static Boolean checkServices(Class<?> ... cls){
        Boolean serviceDeclared = true;

        PackageManager pm = SwSdk.getContext().getPackageManager();

        if(serviceDeclared) {
            for(int i = 0; i < cls.length; i++) {
                try {
                    ComponentName myService = new ComponentName(SwSdk.getContext(), cls[i]);
                    // Looks up the package's declared services and metadata through the SDK
                    // context's package manager.
                    PackageInfo info = pm.getPackageInfo(myService.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);

                    String serviceNameSearched = cls[i].getName();
                    if (info != null && info.services != null) {
                        int serviceLength = info.services.length;
                        if (serviceLength > 0) {
                            int indexToSearch = -1;
                            for (int j = 0; j < serviceLength; j++) {
                                // Names match case-insensitively. On a disabled match, the break
                                // leaves only this inner loop; the outer loop goes on, but
                                // serviceDeclared never returns to true.
                                if (serviceNameSearched.equalsIgnoreCase(info.services[j].name)) {
                                    indexToSearch = j;

                                    Boolean serviceEnabled = info.services[indexToSearch].enabled;
                                    if(!serviceEnabled) {
                                        serviceDeclared = false;
                                        break;
                                    }
                                }
                            }

                            // A class name absent from the declared services ends the whole check
                            // with false.
                            if (indexToSearch != -1) {
                                continue;
                            } else {
                                if(SwSdk.DEBUG)
                                    SwLogLibrary.w("Service error #2");
                                serviceDeclared = false;
                                break;
                            }
                        } else {
                            // A package that declares an empty services array fails the check.
                            serviceDeclared = false;
                            break;
                        }
                    } else {
                        // No package info or a null services array also yields false, with a debug
                        // warning.
                        serviceDeclared = false;
                        if(SwSdk.DEBUG)
                            SwLogLibrary.w("Service error #1");
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    serviceDeclared = false;
                    if(SwSdk.DEBUG)
                        SwLogLibrary.w(e.toString());
                    break;
                } catch (Resources.NotFoundException e) {
                    serviceDeclared = false;
                    if(SwSdk.DEBUG)
                        SwLogLibrary.w(e.toString());
                    break;
                } catch (Exception e) {
                    serviceDeclared = false;
                    if(SwSdk.DEBUG)
                        SwLogLibrary.w(e.toString());
                    break;
                }
            }
        }

        return serviceDeclared;
    }

    public static VolleyError getError(JSONObject pErrorResult) {
        // optInt yields 0 and optString yields "" when a key is missing, so a partial error JSON
        // still builds an error.
        int errorCode = pErrorResult.optInt("error_code");
        String errorMsg = pErrorResult.optString("error_message");
        String errorFullMsg = pErrorResult.optString("error_full_message");
        String errorDetails = pErrorResult.optString("error_details");

        SwSelrarelError swSelrarelError = new SwSelrarelError(errorCode, errorMsg, errorFullMsg, errorDetails);

        // The error object is returned whatever the code; this switch only adds side effects.
        switch (errorCode)
        {
            // While a rebuild is already under way, only a debug message is logged.
            case SwConstants.ERROR_CODE_SDK_SESSION_REBUILDING:
                if(SwSdk.DEBUG)
                    SwLogLibrary.e("The session isn't valid anymore, trying to reinit it, please wait");
                break;
            // Both bad-session codes stop the checkalive service first, then start an asynchronous
            // rebuild. The caller gets its error at once, without waiting for the rebuild.
            case SwConstants.ERROR_CODE_WS_BAD_SESSION:
            case SwConstants.ERROR_CODE_WS_SESSION_NOT_VALID:
                //Donc il faut arreter le service et reinitialiser la session
                Intent intent = new Intent(SwSdk.getContext(), SwCheckaliveIntentService.class);
                SwSdk.getContext().stopService(intent);
                // The callback broadcasts sessionRebuiltIntent locally only on success; failures
                // are only logged in debug builds.
                SwSession.rebuildSession(new SwWebServiceResult<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, Exception error, Object requestTag) {
                        if (error != null) {
                            // Affichage des informations relatives à l'erreur
                            if (error instanceof SwSelrarelError)
                            {
                                if(SwSdk.DEBUG)
                                {
                                    SwLogLibrary.e("REBUILD SESSION ERROR SELRAREL");
                                    SwLogLibrary.e("Error code : " + ((SwSelrarelError)error).getErrorCode());
                                    SwLogLibrary.e("Error msg : " + ((SwSelrarelError)error).getErrorMsg());
                                    SwLogLibrary.e("Error full msg : " +  ((SwSelrarelError)error).getErrorFullMsg());
                                    SwLogLibrary.e("Error details : " + ((SwSelrarelError)error).getErrorDetails());
                                }
                            }
                            else
                            {
                                if(SwSdk.DEBUG)
                                    SwLogLibrary.e("REBUILD SESSION ERROR VOLLEY : " + error.toString());
                            }
                        } else {
                            if(SwSdk.DEBUG)
                                SwLogLibrary.i("Complete Rebuild Session result : " + response.toString());
                            // Local broadcast, so only receivers registered with this app's
                            // LocalBroadcastManager see it.
                            LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(sessionRebuiltIntent);
                        }

                    }
                }, "SwTools");

                break;
            default:
                break;
        }

        return swSelrarelError;
    }

    /**
     * Returns null when a request may proceed. Otherwise it returns the error the caller hands to
     * its listener in place of a response.
     */
    public static SwSelrarelError getWsBlockerError(){
        SwSelrarelError swSelrarelError = null;
        // The session check runs first, so a missing session wins over force-offline.
        if((developerId == null || developerId.length() == 0) || (sSessionID == null || sSessionID.length() == 0)) {
            swSelrarelError = new SwSelrarelError(SwConstants.ERROR_CODE_SDK_SESSION_MISSING, "Session missing, session hasn't been created, you must call initSession method to get one",
                    "Session missing, session hasn't been created, you must call initSession method to get one",
                    "Session missing, session hasn't been created, you must call initSession method to get one");
            // Each missing-session refusal also broadcasts sessionMissingIntent locally.
            LocalBroadcastManager.getInstance(SwSdk.getContext()).sendBroadcast(sessionMissingIntent);
        }
        else if(SwOfflineManager.getInstance().isAuthenticated() && SwOfflineManager.getInstance().getCurrentUser().getForceOffline()) {
            try {
                // Reads a caller's method name from the stack for the log. The catch ensures a
                // failure here never prevents the error from being built.
                if (SwSdk.DEBUG)
                    SwLogLibrary.w("[" + Thread.currentThread().getStackTrace()[3].getMethodName() + "] - WARNING ! Force offline activated, no possible to execute request !");
            } catch (Exception e) {
            }
            swSelrarelError = new SwSelrarelError(SwConstants.ERROR_CODE_SDK_FORCE_OFFLINE, "WARNING ! Force offline activated, no possible to execute request !",
                    "WARNING ! Force offline activated, no possible to execute request !",
                    "WARNING ! Force offline activated, no possible to execute request !");
        }

        return swSelrarelError;
    }

    public static String getUUID(String value){
        // Each call returns a new random UUID string.
        return UUID.randomUUID().toString();
    }

    public static void logRefListenerLostMsg()
    {
        // Logged only in debug builds.
        if(SwSdk.DEBUG)
            SwLogLibrary.e("The listener SwWebServiceResult may have been deleted by the GC, please keep a reference on it !");
    }

    // region Getter/Setter

    public static String getRandomString() {
        return sRandomString;
    }

    public static void setRandomString(String value) {
        sRandomString = value;
    }

    /**
     * Last part of the MD5 input in getWsToken.
     */
    public static String getSessionKeyFinal() {
        return sSessionKeyFinal;
    }

    public static void setSessionKeyFinal(String value) {
        sSessionKeyFinal = value;
    }

    public static String getSessionTimestamp() {
        return sSessionTimestamp;
    }

    public static void setSessionTimestamp(String value) {
        sSessionTimestamp = value;
    }

    /**
     * Sent as sessionid in signed URLs; getWsBlockerError refuses requests while it is null or
     * empty.
     */
    public static String getSessionId() {
        return sSessionID;
    }

    public static void setSessionId(String value) {
        sSessionID = value;
    }

    /**
     * Appended after the hex URL in the token input.
     */
    public static String getBuddyCheck() {
        return sBuddyCheck;
    }

    public static void setBuddyCheck(String value) {
        sBuddyCheck = value;
    }

    public static String getSessionKey() {
        return sSessionKey;
    }

    public static void setSessionKey(String value) {
        sSessionKey = value;
    }

    public static String getDeveloperId() {
        return developerId;
    }

    public static void setDeveloperId(String value) {
        developerId = value;
    }

    public static String getDeveloperKey() {
        return developerKey;
    }

    public static void setDeveloperKey(String value) {
        developerKey = value;
    }

    /**
     * Read on every token computation, so a new value affects the next ws_tim immediately.
     */
    public static long getSessionTimestampDiff() {
        return sSessionTimestampDiff;
    }

    public static void setSessionTimestampDiff(long value) {
        sSessionTimestampDiff = value;
    }

    public static Boolean getSdkInitialized() {
        return sdkIsInitialized;
    }

    public static void setSdkInitialized(Boolean value) {
        sdkIsInitialized = value;
    }

    protected static Boolean getRebuildingSession() { return rebuildingSession; }

    protected static void setRebuildingSession(Boolean value) {rebuildingSession = value;}

    public static void setWsBaseURL(String value) {wsBaseURL = value;}

    public static String getWsBaseURL() {return wsBaseURL;}

    public static void setImgBaseURL(String value) {imgBaseURL = value;}

    public static String getImgBaseURL() {return imgBaseURL;}

    public static Boolean getSdkServicesInitialized() { return sdkServicesInitialized; }

    public static void setSdkServicesInitialized(Boolean value) {sdkServicesInitialized = value;}

    public static String getPackageNameParentApplication() { return packageNameParentApplication; }

    public static void setPackageNameParentApplication(String value) {packageNameParentApplication = value;}

    /**
     * Returns a final constant set to true, so getFinalWsUrl takes its ws_rest branches.
     */
    public static Boolean getSdkUseRest() {return SDK_USE_REST;}

    // endregion Getter/Setter

}
