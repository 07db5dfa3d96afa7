/*
 * Abstract result callback whose two methods `HttpRequest` invokes through Runnables posted to the
 * shared `mainHandler`; `StringCallback` fixes the result type to String.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;

public abstract class ResponseCallback<T> {
    // Used to deliver results on the main thread
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onFailure(Call call, Exception exception);

    public abstract void onSuccess(T result);

    public static abstract class StringCallback extends ResponseCallback<String> {
    }
}
