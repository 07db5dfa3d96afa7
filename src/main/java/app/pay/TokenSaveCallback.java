package app.pay;

import app.net.PrefsHelper;

import d.e.a.a.a;
import d.e.a.a.e;

/**
 * The page's "saveToken": keeps its data as the user's token.
 */
public class TokenSaveCallback implements a {
    public final PrefsHelper prefs;

    public TokenSaveCallback(PrefsHelper prefs) {
        this.prefs = prefs;
    }

    @Override
    public void a(String data, e callback) {
        prefs.put("token", data);
    }
}
