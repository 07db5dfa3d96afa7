/*
 * Checks the two stores of class a. With a Context and a preferences name, the test expects the
 * stored preference text to differ from the value, the value to read back, and an unwritten key to
 * read null. With only a name, the test expects values under several keys to read back and a
 * missing key to read null. It also expects content that is not JSON to give way to a later write,
 * and blank names or keys to read null.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {

    @Test
    public void aValueKeptInPreferencesIsEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        a.a(context, "secure", "id", "value-1");

        // The raw preference must not equal the value that was written.
        assertNotEquals("value-1", context.getSharedPreferences("secure", 0).getString("id", ""));
        assertEquals("value-1", a.a(context, "secure", "id"));
        assertNull(a.a(context, "secure", "other"));
    }

    @Test
    public void aValueKeptInContentUnderANameIsReadBack() {
        a.a("xy.store", "id", "value-2");
        a.a("xy.store", "other", "value-3");

        assertEquals("value-2", a.a("xy.store", "id"));
        assertEquals("value-3", a.a("xy.store", "other"));
        assertNull(a.a("xy.store", "missing"));
    }

    @Test
    public void contentThatIsNotJsonIsReplacedByTheNewWrite() {
        // Seeds the system property of that name with text that is not JSON before writing under
        // it.
        System.setProperty("xy.broken", "not json");
        a.a("xy.broken", "id", "value-4");
        assertEquals("value-4", a.a("xy.broken", "id"));
    }

    @Test
    public void blankNamesOrKeysGiveNull() {
        Context context = RuntimeEnvironment.getApplication();
        // The blank writes come first, so the null reads below cannot pass just because nothing
        // was ever written.
        a.a(context, " ", "id", "value");
        a.a("xy.blank", "", "value");

        assertNull(a.a(context, " ", "id"));
        assertNull(a.a(context, "secure", ""));
        assertNull(a.a(" ", "id"));
        assertNull(a.a("xy.blank", ""));
    }
}
