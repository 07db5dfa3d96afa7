package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (not served): receives an answer across the bridge.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
