/*
 * Tests how SwGsonRequest turns a ws_* JSON envelope into a Volley Response, and how SwTools
 * builds a parameter string from a Bundle. The parse helper builds a request with a no-op listener
 * and passes a body straight to parseNetworkResponse, so no network is involved. A null class asks
 * for the raw value named by ws_format; a feed class asks for typed parsing. Each test then reads
 * Response.result or Response.error.
 */
package com.selrarel.android.library.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.selrarel.android.library.data.SwFeedAlbum;
import com.selrarel.android.library.data.SwSelrarelError;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parsing rules every web job rests on: the ws_* envelope read by SwGsonRequest and SwResult. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwGsonRequestTest {

    /**
     * Method 0, which is Volley's GET, the URL and the tag are fixed; only the target class and
     * the body vary.
     */
    private static <T> Response<T> parse(Class<T> pClass, String pBody) {
        SwGsonRequest<T> lRequest = new SwGsonRequest<>(0, "http://api.example/ws/x.php", new Bundle(), pClass,
                (pResponse, pError, pTag) -> { }, "test");
        // The NetworkResponse is built from the body bytes alone, with Volley's default status and
        // headers.
        return lRequest.parseNetworkResponse(new NetworkResponse(pBody.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void errorStatusBecomesSelrarelErrorWithItsCode() {
        // error_code 4004 and error_message become the SwSelrarelError's code and message.
        Response<Object> lResponse = parse(null, "{\"ws_status\":\"ERROR\",\"error_code\":4004,\"error_message\":\"not found\"}");
        assertTrue(lResponse.error instanceof SwSelrarelError);
        assertEquals(4004, ((SwSelrarelError) lResponse.error).getErrorCode());
        assertEquals("not found", ((SwSelrarelError) lResponse.error).getErrorMsg());
        // A body without a status is an error too, not an empty success.
        assertTrue(parse(null, "{\"ws_format\":\"integer\",\"ws_results\":42}").error != null);
    }

    @Test
    public void aBonusParameterIsAppendedAsItIs() throws Exception {
        Bundle lParams = new Bundle();
        // new String gives a key that is a different object from the literal, so the lookup has to
        // match the key by equals, not identity. The expected result drops the value's leading
        // ampersand.
        lParams.putString(new String("bonus"), "&first=0&quantity=5");
        assertEquals("first=0&quantity=5", SwTools.getWebServiceParams(false, lParams));
    }

    @Test
    public void rawFormatsGiveJsonValues() throws Exception {
        // ws_format integer gives an Integer 42, which assertEquals compares with the boxed 42.
        assertEquals(42, parse(null, "{\"ws_status\":\"success\",\"ws_format\":\"integer\",\"ws_results\":42}").result);
        assertEquals(true, parse(null, "{\"ws_status\":\"success\",\"ws_format\":\"boolean\",\"ws_results\":true}").result);
        // The object and array formats give org.json values, read here through casts.
        Object lObject = parse(null, "{\"ws_status\":\"success\",\"ws_format\":\"object\",\"ws_results\":{\"sessionid\":\"s1\"}}").result;
        assertEquals("s1", ((JSONObject) lObject).getString("sessionid"));
        Object lArray = parse(null, "{\"ws_status\":\"success\",\"ws_format\":\"array\",\"ws_results\":[{\"a\":1},{\"a\":2}]}").result;
        assertEquals(2, ((JSONArray) lArray).length());
        // Format null is a success with a null result and no error, unlike a body that lacks a
        // status.
        Response<Object> lNull = parse(null, "{\"ws_status\":\"success\",\"ws_format\":\"null\",\"ws_results\":null}");
        assertNull(lNull.result);
        assertNull(lNull.error);
    }

    @Test
    public void typedFeedHoldsItsDataObjects() {
        // ws_quantity stays a string, and the nested bonus_track entries become track objects
        // inside the album.
        SwFeedAlbum lFeed = parse(SwFeedAlbum.class, "{\"ws_status\":\"success\",\"ws_format\":\"array\",\"ws_quantity\":\"1\","
                + "\"ws_results\":[{\"album_id\":\"501\",\"title\":\"Nuit\",\"nb_tracks\":\"2\",\"bonus_track\":[{\"track_id\":\"1001\"}]}]}").result;
        assertEquals("1", lFeed.getWsQuantity());
        assertEquals("501", lFeed.getWsResults().get(0).getAlbumId());
        assertEquals("Nuit", lFeed.getWsResults().get(0).getTitle());
        assertEquals("1001", lFeed.getWsResults().get(0).getBonusTracks().get(0).getTrackId());
        // A typed request given a raw integer answer gets no value.
        assertNull(parse(SwFeedAlbum.class, "{\"ws_status\":\"success\",\"ws_format\":\"integer\",\"ws_results\":3}").result);
    }
}
