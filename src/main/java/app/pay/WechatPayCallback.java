/*
 * Serves a page request to pay one trade through WeChat. It posts the trade number, with the saved
 * token as Authorization, to apiUrl plus the trade path. It then copies the payment fields of the
 * answer's data object into a PayReq and sends that request through a WeChat API object made for
 * the answer's app id. The page's callback is never called here, and a failed trade request is
 * only logged.
 */
package app.pay;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratanex.xyapp.view.MainActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.net.HttpRequest;
import app.net.PrefsHelper;
import app.net.ResponseCallback;
import app.pay.model.TradeType;

import okhttp3.Call;

import java.util.HashMap;

/**
 * The page's "WXPay": its data is the trade number; sends the API's PayReq to WeChat, whose answer
 * comes back through WXPayEntryActivity and the "pay.result" broadcast.
 */
public class WechatPayCallback implements BridgeHandler {
    public final MainActivity activity;
    public final PrefsHelper prefs;
    /**
     * The API root is fixed when the handler is built; a later change to ShopApi.apiUrl does not
     * reach it.
     */
    public final String apiUrl;
    /**
     * Null until the first trade answer arrives; it is replaced on every successful answer.
     */
    public IWXAPI wxApi;

    public WechatPayCallback(MainActivity activity, PrefsHelper prefs, String apiUrl) {
        this.activity = activity;
        this.prefs = prefs;
        this.apiUrl = apiUrl;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeNo", data);
        HashMap<String, String> headers = new HashMap<>();
        // With no token saved, the header is sent empty.
        headers.put("Authorization", (String) prefs.get("token", ""));
        new HttpRequest("POST", apiUrl + TradeType.WX_TRADE_DATA.path, params, headers, new ResponseCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // The data object is read field by field as text; a field missing from the answer
                // leaves that PayReq field null.
                JSONObject trade = JSON.parseObject(response).getJSONObject("data");
                PayReq request = new PayReq();
                request.appId = trade.getString("appId");
                request.partnerId = trade.getString("partnerId");
                request.prepayId = trade.getString("prepayId");
                request.packageValue = trade.getString("packageValue");
                request.nonceStr = trade.getString("nonceStr");
                request.timeStamp = trade.getString("timeStamp");
                request.sign = trade.getString("sign");
                // The API object is created and registered with the app id taken from the answer
                // itself, before the request is sent.
                wxApi = WXAPIFactory.createWXAPI(activity, request.appId);
                wxApi.registerApp(request.appId);
                wxApi.sendReq(request);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Only logged; the page hears nothing about this trade.
                Log.w("Pay:", "WXPay trade data", e);
            }
        }).execute();
    }
}
