/*
 * Runs ApiRequest calls synchronously through a small recording callback. The cases are a
 * signed-in answer, an API error, a failed connection, and a persistent request that is queued
 * when it fails and replayed after sign-in. The stored queue is read back from CacheStorage and
 * polled with await until it reaches the expected size.
 */
package com.vk.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.api.base.persistent.PersistentRequest;
import com.vk.api.base.persistent.PersistentRequestQueue;
import com.vk.common.cache.CacheStorage;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The API request base sends its method to the server named by the apiHost setting, with the token of the
 * account signed in, and hands the answer or the error to its callback.
 */
public class ApiRequestTest extends ApiServerTest {

    /**
     * Keeps only the latest result of each kind: an error replaces error but leaves value
     * untouched, which lets one instance be reused across the calls of the error test.
     */
    private static final class Result<T> implements ApiCallback<T> {
        T value;
        VKApiExecutionException error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(VKApiExecutionException e) {
            error = e;
        }
    }

    @Test
    public void getsTheAnswerOfTheSignedInAccount() throws Exception {
        signIn(1);
        final Result<JSONObject> result = new Result<>();
        // runSync returns true here, and the callback has already been called when it returns,
        // because value is read on the next line.
        assertTrue(new ApiRequest<JSONObject>("users.get").buildCall(result).runSync());
        assertEquals("Anna", result.value.getJSONArray("response").getJSONObject(0).getString("first_name"));
    }

    @Test
    public void anApiErrorAndANetworkFailureReachTheCallbackWithTheirTexts() {
        final Result<JSONObject> result = new Result<>();
        // With no account signed in, the server answers with code 5, and getErrorMessage maps that
        // code to the text Error.
        new ApiRequest<JSONObject>("users.get").buildCall(result).runSync();
        assertEquals(5, result.error.getCode());
        assertEquals("Error", ApiErrors.getErrorMessage(RuntimeEnvironment.getApplication(), result.error));

        // Pointing apiHost at port 1 on the loopback address makes the connection fail; the
        // assertions expect code -1 and the generic err_text string for that case.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("apiHost", "127.0.0.1:1").commit();
        new ApiRequest<JSONObject>("users.get").buildCall(result).runSync();
        assertEquals(-1, result.error.getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_text),
                ApiErrors.getErrorMessage(RuntimeEnvironment.getApplication(), result.error));
    }

    @Test
    public void aFailedPersistentRequestIsSentAgainLater() throws Exception {
        // Without an account, executeBlocking fails with code 5, and because the request is
        // persistent it is expected to be written to the stored queue.
        final ApiRequest<JSONObject> request = new ApiRequest<JSONObject>("fave.addUser").putParam("user_id", 2).persistent();
        try {
            request.executeBlocking();
        } catch (VKApiExecutionException e) {
            assertEquals(5, e.getCode());
        }
        await(() -> queue().size() == 1);

        signIn(1);
        // Advancing the main looper by 11 seconds runs anything scheduled on it within that span;
        // processNow then forces a pass over the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        PersistentRequestQueue.instance.processNow();
        await(() -> queue().isEmpty());
        final JSONObject faved = new ApiRequest<JSONObject>("fave.getUsers").executeBlocking();
        assertEquals(2, faved.getJSONObject("response").getJSONArray("items").getJSONObject(0).getInt("id"));
    }

    /**
     * Loads the list saved under persistent_request_queue and blocks until its first emission.
     */
    private static List<PersistentRequest> queue() {
        return CacheStorage.<PersistentRequest>load("persistent_request_queue").blockingFirst();
    }

    /**
     * Checks up to 100 times with a 50 ms pause between checks, about 5 seconds in all, then
     * asserts once more, so a condition that is still false fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
