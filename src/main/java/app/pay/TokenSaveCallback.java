/*
 * Stores the page's data under the token key in PrefsHelper, where the pay handlers read it back
 * as their Authorization header. The page gets no answer.
 */
package app.pay;

import app.net.PrefsHelper;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * The page's "saveToken": keeps its data as the user's token.
 */
public class TokenSaveCallback implements BridgeHandler {
    public final PrefsHelper prefs;

    public TokenSaveCallback(PrefsHelper prefs) {
        this.prefs = prefs;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        prefs.put("token", data);
    }
}
