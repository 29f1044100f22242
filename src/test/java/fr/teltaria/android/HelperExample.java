/*
 * Runs the helper library's client and image view against the API through Robolectric, printing
 * what it gets rather than asserting it. ApiClient adds the SDK session id to every request's
 * parameters. get() sends one GET and polls AppStart.run until the Answer callback records a code,
 * with Gson filling Envelope from the type given. The same genres query is sent twice and the two
 * results are compared by identity, then an album query is sent with a missing id. Finally
 * CoverView loads a cover and the test waits for a bitmap to replace its grey placeholder.
 */
package fr.teltaria.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.selrarel.android.library.webservices.SdkSteps;

import fr.ixrerel.AppStart;
import fr.teltaria.android.query.JsonVolleyClient;
import fr.teltaria.android.query.QueryCallback;
import fr.teltaria.android.view.HttpImageView;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of the helper library on the replacement API: a JsonVolleyClient subclass with the API's
 * base URL and the session id (the SDK's session, as SdkSteps opens it), one typed GET with the
 * bean cache on, made twice, one GET the server refuses; then an HttpImageView subclass showing a cover.
 * Run with: mvn -q test -Dtest=HelperExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperExample {

    /** The replacement API's client: its base URL, and the session id on every call. */
    static class ApiClient extends JsonVolleyClient {
        private final String sessionId;

        /**
         * The base URL is assigned after the super constructor, so it is in place before any query
         * is made.
         */
        ApiClient(Context pContext, String pSessionId) {
            super(pContext, new ClientConfiguration());
            baseURL = "http://api.example/ws/";
            sessionId = pSessionId;
        }

        @Override
        protected Map<String, Object> allParameters(String pUrlString, Map<String, Object> pParameters) {
            // Copies the caller's map before adding to it, since the example passes
            // Collections.emptyMap and singletonMap, which cannot be modified. A sessionid the
            // caller passes is overwritten.
            Map<String, Object> lAll = new HashMap<>(pParameters);
            lAll.put("sessionid", sessionId);
            return lAll;
        }
    }

    /** The web services' envelope, with its error fields. */
    static class Envelope<T> {
        /**
         * Gson fills these fields from the JSON keys named in the annotations, not from the field
         * names.
         */
        @SerializedName("ws_status") String status;
        @SerializedName("ws_results") T results;
        @SerializedName("error_code") int errorCode;
        @SerializedName("error_message") String errorMessage;
    }

    static class Genre {
        @SerializedName("genre_id") String id;
        String label;
    }

    /** A cover at a fixed 240 x 240, grey until it is loaded. */
    static class CoverView extends HttpImageView {
        CoverView(Context pContext) {
            super(pContext);
        }

        @Override
        protected int getFormatId(AttributeSet pAttributes) {
            return 0;
        }

        @Override
        public void getSizes() {
            // Both sides are forced to 240 and marked fixed, whatever size the image file has.
            width = height = 240;
            isFixedSize = true;
        }

        @Override
        protected void setLoadingImage() {
            // A ColorDrawable, which the test's polling tells apart from the loaded
            // BitmapDrawable.
            setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
    }

    /** One query's outcome. */
    static class Answer<T> implements QueryCallback<T> {
        /**
         * Stays null until the callback runs; get() polls on it to know the query has finished.
         */
        CODE_QUERY code;
        T datas;

        @Override
        public void onQueryFinished(int pQueryId, CODE_QUERY pCode, T pDatas) {
            code = pCode;
            datas = pDatas;
        }
    }

    private static <T> Answer<T> get(JsonVolleyClient pClient, String pUrl, Map<String, Object> pParameters, Type pType) throws InterruptedException {
        long lStart = System.currentTimeMillis();
        Answer<T> lAnswer = new Answer<>();
        pClient.GET(1, pUrl, pParameters, lAnswer, pType, JsonVolleyClient.CACHE_TIME_DEFAULT, true);
        // At most 100 tries of 100 ms each. The answer is returned even if no code came, in which
        // case datas is still null.
        for (int i = 0; i < 100 && lAnswer.code == null; i++)
            AppStart.run(100);
        System.out.println("GET " + pUrl + " " + pParameters + ": " + lAnswer.code + " in " + (System.currentTimeMillis() - lStart) + " ms");
        return lAnswer;
    }

    @Test
    public void example() throws Exception {
        // The session id comes from SdkSteps.startSession before any query is made, so every call
        // below carries it.
        ApiClient lClient = new ApiClient(RuntimeEnvironment.getApplication(), SdkSteps.startSession());
        // The anonymous TypeToken subclass keeps the full generic type, Envelope of List of Genre,
        // for Gson to use at run time.
        Type lType = new TypeToken<Envelope<List<Genre>>>() {}.getType();
        Answer<Envelope<List<Genre>>> lGenres = get(lClient, "extra/getgenres.php", Collections.emptyMap(), lType);
        for (Genre lGenre : lGenres.datas.results)
            System.out.println("  genre " + lGenre.id + ": " + lGenre.label);
        Answer<Envelope<List<Genre>>> lAgain = get(lClient, "extra/getgenres.php", Collections.emptyMap(), lType);
        // Compares references, not contents, so it prints true only when the second call gave back
        // the same object.
        System.out.println("  the same object, from the bean cache: " + (lAgain.datas == lGenres.datas));
        // Album id 999 is the query the server is expected to refuse; its envelope's status and
        // error fields are printed.
        Answer<Envelope<Object>> lMissing = get(lClient, "album/getalbums.php", Collections.singletonMap("album_id", "999"), new TypeToken<Envelope<Object>>() {}.getType());
        System.out.println("  ws_status " + lMissing.datas.status + ", error " + lMissing.datas.errorCode + ": " + lMissing.datas.errorMessage);

        CoverView lCover = new CoverView(RuntimeEnvironment.getApplication());
        // The file requested is 480 x 480, but the view's fixed size of 240 is what the print
        // below reports.
        lCover.loadImage("http://api.example/ws/cover/album/501_audiocoverart_480x480.png", RuntimeEnvironment.getApplication());
        // Loops while the drawable is still the grey placeholder, for at most 100 tries of 100 ms.
        for (int i = 0; i < 100 && !(lCover.getDrawable() instanceof BitmapDrawable); i++)
            AppStart.run(100);
        Bitmap lBitmap = ((BitmapDrawable) lCover.getDrawable()).getBitmap();
        System.out.println("Cover of album 501, at the view's fixed size: " + lBitmap.getWidth() + " x " + lBitmap.getHeight());
    }
}
