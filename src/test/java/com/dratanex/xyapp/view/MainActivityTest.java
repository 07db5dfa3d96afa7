/*
 * Tests MainActivity's startup against the mock backend. It covers the version check and update
 * dialog, the APK download and installer intent, and the shop page's settings, progress bar and
 * retry. It also covers the offline toast, the privacy consent dialog and its links, and the back
 * key. Each test shapes the version answer through newerVersion and level before startMain, then
 * drives dialogs, views and WebView clients directly and reads the results through Robolectric
 * shadows.
 */
package com.dratanex.xyapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dratanex.xyapp.R;

import app.net.PrefsHelper;

import app.net.ShopApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void versionCheckPicksTheInstalledEntryAndOffersTheNewerOne() throws Exception {
        // With a newer entry 2 beside installed entry 1, the check must offer an update.
        newerVersion = "2";
        MainActivity activity = startMain();

        assertEquals("/version", server.takeRequest().getPath());
        assertTrue(activity.alertDialog.isShowing());
        // The web and API roots come from entry 1, not the newer entry, and no page view exists
        // until the dialog is answered.
        assertEquals(server.url("/web/installed").toString(), activity.webUrl);
        assertEquals(server.url("/api/installed").toString(), ShopApi.apiUrl);
        assertNull(activity.webView);

        // 取消 (level "advise") goes on to the shop page of the installed version.
        activity.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> activity.webView != null);
        assertEquals(server.url("/web/installed").toString(), lastUrl(activity));
    }

    @Test
    public void aNewerVersionOfAnotherLevelOffersNoCancel() {
        newerVersion = "2";
        // level applies to both entries, so here the newer version is offered at level force.
        level = "force";
        MainActivity activity = startMain();

        assertEquals(View.VISIBLE, activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Only the update button is offered; cancel is hidden.
        assertEquals(View.GONE, activity.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage read is granted before start, so the update test does not have to answer a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        newerVersion = "2";
        MainActivity activity = startMain();

        activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the update dialog is gone before checking the file and the progress views.
        waitUntil(() -> !activity.alertDialog.isShowing());

        File apk = activity.getDownloadFile("XY.apk");
        // The whole 20000-byte body must be on disk, and the progress views must read 100, 100/100
        // and 100%.
        assertEquals(APK.length, Files.size(apk.toPath()));
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals("100/100", activity.progressNumber.getText().toString());
        assertEquals("100%", activity.progressPercent.getText().toString());

        // The installer must be opened with a content URI under the file provider's authority and
        // with read permission granted.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertEquals(".handler.FileProvider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shopPageLoadsWithItsSettingsProgressAndRetries() {
        MainActivity activity = startMain();
        ShadowWebView page = shadowOf(activity.webView);

        assertEquals(server.url("/web/installed").toString(), page.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        // The user agent must end with XY_Native_Android.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith("XY_Native_Android"));

        View bar = activity.webView.progressBar;
        // Progress 100 hides the bar; a lower value such as 30 shows it again and stores that
        // value.
        page.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        page.getWebChromeClient().onProgressChanged(activity.webView, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, activity.webView.progressBar.progress);

        activity.webView.loadUrl("about:blank");
        // An error while loading makes the client load the shop page's URL again rather than the
        // URL that failed.
        page.getWebViewClient().onReceivedError(activity.webView, -2, "offline", "about:blank");
        assertEquals(server.url("/web/installed").toString(), page.getLastLoadedUrl());

        // A link with a bare percent sign is left to the page.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(activity.webView, server.url("/web/sale?off=50%").toString()));
    }

    @Test
    public void offlineTheVersionCheckSaysSoAndBackStillExits() throws Exception {
        // The server is stopped before start, so the version check cannot connect.
        server.shutdown();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // With no page loaded, back returns false and shows the exit toast on the first press.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyConsentIsAskedOnceAndItsLinksOpenThePolicies() {
        MainActivity activity = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView content = dialog.findViewById(R.id.remind_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The two clickable spans must cover the two bracketed policy titles, in this order.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Each link must open its URL from the string resources.
        links[0].onClick(content);
        assertEquals(activity.getString(R.string.privacy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(content);
        assertEquals(activity.getString(R.string.agreement_url), shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        // Confirming stores consent as any and registers the bridge handlers at once.
        assertEquals("any", activity.prefs.get("privacy", ""));
        assertTrue(activity.webView.handlers.containsKey("saveToken"));

        // The helper is cleared so that the second start reads consent from storage. No new dialog
        // may appear, so the latest dialog is still the first one.
        PrefsHelper.instance = null;
        MainActivity again = startMain();
        assertTrue(again.webView.handlers.containsKey("saveToken"));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingPrivacyConsentClearsItAndCloses() {
        MainActivity activity = startMain();
        // Consent is set first, so the test can see cancel clear it back to empty.
        activity.prefs.put("privacy", "any");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        assertEquals("", activity.prefs.get("privacy", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageElseExitsOnASecondPressWithinTwoSeconds() {
        MainActivity activity = startMain();
        shadowOf(activity.webView).pushEntryToHistory(server.url("/web/installed").toString());
        shadowOf(activity.webView).pushEntryToHistory(server.url("/web/other").toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With page history available, back goes back in the page and returns true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once the page cannot go further back, back returns false, shows the exit toast and keeps
        // the activity open.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Pressing back again soon after the exit toast finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
