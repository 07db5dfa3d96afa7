package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import c.b.k.r;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class a {
    public a() {
    }

    /**
     * Returns the value stored under key in the prefName preferences file after passing it through
     * b.b. Yields null when a check on the inputs fails, when nothing is stored, or when any step
     * throws.
     */
    public static String a(Context context, String prefName, String key) {
        String value = null;

        if (context != null && !r.a_7(prefName) && !r.a_7(key)) {
            try {
                // The "" default sends a missing key down the same path as a stored empty value.
                String stored = context.getSharedPreferences(prefName, 0).getString(key, "");
                if (r.a_7(stored)) {
                    return null;
                }

                value = d.b.c.a.a.a.a.b.b(d.b.c.a.a.a.a.b.a(), stored);
            } catch (Throwable ignored) {
            }
        }

        return value;
    }

    public static String a(String name, String key) {
        // Locking on the class keeps this read from interleaving with the write in a(String,
        // String, String).
        synchronized (a.class) {
            if (r.a_7(name) || r.a_7(key)) { return null; }

            try {
                String content = r.d(name);
                if (r.a_7(content)) { return null; }

                // getString throws when the key is absent, and the catch turns that into null.
                content = (new JSONObject(content)).getString(key);
                return r.a_7(content) ? null : d.b.c.a.a.a.a.b.b(d.b.c.a.a.a.a.b.a(), content);
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    public static void a(Context context, String prefName, String key, String value) {
        if (!r.a_7(prefName) && !r.a_7(key) && context != null) {
            try {
                // If b.a or r.a throws, the exception is swallowed and nothing is stored.
                String encrypted = d.b.c.a.a.a.a.b.a(d.b.c.a.a.a.a.b.a(), value);
                HashMap<String, String> map = new HashMap<>();
                map.put(key, encrypted);
                r.a(context, prefName, map);
            } catch (Throwable ignored) {
            }
        }

    }

    public static void a(String name, String key, String value) {
        synchronized (a.class) {
            if (!r.a_7(name) && !r.a_7(key)) {
                try {
                    String content = r.d(name);
                    JSONObject json = new JSONObject();
                    // Existing content that will not parse is replaced by an empty object, so the
                    // write still goes ahead.
                    if (r.e(content)) {
                        try {
                            json = new JSONObject(content);
                        } catch (Exception ignored) {
                            json = new JSONObject();
                        }
                    }

                    json.put(key, d.b.c.a.a.a.a.b.a(d.b.c.a.a.a.a.b.a(), value));
                    content = json.toString();

                    try {
                        System.setProperty(name, content);
                    } catch (Throwable ignored) {
                    }

                    if (r.a_6()) {
                        name = ".SystemConfig" + File.separator + name;

                        try {
                            if (r.a_6()) {
                                // Only a regular file at this path is deleted. A directory with
                                // the same name is left in place.
                                File file = new File(Environment.getExternalStorageDirectory(), name);
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }

            }
        }
    }
}
