/*
 * Drives AliPayActivity under Robolectric and reads what it prints. System.out is swapped for a
 * buffer before each test and put back after it. One test taps the pay button and checks both the
 * trade request at the mock server and the unpaid result printed. The other test feeds result
 * messages straight to payHandler.
 */
package com.dratanex.xyapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.dratanex.xyapp.R;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AliPayActivityTest extends AppTestBase {
    public final PrintStream stdout = System.out;
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capturePrinted() {
        // Autoflush makes every print land in the buffer at once, so waitUntil can see it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restorePrinted() {
        System.setOut(stdout);
    }

    @Test
    public void aTapPostsTheTradeAndPrintsTheUnpaidResult() throws Exception {
        startMain();
        // Consumes the version check request, so the next takeRequest returns the trade post.
        server.takeRequest();
        AliPayActivity page = Robolectric.setupActivity(AliPayActivity.class);
        page.findViewById(R.id.aliPay).performClick();

        RecordedRequest request = server.takeRequest();
        // The path lies under /api/installed because the API root comes from the installed entry
        // of the version answer.
        assertEquals("/api/installed/c_ali_pay/android_do_ali_pay", request.getPath());
        assertEquals("tradeNo=T159169286103787", request.getBody().readUtf8());
        assertEquals("YOUR_AUTH_TOKEN", request.getHeader("Authorization"));
        // AppTestBase makes PayTask report 6001, which is not the paid status, so the printed
        // result is 0.
        waitUntil(() -> printed.toString().contains("{\"result\":\"0\"}"));
    }

    @Test
    public void onlyAPaidAnswerPrintsOne() {
        AliPayActivity page = Robolectric.setupActivity(AliPayActivity.class);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // A result map with resultStatus 9000 must print 1.
        page.payHandler.handleMessage(payResult(paid));
        assertTrue(printed.toString().contains("{\"result\":\"1\"}"));

        // The buffer is cleared so the next check cannot match the earlier print.
        printed.reset();
        // A map without resultStatus must print 0.
        page.payHandler.handleMessage(payResult(new HashMap<>()));
        assertTrue(printed.toString().contains("{\"result\":\"0\"}"));
    }

    public static Message payResult(Map<String, String> result) {
        Message message = new Message();
        message.what = 1001;
        message.obj = result;
        return message;
    }
}
