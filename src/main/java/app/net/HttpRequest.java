/*
 * Builds one OkHttp request in the constructor from a method, URL, form parameters and headers,
 * and `execute` sends it asynchronously. POST, PUT and DELETE carry the parameters as a
 * URL-encoded form body. The response body is decoded to a string on OkHttp's worker thread.
 * Success or failure is then posted to the main thread as a `DeliverSuccessTask` or
 * `DeliverFailureTask` through `ResponseCallback.mainHandler`. Each instance builds its own
 * `OkHttpClient`.
 */
package app.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest {

    public String method;
    public String url;
    public Map<String, String> params;
    public Map<String, String> headers;
    public ResponseCallback callback;
    public OkHttpClient client;
    public Request.Builder requestBuilder;
    public Request request;

    /**
     * The fields are assigned before the switch because `buildRequestBody` reads `params`. A null
     * method throws `NullPointerException` in the string switch, and a method that matches no case
     * keeps the builder's default, a GET with no body.
     */
    public HttpRequest(String method, String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        client = new OkHttpClient.Builder().build();
        requestBuilder = new Request.Builder();
        switch (method) {
            case "GET":
                if (params != null) {
                    this.url += "";
                    for (String param : params.keySet()) {
                        this.url += param + "=" + params.get(param) + "";
                    }
                    this.url = this.url.substring(0, this.url.length() - 1);
                }
                break;
            case "POST":
                requestBuilder.method("POST", buildRequestBody());
                break;
            case "PUT":
                requestBuilder.method("PUT", buildRequestBody());
                break;
            case "DELETE":
                requestBuilder.method("DELETE", buildRequestBody());
                break;
        }

        // The URL must be an absolute http or https URL, otherwise `Request.Builder.url` throws
        // `IllegalArgumentException`.
        requestBuilder.url(this.url);
        if (headers != null) {
            for (String name : headers.keySet()) {
                requestBuilder.addHeader(name, headers.get(name));
            }
        }
        request = requestBuilder.build();
    }

    /**
     * Returns at once and the call runs on OkHttp's dispatcher threads. Either outcome reaches the
     * callback only through the main Handler, and with a null callback the outcome is dropped.
     */
    public void execute() {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    String body;
                    try {
                        ResponseBody responseBody = response.body();
                        BufferedSource source = responseBody.source();
                        try {
                            // Decode with the declared charset, falling back to the default one
                            MediaType contentType = responseBody.contentType();
                            Charset charset;
                            // `charset(UTF_8)` returns UTF-8 when the Content-Type names no
                            // charset, so for example `application/json` is decoded as UTF-8.
                            if (contentType == null || (charset = contentType.charset(StandardCharsets.UTF_8)) == null) {
                                charset = StandardCharsets.UTF_8;
                            }
                            // `bomAwareCharset` consumes a byte-order mark at the start of the
                            // body and lets it override the chosen charset.
                            body = source.readString(Util.bomAwareCharset(source, charset));
                        } catch (Throwable t) {
                            // Closes the source on any error, unchecked ones included, before
                            // rethrowing, so an `IOException` still reaches the outer catch.
                            Util.closeQuietly(source);
                            throw t;
                        }
                        source.close();
                    } catch (IOException ex) {
                        // A body read failure is reported the same way as a network failure, and
                        // no success is posted afterwards.
                        ResponseCallback.mainHandler.post(new DeliverFailureTask(callback, call, ex));
                        return;
                    }
                    ResponseCallback.mainHandler.post(new DeliverSuccessTask(callback, body));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    ResponseCallback.mainHandler.post(new DeliverFailureTask(callback, call, e));
                }
            }
        });
    }

    /**
     * Builds an `application/x-www-form-urlencoded` body. With null or empty params the body is
     * empty but still present, which OkHttp requires for POST and PUT.
     */
    public final RequestBody buildRequestBody() {
        FormBody.Builder form = new FormBody.Builder();

        if (params != null) {
            // Form-encode each name and value
            for (String key : params.keySet()) {
                String value = params.get(key);
                form.add(key, value);
            }
        }
        return form.build();
    }
}
