/*
 * Bound service. A client binds, obtains DownloadBinder, reaches the service through getService to
 * set a progress listener, and calls startDownload. The download runs on its own thread into
 * update.apk, and the volatile loading flag, shared by binder and worker, lets only one run at a
 * time. Progress is posted back to the main thread.
 */
package com.welvitor.sdk.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welvitor.sdk.utils.LogUtil;
import com.welvitor.sdk.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包。进度 0..1 通过 OnProgressListener 在主线程回调，完成时回调 2；
 * 文件路径存在 Preferences 的 download.path，完成标志为 isDone。
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;
    private volatile boolean loading;

    public interface OnProgressListener {
        void onProgress(float fraction);
    }

    public class DownloadBinder extends Binder {

        public DownloadService getService(Activity activity) {
            return DownloadService.this;
        }

        public boolean isLoading() {
            return loading;
        }

        public void startDownload(String url) {
            // A call made while a download is running is ignored, not queued.
            if (!loading) {
                loading = true;
                download(url);
            }
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    private void download(final String url) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        final File file = new File(dir, "update.apk");
        Preferences.put(this, "download.path", file.getAbsolutePath());
        // Written before the thread starts, so isDone stays false during the transfer and after
        // any failure.
        Preferences.put(this, "isDone", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length; then no progress calls happen,
                    // only the final 2.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n, percent = 0;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        // With total 1,000,000, the first progress call comes once done reaches at
                        // least 10,000 bytes and the next at 20,000, so there are at most about
                        // 100 calls.
                        done += n;
                        // 每增加 1% 回调一次
                        if (total > 0 && done * 100 / total > percent) {
                            percent = (int) (done * 100 / total);
                            progress((float) done / total);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    Preferences.put(DownloadService.this, "isDone", true);
                    progress(2);
                } catch (Exception e) {
                    // A failure sends no callback to the listener, and the partly written file
                    // stays on disk.
                    LogUtil.e(TAG, e);
                } finally {
                    // Cleared on both success and failure so a later startDownload can run.
                    loading = false;
                }
            }
        }).start();
    }

    private void progress(final float fraction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, so a listener set or cleared in the meantime is
                // honoured.
                if (onProgressListener != null) {
                    onProgressListener.onProgress(fraction);
                }
            }
        });
    }
}
