/*
 * One shared OkHttp client fetches a URL asynchronously and streams the body in 8 KB chunks into
 * saveDir/fileName. The outcome reaches the OnDownloadListener through a Handler on the main
 * looper, so listeners may touch views. Request errors, a non-2xx status, a folder that cannot be
 * created and write errors all end in onDownloadFailed.
 */
package com.tordara.ocr.data.network.down;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file. onStart is called on the calling thread before the request; the
 * body is written on OkHttp's thread, and progress, success and failure are then reported on the
 * main thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url      file URL
     * @param saveDir  folder to save into, created if missing
     * @param fileName name of the saved file; an existing file of that name is replaced
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        // Bound to the main looper rather than the caller's, so callbacks land on the main thread
        // even when download is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        listener.onStart();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(handler, listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                OutputStream fos = null;
                try {
                    // A non-2xx status is thrown so that the catch below reports it like any other
                    // failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(saveDir);
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir.getAbsolutePath());
                    }
                    final File file = new File(dir, fileName);
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, which makes every
                    // progress value 0.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int lastProgress = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Whole percent: with total 200000 and sum 50000 this gives 25. sum * 100
                        // is computed as a long, so large files do not overflow.
                        final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Posts only when the percent changes, so a known size gives at most 101
                        // posts and an unknown size gives a single 0.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                    // Closed before success is reported so all bytes are in the file; set to null
                    // so the finally block does not close it again.
                    fos.close();
                    fos = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    failed(handler, listener, e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                    // Closed on success and on failure alike, so the connection is released.
                    response.close();
                }
            }
        });
    }

    /**
     * Every failure path ends here, which posts the exception to the main thread.
     */
    private void failed(Handler handler, final OnDownloadListener listener, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(e);
            }
        });
    }

    /**
     * After onStart, the listener may get several onDownloading calls and then exactly one of
     * onDownloadSuccess or onDownloadFailed.
     */
    public interface OnDownloadListener {
        void onStart();

        void onDownloadSuccess(File file);

        /**
         * @param progress percent done, 0 when the size is unknown
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
