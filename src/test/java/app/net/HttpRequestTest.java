/*
 * Runs HttpRequest against a local MockWebServer under Robolectric. The first test sends each HTTP
 * method with form params and a header, then checks what the server recorded and what the callback
 * got back. The second test checks that a response cut off midway and a refused connection both
 * end in onFailure. Recorder keeps whatever its callback received, so that waitUntil can poll it,
 * and it asserts that both callbacks arrive on the main looper.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.dratanex.xyapp.view.AppTestBase;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /** Answers on the main thread with what the request got, or with its failure. */
    public static class Recorder extends ResponseCallback.StringCallback {
        /**
         * Holds the String on success or the Exception on failure; null means no answer has
         * arrived yet.
         */
        public final AtomicReference<Object> answer = new AtomicReference<>();

        @Override
        public void onSuccess(String result) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answer.set(result);
        }

        @Override
        public void onFailure(Call call, Exception exception) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answer.set(exception);
        }
    }

    @Test
    public void sendsEachMethodWithFormParamsAndHeaders() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // LinkedHashMap keeps insertion order, so the encoded body has one fixed order to compare
        // against.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("tradeNo", "T 1");
        params.put("kind", "a&b");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "tk");
        for (String method : new String[]{"GET", "POST", "PUT", "DELETE"}) {
            server.enqueue(new MockResponse().setBody("answer to " + method));
            Recorder recorder = new Recorder();
            // GET is sent without params; the other methods carry the form.
            new HttpRequest(method, server.url("/path").toString(), method.equals("GET") ? null : params, headers, recorder).execute();

            // takeRequest blocks until the request reaches the server, so the request is checked
            // before the answer is awaited.
            RecordedRequest request = server.takeRequest();
            assertEquals(method, request.getMethod());
            assertEquals("tk", request.getHeader("Authorization"));
            // Form encoding turns the space in T 1 into %20 and the & in a&b into %26, joined as
            // tradeNo=T%201&kind=a%26b; the GET must send an empty body.
            assertEquals(method.equals("GET") ? "" : "tradeNo=T%201&kind=a%26b", request.getBody().readUtf8());
            AppTestBase.waitUntil(() -> recorder.answer.get() != null);
            assertEquals("answer to " + method, recorder.answer.get());
        }
        server.shutdown();
    }

    @Test
    public void aRequestThatCannotConnectOrIsCutOffFailsOnTheMainThread() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/path").toString();
        // The server drops the socket partway through the body, so the request fails after the
        // headers have arrived.
        server.enqueue(new MockResponse().setBody("{\"1\":{}}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Recorder cutOff = new Recorder();
        new HttpRequest("GET", url, null, null, cutOff).execute();
        AppTestBase.waitUntil(() -> cutOff.answer.get() != null);
        // The cast throws if a String arrived, so this also proves that the failure callback was
        // the one that ran.
        assertNotNull((Exception) cutOff.answer.get());
        server.shutdown();

        // After shutdown the same URL refuses the connection, so this request fails before any
        // answer.
        Recorder recorder = new Recorder();
        new HttpRequest("POST", url, null, null, recorder).execute();
        AppTestBase.waitUntil(() -> recorder.answer.get() != null);
        assertNotNull((Exception) recorder.answer.get());
    }
}
