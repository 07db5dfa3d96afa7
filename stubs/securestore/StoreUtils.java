package securestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.Map;

/**
 * Stand-in for the secure store's string, storage and preference helper (not served).
 */
public class StoreUtils {
    /** True when s is null or holds only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** The content stored under name: the system property of that name. */
    public static String readContent(String name) {
        return System.getProperty(name);
    }

    /** Whether external storage is mounted. */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes each entry of values into the preferences prefName. */
    public static void putStrings(Context context, String prefName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
