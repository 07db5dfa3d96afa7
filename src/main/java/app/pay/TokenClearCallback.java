package app.pay;

import app.net.PrefsHelper;

import d.e.a.a.a;
import d.e.a.a.e;

/**
 * The page's "removeToken": forgets the user's token.
 */
public class TokenClearCallback implements a {
    public final PrefsHelper prefs;

    public TokenClearCallback(PrefsHelper prefs) {
        this.prefs = prefs;
    }

    @Override
    public void a(String data, e callback) {
        PrefsHelper.editor.remove("token");
        PrefsHelper.editor.commit();
    }
}
