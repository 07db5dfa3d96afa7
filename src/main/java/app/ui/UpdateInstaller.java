/*
 * Download callback for an update package that mirrors progress into the activity's progress
 * widgets. When the download finishes it dismisses the dialog and launches the system package
 * installer on the downloaded file.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.dratanex.xyapp.view.MainActivity;

import com.lzy.okgo.callback.FileCallback;

public class UpdateInstaller extends FileCallback {

    public final MainActivity activity;

    public UpdateInstaller(MainActivity activity, String folder, String fileName) {
        super(folder, fileName);
        this.activity = activity;
    }

    @Override
    public void downloadProgress(long current, long total) {
        // Multiplies before dividing to keep integer precision, so 512 of 2048 bytes gives 25; a
        // zero or unknown total shows 0.
        int percent = total > 0 ? (int) (current * 100 / total) : 0;
        activity.progressBar.setProgress(percent);
        activity.progressNumber.setText(String.format(activity.progressFormat, percent, 100));
        activity.progressPercent.setText(activity.percentFormat.format(percent / 100.0));
    }

    @Override
    public void onSuccess() {

        activity.alertDialog.dismiss();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri fromFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fromFile = FileProvider.getUriForFile(activity, ".handler.FileProvider", activity.getDownloadFile("XY.apk"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fromFile = Uri.fromFile(activity.getDownloadFile("XY.apk"));
        }
        intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
