package com.tordara.ocr.ui.camera;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background work of the camera: saving pictures runs on a small executor, and the periodic
 * autofocus runs on a timer that cancelAutoFocusTimer stops.
 */
public class CameraThreadPool {
    private static final long AUTO_FOCUS_PERIOD_MS = 3000;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(2, 2,
            30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "camera-pool");
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static Timer autoFocusTimer;

    private CameraThreadPool() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Replaces any running autofocus timer with one that runs the task now and then every
     * AUTO_FOCUS_PERIOD_MS.
     */
    public static synchronized Timer createAutoFocusTimer(final Runnable runnable) {
        cancelAutoFocusTimer();
        autoFocusTimer = new Timer("camera-autofocus", true);
        autoFocusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, 0, AUTO_FOCUS_PERIOD_MS);
        return autoFocusTimer;
    }

    public static synchronized void cancelAutoFocusTimer() {
        if (autoFocusTimer != null) {
            autoFocusTimer.cancel();
            autoFocusTimer = null;
        }
    }
}
