/*
 * Hosts the preview view supplied by Camera1Control and sizes it in two steps. onMeasure asks
 * previewSize for the largest box with the camera's preview ratio and measures the preview exactly
 * to it, and onLayout then centres that box, leaving the black background showing where the ratios
 * differ. A shot travels from Camera1Control's PictureListener to the CameraThreadPool executor,
 * where savePicture decodes, turns and writes it, and the result comes back through mainHandler.
 * start and stop only forward to the control.
 */
package com.tordara.ocr.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera preview of the shooting screen. The preview keeps the camera's aspect ratio and is
 * centred in the view; takePicture saves the JPEG to a file on CameraThreadPool and reports it on
 * the main thread.
 */
public class CameraView extends FrameLayout {
    private static final String TAG = "CameraView";
    /**
     * Degrees handed unchanged to Camera1Control.setScreenOrientation by setOrientation.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_HORIZONTAL = 90;
    public static final int ORIENTATION_INVERT = 270;
    /** No frame is drawn over the preview. */
    public static final int MASK_TYPE_NONE = 0;
    /** The decoded bitmap handed to the callback is at most this long on its long side. */
    private static final int MAX_BITMAP_SIDE = 2560;

    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap, String path);
    }

    private final Camera1Control cameraControl;
    /**
     * Bound to the main looper, because savePicture runs on a pool thread and both the callback
     * and the failure toast must reach the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int maskType = MASK_TYPE_NONE;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        cameraControl = new Camera1Control(context);
        // Index 0 puts the preview beneath any child added later, so such children draw on top of
        // it.
        addView(cameraControl.getDisplayView(), 0);
    }

    public Camera1Control getCameraControl() {
        return cameraControl;
    }

    public void start() {
        cameraControl.start();
    }

    public void stop() {
        cameraControl.stop();
    }

    public void setMaskType(int maskType, Context context) {
        this.maskType = maskType;
    }

    /** Screen rotation in degrees: ORIENTATION_PORTRAIT, ORIENTATION_HORIZONTAL or ORIENTATION_INVERT. */
    public void setOrientation(int orientation) {
        cameraControl.setScreenOrientation(orientation);
    }

    /**
     * Shoots, writes the picture (turned upright) to file and then calls back on the main thread
     * with a decoded, possibly scaled-down bitmap (null when the bytes are no image) and the path.
     * Nothing is called back when no picture could be taken or saved.
     */
    public void takePicture(final File file, final OnTakePictureCallback callback) {
        cameraControl.takePicture(new Camera1Control.PictureListener() {
            @Override
            public void onPicture(final byte[] jpeg, final int rotation) {
                CameraThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        savePicture(jpeg, rotation, file, callback);
                    }
                });
            }
        });
    }

    private void savePicture(byte[] jpeg, int rotation, File file, final OnTakePictureCallback callback) {
        // Decoding comes first because the bitmap serves twice: it is what gets rotated and
        // re-encoded for the file, and it is the object handed to the callback.
        Bitmap bitmap = decode(jpeg);
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            // With no rotation, or bytes that did not decode, the original JPEG bytes are written
            // untouched. Otherwise the file holds the rotated bitmap re-encoded at quality 95,
            // which decode may already have scaled down to MAX_BITMAP_SIDE.
            if (bitmap != null && rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself, and recycling it then would destroy
                // the bitmap that is written and passed on.
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                out.write(jpeg);
            }
        } catch (IOException e) {
            Log.e(TAG, "save picture", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        } finally {
            // The stream is closed on both paths; an error while closing is dropped and the
            // callback still runs.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        final Bitmap result = bitmap;
        final String path = file.getAbsolutePath();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPictureTaken(result, path);
            }
        });
    }

    /**
     * Reads the bounds first, then doubles the sample until the long side fits. A 4000x3000 shot
     * gives 4000 > 2560, so sample 2; then 2000 <= 2560, so the result is a 2000x1500 bitmap.
     * Empty input returns null without calling BitmapFactory.
     */
    private static Bitmap decode(byte[] jpeg) {
        if (jpeg.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_BITMAP_SIDE) {
            sample *= 2;
        }
        // A fresh Options clears inJustDecodeBounds so the second call really decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure sizes the view itself; the preview is then re-measured with EXACTLY
        // specs so it takes the fitted size, not the full frame.
        int[] size = previewSize(getMeasuredWidth(), getMeasuredHeight());
        cameraControl.getDisplayView().measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View preview = cameraControl.getDisplayView();
        // Centres by halving the spare space; with an odd leftover the extra pixel ends up on the
        // right or bottom.
        int x = (right - left - preview.getMeasuredWidth()) / 2;
        int y = (bottom - top - preview.getMeasuredHeight()) / 2;
        preview.layout(x, y, x + preview.getMeasuredWidth(), y + preview.getMeasuredHeight());
    }

    /** The largest size with the preview's aspect ratio that fits into width x height. */
    private int[] previewSize(int width, int height) {
        int[] preview = cameraControl.getPreviewDisplaySize();
        // Before the preview size is known, or while the view has no size, the preview simply
        // fills the view.
        if (preview == null || width == 0 || height == 0) {
            return new int[]{width, height};
        }
        // The smaller ratio wins so both sides fit. A 1080x1920 view with a 1080x1440 preview
        // gives scale min(1.0, 1.33) = 1.0, a 1080x1440 box, and onLayout places it 240 px from
        // the top.
        float scale = Math.min((float) width / preview[0], (float) height / preview[1]);
        return new int[]{Math.round(preview[0] * scale), Math.round(preview[1] * scale)};
    }
}
