/*
 * Starts a local backend on port 8765 that serves the stubs/backend folder. It then walks the
 * launcher flow step by step: it builds the launch activity, advances the main looper past the
 * splash delay, and builds the intent that the splash recorded as MainActivity. It polls until
 * that screen holds a dialog or a web view and prints what it found. A finally block stops the
 * backend whatever happens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;

import com.dratanex.xyapp.view.AppTestBase;
import com.dratanex.xyapp.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

/**
 * The README's start: runs the backend stand-in and launches the app's launcher activity under
 * Robolectric, doing the host's part, then prints what the main screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(8765, Paths.get("stubs", "backend"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Robolectric only records the intents an activity starts and never opens them, so
            // each activity in the chain has to be built here from its intent.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = launch(launch);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            // If nothing was started within 2100 ms, the intent is null and launch throws a
            // NullPointerException; if the splash started another activity, the cast throws a
            // ClassCastException.
            MainActivity main = (MainActivity) launch(shadowOf(splash).getNextStartedActivity());
            AppTestBase.waitUntil(() -> main.webView != null || main.alertDialog != null);

            if (main.alertDialog != null) {
                TextView title = main.alertDialog.findViewById(androidx.appcompat.R.id.alertTitle);
                System.out.println("Dialog: " + title.getText());
                // Only the positive and negative buttons are looked at, and one that the dialog
                // never set is not visible, so it prints nothing.
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = main.alertDialog.getButton(which);
                    if (button.getVisibility() == Button.VISIBLE) {
                        System.out.println("Button: " + button.getText());
                    }
                }
            } else {
                System.out.println("Web view loads: " + shadowOf(main.webView).getLastLoadedUrl());
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Builds the activity class named by the intent's component and runs it through setup, from
     * create to resume. An intent with no component throws a NullPointerException, and a class
     * that is not an Activity throws a ClassCastException from asSubclass.
     */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
