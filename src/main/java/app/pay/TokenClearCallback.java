/*
 * Removes the token through PrefsHelper's shared editor and commits synchronously, so a read right
 * after finds no token. The page's callback is never called.
 */
package app.pay;

import app.net.PrefsHelper;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * The page's "removeToken": forgets the user's token.
 */
public class TokenClearCallback implements BridgeHandler {
    public final PrefsHelper prefs;

    public TokenClearCallback(PrefsHelper prefs) {
        this.prefs = prefs;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        PrefsHelper.editor.remove("token");
        PrefsHelper.editor.commit();
    }
}
