package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JsBridge library's bridge WebView (not served). The page calls a native handler
 * by loading {@link BridgeWebViewClient#MESSAGE} followed by {"handlerName", "data", "callbackId"}, and answers a
 * native call with {"responseId", "responseData"}. Messages to the page go to its
 * WebViewJavascriptBridge._handleMessageFromNative in the same two forms.
 */
public class BridgeWebView extends WebView {
    public final Map<String, BridgeHandler> handlers = new HashMap<>();
    public final Map<String, CallBackFunction> callbacks = new HashMap<>();
    public long lastCallbackId;

    public BridgeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BridgeWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /** Registers a native handler that the page can call by name. */
    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler name with data; its answer goes to callback. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String callbackId = "native_" + (++lastCallbackId);
        callbacks.put(callbackId, callback);
        JSONObject message = new JSONObject();
        message.put("handlerName", name);
        message.put("data", data);
        message.put("callbackId", callbackId);
        // This stub sends the message at once, unlike the JsBridge library, which keeps messages
        // in a startup list until the page has loaded its bridge script and builds callback ids
        // from JAVA_CB_ with a counter and a time.
        send(message);
    }

    public void send(JSONObject message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + JSON.toJSONString(message.toJSONString()) + ");");
    }

    /** Takes one message of the page: a call of a registered handler, or an answer to a call. */
    public void handleMessage(String json) {
        JSONObject message = JSON.parseObject(json);
        String responseId = message.getString("responseId");
        if (responseId != null) {
            CallBackFunction callback = callbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.getString("responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.getString("handlerName"));
        if (handler == null) {
            return;
        }
        String callbackId = message.getString("callbackId");
        handler.handler(message.getString("data"), responseData -> {
            if (callbackId != null) {
                JSONObject response = new JSONObject();
                response.put("responseId", callbackId);
                response.put("responseData", responseData);
                send(response);
            }
        });
    }
}
