/*
 * Base for the activity tests. Before each test it resets shared static state, installs a
 * dispatcher that answers by path, and starts a mock server on a fixed port; after each test it
 * shuts the server down. Tests set newerVersion and level before startMain to shape the version
 * answer. They then use waitUntil to let background requests finish while the main looper runs,
 * and lastUrl and pageMessage to read what was loaded into the page.
 */
package com.dratanex.xyapp.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import app.net.PrefsHelper;
import app.webview.RetryWebViewClient;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Serves the app's backend on the port of its version_url and starts MainActivity against it.
 */
public abstract class AppTestBase {
    /**
     * Body served for the APK download; tests compare the downloaded file's size with its length.
     */
    public static final byte[] APK = new byte[20000];

    public MockWebServer server = new MockWebServer();
    /** The newest version offered beside the installed one (1), or null; and its level. */
    public String newerVersion = null;
    public String level = "advise";
    /** Drives the lifecycle of the MainActivity that startMain started. */
    public ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        // Static state outlives a test, so it is reset here: the PrefsHelper instance is cleared,
        // retries restart at zero, and PayTask reports 6001, not the paid status, unless a test
        // sets another value.
        PrefsHelper.instance = null;
        RetryWebViewClient.retryCount = 0;
        PayTask.resultStatus = "6001";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The version answer is one JSON object keyed by version number. Key 1 is the
                // installed entry, and the newer entry, if any, sits beside it; both entries share
                // the same level.
                if (path.equals("/version")) {
                    JSONObject versions = new JSONObject();
                    versions.put("1", version("installed"));
                    if (newerVersion != null) {
                        versions.put(newerVersion, version("newer"));
                    }
                    return new MockResponse().setBody(versions.toJSONString());
                } else if (path.equals("/XY.apk")) {
                    return new MockResponse().setBody(new Buffer().write(APK));
                } else if (path.startsWith("/api/installed/c_wx_pay")) {
                    return new MockResponse().setBody("{\"data\":{\"appId\":\"wx1\",\"prepayId\":\"p1\",\"sign\":\"s\"}}");
                }
                // Every other path echoes its form body; for example, tradeNo=T100 gives
                // {"data":"order-of-tradeNo=T100"}. The body is cloned so that reading it here
                // leaves it unread for the test's takeRequest.
                return new MockResponse().setBody("{\"data\":\"order-of-" + request.getBody().clone().readUtf8() + "\"}");
            }
        });
        // The port is fixed because the app reaches the server through its configured version_url;
        // start throws if the port is already taken.
        server.start(8765);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    public JSONObject version(String name) {
        JSONObject version = new JSONObject();
        // URLs carry the entry's name, so tests can tell /web/installed from /web/newer.
        version.put("web-url", server.url("/web/" + name).toString());
        version.put("api-url", server.url("/api/" + name).toString());
        version.put("apk-url", server.url("/XY.apk").toString());
        version.put("level", level);
        return version;
    }

    /** Starts MainActivity as the splash does and waits for its version check to answer. */
    public MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Startup counts as answered once either the page view exists or the update dialog is up.
        waitUntil(() -> activity.webView != null || activity.alertDialog != null);
        return activity;
    }

    /** Runs the main looper until condition holds, while other threads answer. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of 25 ms, about five seconds, before the final check fails with the
        // message timed out.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any tasks posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static String lastUrl(Activity activity) {
        return shadowOf(((MainActivity) activity).webView).getLastLoadedUrl();
    }

    /** The last bridge message sent to the page. */
    public static JSONObject pageMessage(MainActivity activity) {
        // Takes the text between the first ( and the last ) of the last loaded URL and parses that
        // literal to a String. It then parses the String as a JSON object, so the URL must end in
        // a call whose one argument is a JSON string.
        String url = lastUrl(activity);
        String literal = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        return JSON.parseObject((String) JSON.parse(literal));
    }
}
