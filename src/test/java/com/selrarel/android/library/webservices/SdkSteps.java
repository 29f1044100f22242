package com.selrarel.android.library.webservices;

import static org.junit.Assert.assertTrue;

import com.selrarel.android.library.data.SwDataBuddy;
import com.selrarel.android.library.data.SwFeedBuddy;
import com.selrarel.android.library.data.SwSelrarelError;
import com.selrarel.android.library.interfaces.SwWebServiceResult;

import fr.ixrerel.AppStart;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What a caller of the SDK does: initSdk, the session handshake, a sign-in; then each call, waiting for its answer. */
public class SdkSteps {

    public static final String TAG = "SdkSteps";

    /** What one call's listener got. */
    public static class Answer<T> implements SwWebServiceResult<T> {
        public T result;
        public Exception error;
        /**
         * Kept apart from result because a null result is a real answer, given for ws_format
         * "null".
         */
        private boolean answered;

        @Override
        public void onResponse(T pResult, Exception pError, Object pTag) {
            result = pResult;
            error = pError;
            answered = true;
        }

        /** The server's error code. */
        public int code() {
            // Only for a call that failed with an SwSelrarelError; a success or any other error
            // throws here.
            return ((SwSelrarelError) error).getErrorCode();
        }
    }

    /** Makes the call with a new listener and waits for its answer. */
    public static <T> Answer<T> call(Consumer<SwWebServiceResult<T>> pCall) throws InterruptedException {
        Answer<T> lAnswer = new Answer<>();
        pCall.accept(lAnswer);
        // Up to 100 rounds; a call that never answers fails the assertion below instead of hanging
        // the test.
        for (int i = 0; i < 100 && !lAnswer.answered; i++)
            AppStart.run(100);
        assertTrue(lAnswer.answered);
        return lAnswer;
    }

    /** Starts the SDK and its session on the replacement API; gives the session id. */
    public static String startSession() throws InterruptedException {
        StubServer.start();
        // Cleared so that initSdk runs again in each test, even in the same process.
        SwTools.setSdkInitialized(false);
        // Web services and the second base address both point at the stub host.
        SwSdk.getInstance().initSdk(RuntimeEnvironment.getApplication(), "api.example/ws/", "api.example/ws/");
        assertTrue(SdkSteps.<JSONObject>call(l -> SwSession.initSession("YOUR_APP_ID", "YOUR_APP_SECRET", l, TAG)).result != null);
        return SwTools.getSessionId();
    }

    /** Starts the session and signs the user in with SwBuddy.login; gives the buddy. */
    public static SwDataBuddy signIn(String pEmail, String pPassword) throws InterruptedException {
        startSession();
        // A failed login leaves result null, so this throws rather than giving a buddy.
        return SdkSteps.<SwFeedBuddy>call(l -> SwBuddy.login(pEmail, pPassword, l, TAG)).result.getWsResults().get(0);
    }

    /** The ids of a list's items, in order; none for no list. */
    public static <T> List<String> ids(List<T> pItems, Function<T, String> pId) {
        List<String> lIds = new ArrayList<>();
        // A null list gives an empty list, which lets callers pass through feeds that came back
        // null.
        if (pItems != null)
            for (T lItem : pItems)
                lIds.add(pId.apply(lItem));
        return lIds;
    }
}
