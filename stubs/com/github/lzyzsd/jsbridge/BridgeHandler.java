package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (not served): a native handler that the page calls by name.
 */
public interface BridgeHandler {
    /** Takes the page's data; the callback hands the answer back to the page. */
    void handler(String data, CallBackFunction callback);
}
