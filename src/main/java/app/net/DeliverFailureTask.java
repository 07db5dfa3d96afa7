/*
 * Holds a call and its exception so that `onFailure` can be invoked later, once this Runnable is
 * posted to a Handler and runs on that Handler's thread.
 */
package app.net;

import okhttp3.Call;

public class DeliverFailureTask implements Runnable {
    public final ResponseCallback callback;
    public final Call call;
    public final Exception exception;

    public DeliverFailureTask(ResponseCallback callback, Call call, Exception exception) {
        this.callback = callback;
        this.call = call;
        this.exception = exception;
    }

    @Override
    public void run() {
        callback.onFailure(call, exception);
    }
}
