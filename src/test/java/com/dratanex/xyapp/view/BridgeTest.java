/*
 * Exercises the page's bridge handlers in MainActivity end to end. Each test starts the activity
 * with consent and token tk saved, then calls a handler the way the page would. It then checks the
 * request at the mock server, the preferences, the permission request, or the last message loaded
 * into the page. Location and WeChat results are fed in directly, through the activity's listener
 * and WXPayEntryActivity. CountingLocationClient replaces the location client's start so that one
 * test can count how often locating begins.
 */
package com.dratanex.xyapp.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dratanex.xyapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import app.pay.WechatPayCallback;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends AppTestBase {

    /** Starts the main screen with privacy consent given, so that the bridge handlers are registered. */
    public MainActivity startConsented() throws Exception {
        // Consent and token are committed synchronously before start, so the activity finds them
        // and registers its handlers; tk is the value every trade request must carry.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit()
                .putString("privacy", "any").putString("token", "tk").commit();
        MainActivity activity = startMain();
        // Consumes the version check request, so later takeRequest calls see only what the
        // handlers send.
        assertEquals("/version", server.takeRequest().getPath());
        return activity;
    }

    /** Calls a native handler the way the page does, through the page's WebViewClient. */
    public static void pageCalls(MainActivity activity, String handler, String data) throws Exception {
        JSONObject message = new JSONObject();
        message.put("handlerName", handler);
        message.put("data", data);
        // Answers come back with responseId cb_1, which the tests match.
        message.put("callbackId", "cb_1");
        // The JSON is URL encoded behind BridgeWebViewClient.MESSAGE. A true result means the
        // client took the URL as a bridge message instead of loading it.
        String url = BridgeWebViewClient.MESSAGE + URLEncoder.encode(message.toJSONString(), "UTF-8");
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url));
    }

    /** The trade data request that reached the server: its path, trade number and saved token. */
    public void assertTradeRequest(String path, String tradeNo) throws Exception {
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        // The trade numbers used here have no characters that need encoding, so the form body is
        // tradeNo= followed by the number as given.
        assertEquals("tradeNo=" + tradeNo, request.getBody().readUtf8());
        assertEquals("tk", request.getHeader("Authorization"));
    }

    @Test
    public void saveTokenKeepsTheToken() throws Exception {
        MainActivity activity = startConsented();
        pageCalls(activity, "saveToken", "tk2");
        assertEquals("tk2", activity.prefs.get("token", ""));
    }

    @Test
    public void removeTokenForgetsTheToken() throws Exception {
        MainActivity activity = startConsented();
        pageCalls(activity, "removeToken", "");
        // After removal, the default empty string comes back.
        assertEquals("", activity.prefs.get("token", ""));
    }

    @Test
    public void saveImgSavesTheScreenAndAnswersWithItsPath() throws Exception {
        MainActivity activity = startConsented();
        pageCalls(activity, "saveImg", "");

        // The answer to cb_1 carries the saved file's path as responseData.
        JSONObject answer = pageMessage(activity);
        assertEquals("cb_1", answer.getString("responseId"));
        File image = new File(answer.getString("responseData"));
        // A non-empty PNG file must exist at the answered path.
        assertTrue(image.getName().endsWith(".png") && image.length() > 0);
    }

    @Test
    public void getLocationPermissionAsksAgainAndDeclinesWhenRefused() throws Exception {
        MainActivity activity = startConsented();
        // No location permission is granted in this test, so the handler has to ask for it.
        pageCalls(activity, "getLocationPermission", "");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The denial is fed back through the activity's own result method with the same request
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        JSONObject message = pageMessage(activity);
        assertEquals("decline", message.getString("handlerName"));
        // A declined location still sends the saved token, with city and cityCode left empty.
        assertEquals("{\"city\":\"\",\"cityCode\":\"\",\"token\":\"tk\"}", message.getString("data"));
    }

    @Test
    public void aLocationGivesTheCityToThePageAndAnErrorDeclines() throws Exception {
        MainActivity activity = startConsented();
        AMapLocation location = new AMapLocation("");
        // Error code 0 is a usable fix, so the activity must send initialInfo.
        location.setErrorCode(0);
        location.setCity("杭州市");
        location.setAdCode("330106");
        activity.locationListener.onLocationChanged(location);

        JSONObject message = pageMessage(activity);
        assertEquals("initialInfo", message.getString("handlerName"));
        JSONObject info = JSONObject.parseObject(message.getString("data"));
        assertEquals("杭州市", info.getString("city"));
        // The district code 330106 must come back as the city code 330100, the same code with its
        // last two digits set to zero.
        assertEquals("330100", info.getString("cityCode"));
        assertEquals("tk", info.getString("token"));

        // A nonzero error code, here 12, makes the activity send decline instead.
        location.setErrorCode(12);
        activity.locationListener.onLocationChanged(location);
        assertEquals("decline", pageMessage(activity).getString("handlerName"));
    }

    @Test
    public void aliPayPaysTheTradeAndAnswersThePage() throws Exception {
        // Set before start so that PayTask reports the paid status to the handler.
        PayTask.resultStatus = "9000";
        MainActivity activity = startConsented();
        pageCalls(activity, "AliPay", "T100");

        assertTradeRequest("/api/installed/c_ali_pay/android_do_ali_pay", "T100");
        // The payment runs on its own thread and answers through runOnUiThread, so the test waits
        // for a response to be loaded into the page.
        waitUntil(() -> lastUrl(activity).contains("responseId"));
        // The bridge answer carries result as the number 1, not a string.
        assertEquals("{\"result\":1}", pageMessage(activity).getString("responseData"));
    }

    @Test
    public void wxPaySendsTheTradesPayRequestToWeChat() throws Exception {
        MainActivity activity = startConsented();
        pageCalls(activity, "WXPay", "T200");

        assertTradeRequest("/api/installed/c_wx_pay/do_app_wx_pay", "T200");
        WechatPayCallback wxPay = (WechatPayCallback) activity.webView.handlers.get("WXPay");
        // wxApi is set only once the trade answer has been parsed, off the test's flow, so the
        // test waits for it.
        waitUntil(() -> wxPay.wxApi != null);
    }

    /** Counts the location starts; the SDK's own started flag also turns on when its service binds. */
    @Implements(AMapLocationClient.class)
    public static class CountingLocationClient {
        /**
         * Static so the test can read it after the activity starts; the test that uses it resets
         * it to 0 first.
         */
        public static int starts;

        @Implementation
        protected void startLocation() {
            starts++;
        }
    }

    @Test
    @Config(shadows = CountingLocationClient.class)
    public void aGrantedLocationStartsLocatingWhileStorageIsStillAsked() throws Exception {
        CountingLocationClient.starts = 0;
        // Fine location is granted before start, so startup can begin locating without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startConsented();

        // The last permission request is for storage, so locating began without waiting for that
        // answer.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Exactly one start: startup must not begin locating twice.
        assertEquals(1, CountingLocationClient.starts);
    }

    @Test
    public void weChatsPayAnswerReachesThePageOnceAsWxPayStatus() throws Exception {
        MainActivity activity = startConsented();
        // Going to WeChat and back stops and starts the main screen.
        controller.pause().stop().restart().resume();
        // lastCallbackId counts messages sent to the page, so one WeChat answer must raise it by
        // exactly one, even after the restart.
        long sent = activity.webView.lastCallbackId;
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        PayResp response = new PayResp();
        response.errCode = 0;
        // errCode 0 must reach the page as wxPayStatus with result 1, and the entry activity must
        // finish itself.
        entry.onResp(response);
        waitUntil(() -> lastUrl(activity).contains("wxPayStatus"));
        assertEquals("{\"result\":1}", pageMessage(activity).getString("data"));
        assertEquals(sent + 1, activity.webView.lastCallbackId);
        assertTrue(entry.isFinishing());

        // Any other code, here -2, must give result 0.
        response.errCode = -2;
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(response);
        waitUntil(() -> pageMessage(activity).getString("data").equals("{\"result\":0}"));
    }
}
