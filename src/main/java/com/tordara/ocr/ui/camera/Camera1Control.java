/*
 * Wraps one android.hardware.Camera behind a SurfaceView that the owner shows through
 * getDisplayView. start, stop, pause and resume set the started and paused flags, then open,
 * release or restart the preview. openCamera asks the PermissionCallback once when the permission
 * is missing, picks the first back camera, configures it and starts the preview, which only shows
 * once the surface exists. The previewing, takingPicture and focusing flags keep startPreview,
 * takePicture and the autofocus runnable from overlapping.
 */
package com.tordara.ocr.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.tordara.ocr.R;

import java.io.IOException;
import java.util.List;

/**
 * Drives the back camera through android.hardware.Camera: open/release, preview on a SurfaceView,
 * torch, autofocus and the JPEG capture. All calls are made on the main thread.
 */
public class Camera1Control {
    private static final String TAG = "Camera1Control";
    public static final int FLASH_MODE_OFF = 0;
    public static final int FLASH_MODE_TORCH = 1;

    private final Context context;
    private final SurfaceView surfaceView;
    /**
     * The autofocus timer only posts autoFocusRunnable here, so camera.autoFocus itself runs on
     * the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Camera.Size previewSize;
    private PermissionCallback permissionCallback;
    private int flashMode = FLASH_MODE_OFF;
    /** Screen rotation in degrees as given by CameraView.setOrientation. */
    private int screenOrientation = 0;
    /**
     * Set from CameraInfo.orientation when the camera opens, or set to 0 when no camera id was
     * found.
     */
    private int sensorOrientation = 0;
    private boolean started;
    private boolean paused;
    private boolean previewing;
    private boolean surfaceReady;
    private boolean takingPicture;
    private boolean focusing;
    /**
     * Limits the permission request to one per start. refreshPermission, or a capture attempt made
     * without permission, clears it so the request can be made again.
     */
    private boolean permissionAsked;

    public Camera1Control(Context context) {
        this.context = context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (camera != null) {
                    // The surface came after startPreview: restart the preview on it.
                    stopPreview();
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The preview stops and the camera is detached from the dying surface;
                // surfaceCreated starts the preview again.
                surfaceReady = false;
                stopPreview();
                if (camera != null) {
                    try {
                        camera.setPreviewDisplay(null);
                    } catch (IOException | RuntimeException e) {
                        Log.e(TAG, "setPreviewDisplay(null)", e);
                    }
                }
            }
        });
    }

    View getDisplayView() {
        return surfaceView;
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /** Opens the camera (asking for the permission first if needed) and starts the preview. */
    public void start() {
        // started lets resume reopen the camera later when this open fails or waits for
        // permission.
        started = true;
        paused = false;
        openCamera();
    }

    /** Releases the camera; start opens it again. */
    public void stop() {
        started = false;
        CameraThreadPool.cancelAutoFocusTimer();
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared so that a capture or focus whose callback never came back does not block the
        // next start.
        takingPicture = false;
        focusing = false;
    }

    /** Freezes the preview and keeps the camera open. */
    public void pause() {
        paused = true;
        stopPreview();
    }

    public void resume() {
        paused = false;
        // With no camera, only a started control reopens. With a camera open, startPreview does
        // nothing if the preview is already running.
        if (camera == null) {
            if (started) {
                openCamera();
            }
        } else {
            startPreview();
        }
    }

    /** Called after the permission was granted: checks it again and opens the camera. */
    public void refreshPermission() {
        permissionAsked = false;
        start();
    }

    public int getFlashMode() {
        return flashMode;
    }

    /** FLASH_MODE_TORCH lights the torch, FLASH_MODE_OFF turns it off. */
    public void setFlashMode(int mode) {
        // For example, setFlashMode(2) stores FLASH_MODE_OFF. The mode is kept even without a
        // camera, and configure applies it when the camera opens.
        flashMode = mode == FLASH_MODE_TORCH ? FLASH_MODE_TORCH : FLASH_MODE_OFF;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // The torch is wanted but unsupported: the stored mode falls back to off and the
            // parameters are not sent.
            if (!applyFlash(params)) {
                flashMode = FLASH_MODE_OFF;
                return;
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Log.e(TAG, "flash not supported", e);
            flashMode = FLASH_MODE_OFF;
        }
    }

    void setScreenOrientation(int degrees) {
        screenOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(getRotation());
            // getPreviewDisplaySize swaps width and height for a quarter turn, so the view lays
            // out again.
            surfaceView.requestLayout();
        }
    }

    /** Clockwise rotation that makes the camera image upright on screen. */
    int getRotation() {
        // Example: sensor 90 and screen 270 give (90 - 270 + 360) % 360 = 180. Adding 360 keeps
        // the result non-negative while both values lie in 0..359.
        return (sensorOrientation - screenOrientation + 360) % 360;
    }

    /** Preview size as shown on screen (width, height), or null while the camera is closed. */
    int[] getPreviewDisplaySize() {
        if (camera == null || previewSize == null) {
            return null;
        }
        // Example: a 1920x1080 preview at rotation 90 is reported as {1080, 1920}.
        return getRotation() % 180 == 0 ? new int[]{previewSize.width, previewSize.height}
                : new int[]{previewSize.height, previewSize.width};
    }

    /**
     * Captures a JPEG; the listener gets its bytes and the clockwise rotation to apply. Returns
     * false when no capture could be started.
     */
    boolean takePicture(final PictureListener listener) {
        // With no camera, nothing is captured and false is returned. Without permission, the user
        // is told and a new request is allowed. A started control then tries to open the camera
        // for the next tap.
        if (camera == null) {
            if (!hasPermission()) {
                permissionAsked = false;
                Toast.makeText(context, R.string.camera_permission_required, Toast.LENGTH_SHORT).show();
            }
            if (started) {
                openCamera();
            }
            return false;
        }
        // A second tap while a capture is still pending is ignored.
        if (takingPicture) {
            return false;
        }
        // A capture needs a running preview. startPreview does nothing while paused or already
        // previewing, and a capture that still fails lands in the catch below.
        startPreview();
        takingPicture = true;
        // Taken now, so turning the device before the callback does not change the angle reported
        // for this shot.
        final int rotation = getRotation();
        // Compared in the callback so that, after a stop or a reopen, the preview is not restarted
        // on a closed or different camera.
        final Camera shotCamera = camera;
        try {
            // The three-argument form: under Robolectric its shadow delivers the JPEG bytes.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    takingPicture = false;
                    // The camera stops its preview after a capture; start it again.
                    previewing = false;
                    if (camera == shotCamera) {
                        startPreview();
                    }
                    // A null JPEG reaches the listener as an empty array, never as null.
                    listener.onPicture(data == null ? new byte[0] : data, rotation);
                }
            });
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture", e);
            takingPicture = false;
            return false;
        }
    }

    interface PictureListener {
        void onPicture(byte[] jpeg, int rotation);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        if (camera != null) {
            startPreview();
            return;
        }
        if (!hasPermission()) {
            // Asked once per start. With no callback set, nothing is requested and the camera
            // stays closed.
            if (!permissionAsked && permissionCallback != null) {
                permissionAsked = true;
                permissionCallback.onRequestPermission();
            }
            return;
        }
        try {
            int cameraId = -1;
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count && cameraId < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
            // If there is no back camera, camera 0 is used, with its own CameraInfo giving the
            // orientation.
            if (cameraId < 0 && count > 0) {
                cameraId = 0;
                Camera.getCameraInfo(0, info);
            }
            sensorOrientation = cameraId < 0 ? 0 : info.orientation;
            // cameraId is still -1 only when the device lists no camera. Camera.open() then
            // returns null, which leads to the toast below.
            camera = cameraId < 0 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera", e);
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // Orientation, focus and flash are set before the preview starts; requestLayout then lets
        // the view use the preview size just read.
        configure();
        startPreview();
        surfaceView.requestLayout();
    }

    private void configure() {
        camera.setDisplayOrientation(getRotation());
        Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (!applyFlash(params)) {
            flashMode = FLASH_MODE_OFF;
        }
        try {
            // On failure the camera keeps its earlier parameters. previewSize is read back
            // afterwards, so it matches what the camera actually uses.
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Log.e(TAG, "setParameters", e);
        }
        previewSize = camera.getParameters().getPreviewSize();
    }

    /** Returns false when the torch is wanted but the camera lists no torch mode. */
    private boolean applyFlash(Camera.Parameters params) {
        String mode = flashMode == FLASH_MODE_TORCH ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = params.getSupportedFlashModes();
        // Without a list, only switching the torch on is tried; "off" is then the default anyway.
        if (modes != null ? modes.contains(mode) : flashMode == FLASH_MODE_TORCH) {
            params.setFlashMode(mode);
            return true;
        }
        // Reached when the wanted mode is unsupported: returns true for off, since there is
        // nothing to do, and false for the torch, e.g. a camera listing only [off] when the torch
        // is requested.
        return flashMode != FLASH_MODE_TORCH;
    }

    private void startPreview() {
        // Skipped while paused or already previewing, so repeated calls do not restart the preview
        // or start another focus timer.
        if (camera == null || paused || previewing) {
            return;
        }
        try {
            if (surfaceReady) {
                camera.setPreviewDisplay(surfaceView.getHolder());
            }
            // Without a surface the preview starts once setPreviewDisplay is called (surfaceCreated).
            camera.startPreview();
            // Set only after startPreview succeeds. On an exception it stays false and no focus
            // timer is created.
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview", e);
            return;
        }
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        // The timer is needed only when continuous focus is missing but plain auto focus exists.
        if (focusModes != null && !focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            CameraThreadPool.createAutoFocusTimer(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(autoFocusRunnable);
                }
            });
        }
    }

    private void stopPreview() {
        // Both the timer and any focus run already queued are dropped, so no autofocus follows a
        // stop.
        CameraThreadPool.cancelAutoFocusTimer();
        mainHandler.removeCallbacks(autoFocusRunnable);
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopPreview", e);
            }
        }
        // Reset even when there is no camera, so the next startPreview is not skipped.
        previewing = false;
        focusing = false;
    }

    private final Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips a tick while no preview is running, a capture is pending or the previous focus
            // has not called back.
            if (camera == null || !previewing || takingPicture || focusing) {
                return;
            }
            focusing = true;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        // The result is ignored; clearing the flag lets the next timer tick focus
                        // again.
                        focusing = false;
                    }
                });
            } catch (RuntimeException e) {
                // A refused autoFocus also clears the flag, so later ticks still try.
                focusing = false;
            }
        }
    };
}
