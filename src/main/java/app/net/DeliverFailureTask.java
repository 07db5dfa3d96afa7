package app.net;

import f.f_2;

public class DeliverFailureTask implements Runnable {
    public final ResponseCallback callback;
    public final f_2 response;
    public final Exception exception;

    public DeliverFailureTask(ResponseCallback callback, f_2 response, Exception exception) {
        this.callback = callback;
        this.response = response;
        this.exception = exception;
    }

    @Override
    public void run() {
        callback.onFailure(response, exception);
    }
}
