/*
 * Turns a web-service JSON envelope into an SwResult whose value type depends on the envelope's
 * ws_format and on an optional target class. Gson calls SwResultDeserializer.deserialize, which
 * reads ws_status and ws_format through org.json. It then either pulls ws_results out as a raw
 * org.json value or hands the whole envelope to a plain Gson for the target class. Favorite-track
 * feeds also get a data object carrying the current user's buddy id from SwOfflineManager.
 */
package com.selrarel.android.library.data;

import static com.selrarel.android.library.interfaces.SwConstants.FIELD_WS_FORMAT;
import static com.selrarel.android.library.interfaces.SwConstants.FIELD_WS_RESULTS;
import static com.selrarel.android.library.interfaces.SwConstants.FIELD_WS_STATUS;
import static com.selrarel.android.library.interfaces.SwConstants.SUCCESS;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selrarel.android.library.tools.SwLogLibrary;
import com.selrarel.android.library.tools.SwOfflineManager;
import com.selrarel.android.library.webservices.SwSdk;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwResult {

    /**
     * Set only by the nested deserializer. It may hold an Integer, Boolean, JSONArray, JSONObject,
     * any raw ws_results value, a parsed target object, or null.
     */
    private Object value = null;

    public SwResult() {
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SwResult [value=" + value + "]";
    }

    public static class SwResultDeserializer implements JsonDeserializer<SwResult> {
        /**
         * A plain Gson instance used for the target class; it reads the full envelope rather than
         * ws_results alone.
         */
        private final Gson gson = new Gson();
        /**
         * When null, results stay as org.json values. When set, array and object formats are
         * parsed into this class, while integer and boolean formats mostly yield a null value.
         */
        private Class<?> clazz = null;

        public SwResultDeserializer(Class<?> claz) {
            this.clazz = claz;
        }

        @Override
        public SwResult deserialize(JsonElement json, Type type,
                                    JsonDeserializationContext context) throws JsonParseException {
            SwResult result = new SwResult();
            // A JSON null input yields a null SwResult rather than an empty one.
            if (json.isJsonNull()) {
                result = null;
            } else {
                try {
                    JSONObject lJso = new JSONObject(json.toString());
                    // The status match ignores case, so "SUCCESS" passes. A missing or different
                    // status leaves an SwResult whose value is null.
                    if (lJso.has(FIELD_WS_STATUS) && lJso.getString(FIELD_WS_STATUS).equalsIgnoreCase(SUCCESS)) {
                        // A ws_format of "null" in any case yields a null SwResult. A missing
                        // ws_format makes getString throw, which lands in the catch.
                        if (lJso.getString(FIELD_WS_FORMAT).equalsIgnoreCase(null) || lJso.getString(FIELD_WS_FORMAT).equalsIgnoreCase("null")
                                || lJso.getString(FIELD_WS_FORMAT) == null) {
                            result = null;
                        } else {
                            if (lJso.getString(FIELD_WS_FORMAT).equalsIgnoreCase("integer")) {
                                if (clazz == null) {
                                    // Example:
                                    // {"ws_status":"success","ws_format":"integer","ws_results":3}
                                    // gives the value Integer 3.
                                    result.value = lJso.getInt(FIELD_WS_RESULTS);
                                } else {
                                    // An integer result for favorite tracks becomes an empty feed
                                    // with quantity "0" and format "array", using one shared empty
                                    // list as both the results and the bonus tracks.
                                    if (clazz == SwFeedFavoriteTracks.class) {
                                        SwFeedFavoriteTracks feed = new SwFeedFavoriteTracks();
                                        SwDataFavoriteTracks favTracks = new SwDataFavoriteTracks();
                                        List<SwDataTrack> tracks = new ArrayList<>();
                                        favTracks.setBuddyId(SwOfflineManager.getInstance().getCurrentUser().getBuddyId());
                                        favTracks.setBonusTracks(tracks);
                                        feed.setWsQuantity("0");
                                        feed.setWsFormat("array");
                                        feed.setWsResults(tracks);
                                        feed.setDataFavoriteTracks(favTracks);

                                        result.value = feed;
                                    } else {
                                        result.value = null;
                                    }
                                }
                            } else if (lJso.getString(FIELD_WS_FORMAT).equalsIgnoreCase("boolean")) {
                                if (clazz == null) {
                                    result.value = lJso.getBoolean(FIELD_WS_RESULTS);
                                } else {
                                    result.value = null;
                                }
                            } else if (lJso.getString(FIELD_WS_FORMAT).equalsIgnoreCase("array")) {
                                if (clazz != null) {
                                    if (clazz == SwFeedFavoriteTracks.class) {
                                        // The whole envelope is mapped into the feed, then its
                                        // ws_results list is reused as the bonus tracks under the
                                        // current user's buddy id.
                                        SwFeedFavoriteTracks feed = (SwFeedFavoriteTracks) gson.fromJson(json, clazz);
                                        SwDataFavoriteTracks favTracks = new SwDataFavoriteTracks();
                                        favTracks.setBuddyId(SwOfflineManager.getInstance().getCurrentUser().getBuddyId());
                                        favTracks.setBonusTracks(feed.getWsResults());
                                        feed.setDataFavoriteTracks(favTracks);

                                        result.value = feed;
                                    } else {
                                        result.value = gson.fromJson(json, clazz);
                                    }
                                } else {
                                    // getJSONArray throws if ws_results is not an array, which
                                    // falls into the catch.
                                    result.value = lJso.getJSONArray(FIELD_WS_RESULTS);
                                }
                            } else if (lJso.getString(FIELD_WS_FORMAT).equalsIgnoreCase("object")) {
                                if (clazz == null) {
                                    result.value = lJso.getJSONObject(FIELD_WS_RESULTS);
                                } else {
                                    result.value = gson.fromJson(json, clazz);
                                }
                            } else {
                                // Unknown formats return the raw ws_results value, but only when
                                // there is no target class.
                                if (clazz == null) {
                                    result.value = lJso.get(FIELD_WS_RESULTS);
                                } else {
                                    result.value = null;
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    if (SwSdk.DEBUG) {
                        SwLogLibrary.e("SwResult JSONException : " + e1);
                    }
                    e1.printStackTrace();
                }
            }

            return result;
        }
    }
}
