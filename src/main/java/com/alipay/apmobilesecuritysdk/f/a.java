/*
 * Persists string values in encrypted form through two stores: a per-app SharedPreferences file,
 * and a JSON object keyed by entry name that is read with StoreUtils.readContent and written back
 * as a system property. Every value goes through StoreCipher with StoreCipher.key() on the way in
 * and out, so readers and writers must use the same key. The two name-keyed methods synchronize on
 * the class, so a JSON read never sees a write half done. Blank inputs and thrown errors end
 * quietly: readers return null and writers have no effect.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import securestore.StoreCipher;
import securestore.StoreUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class a {
    public a() {
    }

    /**
     * Returns the value stored under key in the prefName preferences file after passing it through
     * StoreCipher.decrypt. Yields null when a check on the inputs fails, when nothing is stored,
     * or when any step throws.
     */
    public static String a(Context context, String prefName, String key) {
        String value = null;

        if (context != null && !StoreUtils.isBlank(prefName) && !StoreUtils.isBlank(key)) {
            try {
                // The default "" makes a missing key look like a blank stored value, so it returns
                // null before decryption is tried.
                String stored = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "");
                if (StoreUtils.isBlank(stored)) {
                    return null;
                }

                value = StoreCipher.decrypt(StoreCipher.key(), stored);
            } catch (Throwable ignored) {
            }
        }

        return value;
    }

    /**
     * Looks up key in the JSON held under name and decrypts it. The org.json getString call throws
     * when the key is absent, and the catch turns that into null.
     */
    public static String a(String name, String key) {
        synchronized (a.class) {
            if (StoreUtils.isBlank(name) || StoreUtils.isBlank(key)) { return null; }

            try {
                String content = StoreUtils.readContent(name);
                if (StoreUtils.isBlank(content)) { return null; }

                content = (new JSONObject(content)).getString(key);
                return StoreUtils.isBlank(content) ? null : StoreCipher.decrypt(StoreCipher.key(), content);
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    public static void a(Context context, String prefName, String key, String value) {
        if (!StoreUtils.isBlank(prefName) && !StoreUtils.isBlank(key) && context != null) {
            try {
                // If StoreCipher.encrypt or StoreUtils.putStrings throws, the exception is swallowed
                // and nothing is stored.
                String encrypted = StoreCipher.encrypt(StoreCipher.key(), value);
                HashMap<String, String> map = new HashMap<>();
                map.put(key, encrypted);
                StoreUtils.putStrings(context, prefName, map);
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Reads, changes and writes back the JSON under name. Other keys are kept, but content that
     * fails to parse is replaced by an empty object, so its earlier entries are lost.
     */
    public static void a(String name, String key, String value) {
        synchronized (a.class) {
            if (!StoreUtils.isBlank(name) && !StoreUtils.isBlank(key)) {
                try {
                    String content = StoreUtils.readContent(name);
                    JSONObject json = new JSONObject();
                    if (StoreUtils.isNotBlank(content)) {
                        try {
                            json = new JSONObject(content);
                        } catch (Exception ignored) {
                            json = new JSONObject();
                        }
                    }

                    json.put(key, StoreCipher.encrypt(StoreCipher.key(), value));
                    content = json.toString();

                    try {
                        // The merged JSON becomes the system property named by name, which lasts
                        // for the running process only.
                        System.setProperty(name, content);
                    } catch (Throwable ignored) {
                    }

                    // Then, if external storage is mounted, a regular file at .SystemConfig/name
                    // under the external storage root is deleted if it exists.
                    if (StoreUtils.isExternalStorageMounted()) {
                        name = ".SystemConfig" + File.separator + name;

                        try {
                            if (StoreUtils.isExternalStorageMounted()) {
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
