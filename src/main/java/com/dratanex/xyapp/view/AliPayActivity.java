/*
 * Starts an Alipay trade-data request from a button and turns a payment result message into a 1 or
 * 0 flag. A click posts a fixed trade number with an Authorization header to ShopApi and hands
 * this activity to AliPayResultCallback. payHandler then reads messages whose what is 1001 and
 * whose obj is a map of result fields.
 */
package com.dratanex.xyapp.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dratanex.xyapp.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.net.ShopApi;
import app.ui.AliPayResultCallback;
import app.pay.model.TradeType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AliPayActivity extends AppCompatActivity {
    public Button payButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_page);
        payButton = (Button) findViewById(R.id.aliPay);
        payButton.setOnClickListener(view -> {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tradeNo", "T159169286103787");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "YOUR_AUTH_TOKEN");
            ShopApi.post(TradeType.ALI_TRADE_DATA.path, params, headers, new AliPayResultCallback(this));
        });
    }

    public Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001){
                // This is an unchecked cast: msg.obj must be a Map<String,String> or null, and any
                // other type throws ClassCastException here.
                Map<String, String> resultMap = (Map<String, String>) msg.obj;
                String resultStatus = null;
                String resultInfo = null;
                String memo = null;
                if (resultMap != null) {
                    Set<String> keys = resultMap.keySet();
                    // Only resultStatus, result and memo are picked out and other keys are
                    // ignored. A null map leaves all three null.
                    for (String key : keys) {
                        if (TextUtils.equals(key, "resultStatus")){
                            resultStatus = resultMap.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            resultInfo = resultMap.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            memo = resultMap.get(key);
                        }
                    }
                }
                Log.i("Pay", "Pay:" + resultInfo);
                JSONObject result = new JSONObject();
                // TextUtils.equals accepts null, so a missing resultStatus gives "0". Only an
                // exact match with the aliPaySuccess string gives "1".
                if (TextUtils.equals(resultStatus, getString(R.string.aliPaySuccess))) {
                    result.put("result", "1");
                } else {
                    result.put("result", "0");
                }
                // Prints the flag as JSON, for example {"result":"1"}.
                System.out.println(JSON.toJSONString(result));
            }
        }
    };
}
