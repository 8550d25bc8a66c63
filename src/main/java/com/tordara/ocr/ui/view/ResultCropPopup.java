/*
 * A centered popup that shows a captured image either as a plain picture or inside a crop view,
 * and saves the cropped region as a JPEG file. showCropView switches to crop mode: it changes the
 * two action labels, shows the crop view over a hidden background image and loads a reduced bitmap
 * into it. startCropView switches the labels back, crops, writes the result to the path from
 * FileUtil.getSaveFile, shows that file in the background image and returns the path. Button taps
 * go to OnSelectedListener, which the caller sets with setmListener.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * 显示图片弹窗
 */

public class ResultCropPopup extends CenterPopupView {
    private Context context;
    private ImageView iv_bkg;
    private CropImageView cropView;
    private ImageView iv_start_ocr ,iv_right_pop;
    private TextView tv_start_ocr , tv_right_pop;
    public ResultCropPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_text_result_crop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Kept in a field because the re-crop handler reads its text, which showCropView and
        // startCropView change.
        tv_start_ocr = findViewById(R.id.tv_start_ocr);
        findViewById(R.id.ll_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener.
                dismiss();
                mListener.sure();
            }
        });
        findViewById(R.id.ll_reCrop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the label's current text: "开始识别" after showCropView,
                // "调整识别区域" after startCropView.
                mListener.onSelectedReCrop(tv_start_ocr.getText().toString());
            }
        });
        findViewById(R.id.ll_reTake).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectedReTake();
            }
        });
    }

    /**
     * Looks up the background view on every call and loads the path into it with Glide; the crop
     * view's visibility is left as it is.
     */
    public void showBigImages(String imagePath){
        iv_bkg = findViewById(R.id.iv_bkg);
        Glide.with(context).load(imagePath).into(iv_bkg);
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    /**
     * Read by the button handlers at tap time, so it may be set before or after the popup is
     * created.
     */
    private OnSelectedListener mListener;

    public void setmListener(OnSelectedListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectedListener {
        void sure();
        void onSelectedReTake();
        void onSelectedReCrop(String name);
    }

    /**
     * Each view field is fetched only while still null, so repeated calls reuse lookups made here,
     * in onCreate or in startCropView.
     */
    public void showCropView(String imagePath) {
        if (cropView == null) {
            cropView = findViewById(R.id.crop_view);
        }
        if (iv_bkg == null) {
            iv_bkg = findViewById(R.id.iv_bkg);
        }
        if (iv_start_ocr == null) {
            iv_start_ocr = findViewById(R.id.iv_start_ocr);
        }
        if (tv_start_ocr == null) {
            tv_start_ocr = findViewById(R.id.tv_start_ocr);
        }
        if(iv_right_pop == null){
            iv_right_pop = findViewById(R.id.iv_right_pop);
        }
        if(tv_right_pop == null){
            tv_right_pop = findViewById(R.id.tv_right_pop);
        }
        iv_start_ocr.setBackgroundResource(R.drawable.ic_star_ocr);
        tv_start_ocr.setText("开始识别");
        iv_right_pop.setBackgroundResource(R.mipmap.ic_close);
        tv_right_pop.setText("取消");
        // INVISIBLE rather than GONE, so the background image keeps its space in the layout while
        // the crop view covers it.
        cropView.setVisibility(View.VISIBLE);
        iv_bkg.setVisibility(View.INVISIBLE);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inSampleSize 2 keeps every second pixel in each direction: a 4000x3000 photo decodes to
        // 2000x1500, a quarter of the memory.
        opt.inSampleSize = 2;

        Bitmap decodedBitmap = BitmapFactory.decodeFile(imagePath, opt);

        cropView.setImageToCrop(decodedBitmap);
    }
    /**
     * Visibility is not changed here, so after showCropView the background stays INVISIBLE even
     * though the saved file is loaded into it.
     */
    public String startCropView(){
        if (iv_start_ocr == null) {
            iv_start_ocr = findViewById(R.id.iv_start_ocr);
        }
        if (tv_start_ocr == null) {
            tv_start_ocr = findViewById(R.id.tv_start_ocr);
        }
        if(iv_right_pop == null){
            iv_right_pop = findViewById(R.id.iv_right_pop);
        }
        if(tv_right_pop == null){
            tv_right_pop = findViewById(R.id.tv_right_pop);
        }
        if (cropView == null) {
            cropView = findViewById(R.id.crop_view);
        }
        if (iv_bkg == null) {
            iv_bkg = findViewById(R.id.iv_bkg);
        }
        iv_start_ocr.setBackgroundResource(R.drawable.ic_cut);
        tv_start_ocr.setText("调整识别区域");
        iv_right_pop.setBackgroundResource(R.drawable.ic_sure);
        tv_right_pop.setText("确定");
        Bitmap croppedBitmap = cropView.crop();
        // FileOutputStream truncates any existing file at this path, so each call overwrites it.
        String  outputImagePath = FileUtil.getSaveFile(context).getAbsolutePath();

        File outputFile = new File(outputImagePath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outputFile);
            // Quality 100 is the top JPEG setting, but the format still loses some detail.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and the method carries on, so the path
            // is still loaded and returned.
            e.printStackTrace();
        }
        // Loads from the saved file, not from the in-memory bitmap.
        Glide.with(context).load(outputImagePath).into(iv_bkg);
        return outputImagePath;
    }

}
