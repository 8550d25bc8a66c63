/*
 * A bottom sheet for choosing between a low and a high option, opened with the current choice as
 * type. onCreate shows the ic_sure image of the matching row, and tapping a row notifies the
 * listener and then dismisses. The sheet never updates type itself; a new popup built with the new
 * value is needed to show a changed choice.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.tordara.ocr.R;

/**
 *  选择识别精度
 */
public class ChoseJingDuPopup extends BottomPopupView {
    private Context context;
    /**
     * Set only in the constructor and read once, in onCreate.
     */
    private int type;
    private RelativeLayout rl_low , rl_height;
    private ImageView ic_sure_low, ic_sure_height;

    public ChoseJingDuPopup(@NonNull Context context , int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.chose_jingdu_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rl_low = findViewById(R.id.rl_low);
        rl_height = findViewById(R.id.rl_height);
        ic_sure_height = findViewById(R.id.ic_sure_height);
        ic_sure_low = findViewById(R.id.ic_sure_low);
        // 2 = high precision, 1 = low precision
        if(type == 2){
            ic_sure_height.setVisibility(View.VISIBLE);
            ic_sure_low.setVisibility(View.GONE);
        }else if(type == 1){
            ic_sure_height.setVisibility(View.GONE);
            ic_sure_low.setVisibility(View.VISIBLE);
        }

        rl_low.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss runs.
                mListener.onSelectedLow();
                ChoseJingDuPopup.this.dismiss();
            }
        });
        rl_height.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectedHeight();
                ChoseJingDuPopup.this.dismiss();
            }
        });
    }

    /**
     * This override, getMaxHeight and getPopupAnimator only defer to BottomPopupView.
     */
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

    private OnSelectedListener mListener;

    /**
     * The click handlers read the listener at tap time, so it may be set after creation, as long
     * as that happens before a tap.
     */
    public void setmListener(OnSelectedListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectedListener {
        void onSelectedLow();
        void onSelectedHeight();

    }


}
