/*
 * Edits one tray page. The content comes from popup_camera_crop, and onCreate wires the delete,
 * retake and crop buttons to the listener; the crop button writes the framed part to a new file
 * whose path goes to onSure. showCropView may run before the content exists, so mPath carries the
 * path until onCreate shows it. mListener is called without a null check, so setmListener must
 * come before any tap.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;

import com.lxj.xpopup.core.CenterPopupView;
import com.tordara.ocr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * 连拍托盘中单页的编辑弹窗：裁剪框显示该页，可删除、重拍或确认裁剪。
 */
public class CameraCropPopup extends CenterPopupView {
    /**
     * Kept for getFilesDir when saving the crop.
     */
    private Context context;
    private CropImageView cropView;
    /** 要编辑的页；弹窗内容未创建时先记下，onCreate 里再显示。 */
    private String mPath;
    private OnSelectedListener mListener;

    public CameraCropPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_camera_crop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Looked up only after super.onCreate, once the layout is in place; until then cropView
        // stays null.
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.ll_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDelete();
            }
        });
        findViewById(R.id.ll_retake).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectedReTake();
            }
        });
        findViewById(R.id.ll_crop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If writing fails, onSure is skipped and the popup stays as it is.
                String path = saveCrop();
                if (path != null) {
                    mListener.onSure(path);
                }
            }
        });
        if (mPath != null) {
            showCropView(mPath);
        }
    }

    public void setmListener(OnSelectedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Shows the page at imagePath in the crop frame, decoded at most about 2000 px wide.
     */
    public void showCropView(String imagePath) {
        mPath = imagePath;
        if (cropView == null) {
            return;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        opt.inSampleSize = 1;
        // Only the width drives the sample: an image 4160 px wide gives 2080 at sample 2, still
        // over 2000, so the sample becomes 4 and the width 1040 px.
        while (opt.outWidth / opt.inSampleSize > 2000) {
            opt.inSampleSize *= 2;
        }
        // The same Options is reused, so bounds-only mode must be switched off before the real
        // decode.
        opt.inJustDecodeBounds = false;
        cropView.setImageToCrop(BitmapFactory.decodeFile(imagePath, opt));
    }

    /**
     * Writes the framed part as a new JPEG in the app's files dir and returns its path; a new name
     * each time, so the tray's image cache never shows the old page. Null if it cannot be written.
     */
    private String saveCrop() {
        Bitmap cropped = cropView.crop();
        File file = new File(context.getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 keeps the crop as sharp as JPEG allows.
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public interface OnSelectedListener {
        void onDelete();

        void onSelectedReTake();

        /** path: 裁剪后图片的路径，替换该页。 */
        void onSure(String path);
    }
}
