package com.lzy.okgo.callback;

/**
 * Stand-in for OkGo's file callback (not served): where a download goes, and what happens as it
 * goes and when it has ended. Both run on the main thread.
 */
public abstract class FileCallback {
    public final String folder;
    public final String fileName;

    public FileCallback(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
    }

    /** Bytes written so far, and in all (-1 when the server does not say). */
    public void downloadProgress(long current, long total) {
    }

    /** The file has been written. */
    public abstract void onSuccess();
}
