/*
 * Serves a page request to pay one trade. It posts the trade number, with the saved token as
 * Authorization, to the API's trade path and takes the order string from the answer's data field.
 * It then runs the payment on a thread of its own and hands the page's callback a small JSON
 * answer back on the UI thread. A failed trade request is only logged, so in that case the page's
 * callback is never called.
 */
package app.pay;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dratanex.xyapp.R;
import com.dratanex.xyapp.view.MainActivity;
import com.dratanex.xyapp.view.widget.Html5WebView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import app.net.ResponseCallback;
import app.net.ShopApi;
import app.pay.model.TradeType;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's "AliPay": its data is the trade number; pays the API's order string with PayTask and
 * answers the page {"result":1} when paid, else {"result":0}.
 */
public class AlipayCallback implements BridgeHandler {
    public final MainActivity activity;
    public final Html5WebView webView;

    public AlipayCallback(MainActivity activity, Html5WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeNo", data);
        HashMap<String, String> headers = new HashMap<>();
        // The token is read from the activity's preferences; with none saved, the header goes out
        // as an empty string.
        headers.put("Authorization", (String) activity.prefs.get("token", ""));
        ShopApi.post(TradeType.ALI_TRADE_DATA.path, params, headers, new ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // The order string is the text of the data field in the JSON answer; a missing
                // field gives null to payV2.
                String orderInfo = JSON.parseObject(response).getString("data");
                // payV2 blocks until the payment ends, so it must not run on the UI thread that
                // delivered this answer.
                new Thread(() -> {
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    JSONObject answer = new JSONObject();
                    // Any status other than the aliPaySuccess string counts as unpaid, including a
                    // result map with no resultStatus at all.
                    answer.put("result", TextUtils.equals(result.get("resultStatus"), activity.getString(R.string.aliPaySuccess)) ? 1 : 0);
                    // The answer is handed back to the UI thread before it reaches the page.
                    activity.runOnUiThread(() -> callback.onCallBack(JSON.toJSONString(answer)));
                }).start();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Only logged; nothing is sent back to the page.
                Log.w("Pay:", "AliPay trade data", e);
            }
        });
    }
}
