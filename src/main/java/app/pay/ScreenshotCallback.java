/*
 * Draws the window's decor view into an ARGB bitmap and writes it as a PNG at full quality. The
 * file goes in the public Pictures folder, with the current time in milliseconds in its name so
 * that successive saves do not collide. The page's callback gets the file's absolute path; if the
 * write fails, the error is only logged and the page gets no answer.
 */
package app.pay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.dratanex.xyapp.view.MainActivity;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The page's "saveImg": saves a picture of what the screen shows as a PNG file in Pictures on
 * external storage and answers the page with its path.
 */
public class ScreenshotCallback implements BridgeHandler {
    public final MainActivity activity;

    public ScreenshotCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        View screen = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects a zero width or height, as a view
        // that is not yet laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the file
        // throws and is logged below.
        folder.mkdirs();
        File file = new File(folder, "XY_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is sent only after compress has written into the still-open stream.
            callback.onCallBack(file.getAbsolutePath());
        } catch (IOException e) {
            Log.w("saveImg", "screenshot not saved", e);
        }
    }
}
