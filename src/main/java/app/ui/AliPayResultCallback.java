/*
 * Takes an order string from the server response and starts an Alipay payment with it on a new
 * thread. The SDK's result map is returned to the activity's `payHandler` as message 1001.
 */
package app.ui;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dratanex.xyapp.view.AliPayActivity;

import app.net.ResponseCallback;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;

import java.util.Map;

public class AliPayResultCallback extends ResponseCallback.StringCallback {

    public final AliPayActivity activity;

    public AliPayResultCallback(AliPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {

        // Expects a JSON object whose `data` field holds the order string; a body that is not JSON
        // throws here on the main thread.
        final String orderInfo = JSON.parseObject(response).getString("data");
        // `payV2` blocks until the payment UI finishes, so it runs off the main thread where
        // `onSuccess` is delivered.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = result;
            activity.payHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onFailure(Call call, Exception e) {
        Log.w("Pay:", "");
    }
}
