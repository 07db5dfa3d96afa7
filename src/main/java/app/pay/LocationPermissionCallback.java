/*
 * Bridge handler that checks the fine location permission. If the permission is missing, it asks
 * for it with request code 1 and leaves the outcome to the activity's permission result. If it is
 * granted, it applies the activity's location options and starts the activity's location client.
 * The page's callback is never called here; the location itself reaches the page through the
 * activity.
 */
package app.pay;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dratanex.xyapp.view.MainActivity;
import com.dratanex.xyapp.view.widget.Html5WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * The page's "getLocationPermission": asks for the location permission again where it is missing
 * (onRequestPermissionsResult then locates or declines), else locates again.
 */
public class LocationPermissionCallback implements BridgeHandler {
    public final Html5WebView webView;
    public final MainActivity activity;

    public LocationPermissionCallback(Html5WebView webView, MainActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is what the activity's onRequestPermissionsResult receives for this
            // request.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // The options are set again before each start, so the client uses the activity's
            // current settings.
            activity.locationClient.setLocationOption(activity.locationOptions);
            activity.locationClient.startLocation();
        }
    }
}
