package app.net;

import okhttp3.Call;

public class DeliverFailureTask implements Runnable {
    public final ResponseCallback callback;
    public final Call response;
    public final Exception exception;

    public DeliverFailureTask(ResponseCallback callback, Call response, Exception exception) {
        this.callback = callback;
        this.response = response;
        this.exception = exception;
    }

    @Override
    public void run() {
        callback.onFailure(response, exception);
    }
}
