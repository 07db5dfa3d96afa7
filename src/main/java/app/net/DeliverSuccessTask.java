/*
 * Holds a result so a later `onSuccess` call runs on the posting Handler's thread; the callback is
 * raw-typed, so the result must match its type argument or the cast fails.
 */
package app.net;

public class DeliverSuccessTask implements Runnable {
    public final ResponseCallback callback;
    public final Object result;

    public DeliverSuccessTask(ResponseCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onSuccess(result);
    }
}
