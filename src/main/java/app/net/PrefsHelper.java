/*
 * Reads and writes values in one private SharedPreferences file, choosing the typed accessor by
 * each value's runtime type. `getInstance` creates a single instance on first use with
 * double-checked locking. `prefs` and `editor` are static, so every instance shares them and the
 * latest construction replaces them.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static PrefsHelper instance;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Only the first caller's context is used, and contexts from later calls are ignored.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The default's runtime type picks the getter, so `get("n", 0)` calls `getInt`. A null or
     * other-typed default reads a String with null as its default. A stored value of a different
     * type makes the typed getter throw `ClassCastException`.
     */
    public Object get(String field, Object defaultValue) {
        if (defaultValue instanceof String) {
            return prefs.getString(field, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(field, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(field, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(field, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(field, (Long) defaultValue);
        } else {
            return prefs.getString(field, null);
        }
    }

    public void put(String field, Object value) {
        if (value instanceof String) {
            editor.putString(field, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(field, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(field, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(field, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(field, (Long) value);
        } else {
            // Any other type is stored through `toString()`, and a null value throws
            // `NullPointerException` here.
            editor.putString(field, value.toString());
        }
        // `commit` writes to disk synchronously on the calling thread before it returns.
        editor.commit();
    }
}
