package com.dratanex.xyapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import d.f.c4;
import d.i.b.a.f.a;
import d.i.b.a.f.b;
import d.i.b.a.f.c_2;

public class WXPayEntryActivity extends Activity implements c_2 {
    public b wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = c4.a(this, "YOUR_WECHAT_APP_ID", true);
        Intent intent = getIntent();
        ((a) wxApi).a(intent, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent. Every intent is handed
        // to the handler with this activity as the listener.
        setIntent(intent);
        ((a) wxApi).a(intent, this);
    }

    @Override
    public void a(d.i.b.a.b.a request) {

    }

    @Override
    public void a(d.i.b.a.b.b response) {
        // Type 5 responses are forwarded as the payment result
        if (response.a() == 5) {
            Intent intent = new Intent();
            intent.setAction("pay.result");
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("payResult", response.a);
            sendBroadcast(intent);
            // The activity finishes only for type 5. Other responses leave it open.
            finish();
        }
    }
}
