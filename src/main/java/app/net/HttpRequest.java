package app.net;

import d.f.c4;

import f.b0;
import f.c0;
import f.e0;
import f.f_2;
import f.g0;
import f.g_2;
import f.h0;
import f.j0;
import f.v;
import f.z;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class HttpRequest {

    public String method;
    public String url;
    public Map<String, String> params;
    public Map<String, String> headers;
    public ResponseCallback callback;
    public c0 client;
    public e0.a requestBuilder;
    public e0 request;

    public HttpRequest(String method, String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        client = new c0(new c0.a());
        requestBuilder = new e0.a();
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
                requestBuilder.a("POST", buildRequestBody());
                break;
            case "PUT":
                requestBuilder.a("PUT", buildRequestBody());
                break;
            case "DELETE":
                requestBuilder.a("DELETE", buildRequestBody());
                break;
        }

        requestBuilder.b(this.url);
        if (headers != null) {
            for (String name : headers.keySet()) {
                requestBuilder.c.a(name, headers.get(name));
            }
        }
        request = requestBuilder.a();
    }

    public void execute() {
        new f.m0.g.e_2(client, request, false).a(new g_2() {
            @Override
            public void a(f_2 call, h0 response) {
                if (callback != null) {
                    String body;
                    try {
                        j0 responseBody = response.g;
                        g.g_2 source = responseBody.h();
                        try {
                            // Decode with the declared charset, falling back to the default one
                            b0 contentType = responseBody.g();
                            Charset charset;
                            if (contentType == null || (charset = contentType.a(e.o.a.a)) == null) {
                                charset = e.o.a.a;
                            }
                            body = source.a(f.m0.c_2.a(source, charset));
                        } catch (Throwable t) {
                            c4.a(source, t);
                            throw t;
                        }
                        c4.a((Closeable) source, (Throwable) null);
                    } catch (IOException ex) {
                        new RuntimeException("failure");
                        body = "";
                    }
                    ResponseCallback.mainHandler.post(new DeliverSuccessTask(callback, body));
                }
            }

            @Override
            public void a(f_2 call, IOException e) {
                if (callback != null) {
                    ResponseCallback.mainHandler.post(new DeliverFailureTask(callback, call, e));
                }
            }
        });
    }

    public final g0 buildRequestBody() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        if (params != null) {
            // Form-encode each name and value
            for (String key : params.keySet()) {
                String value = params.get(key);
                names.add(z.b.a(z.k, key, 0, 0, "", false, false, true, false, null, 91));
                values.add(z.b.a(z.k, value, 0, 0, "", false, false, true, false, null, 91));
            }
        }
        return new v(names, values);
    }
}
