/*
 * Sends a POST to the shared apiUrl root plus the given path through HttpRequest. apiUrl is read
 * on every call, so it must be set before the first request.
 */
package app.net;

import java.util.Map;

/**
 * POSTs form params with headers to a path of the shop's API.
 */
public class ShopApi {
    /** The API's root: the installed version's api-url, handed on by MainActivity's version check. */
    public static String apiUrl;

    public static void post(String path, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        new HttpRequest("POST", apiUrl + path, params, headers, callback).execute();
    }
}
