package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (a billing service, not rebuilt). It answers unpaid (resultStatus
 * 6001, cancelled); only a test's own call may set another resultStatus.
 */
public class PayTask {
    public static String resultStatus = "6001";

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * This stub returns at once, shows nothing and ignores showPayLoading, unlike Alipay's payV2,
     * which blocks while the user pays.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "order " + orderInfo);
        return result;
    }
}
