/*
 * A bottom sheet with a low and a high row; tapping either row reports the choice to the listener,
 * then dismisses the sheet. The ic_sure_low and ic_sure_height images are hidden in onCreate and
 * nothing in this class shows them again, so no row appears preselected.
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
 *  选择校验模式
 */

public class ChoseJiaoYanModePopup extends BottomPopupView {
    private Context context;
    private RelativeLayout rl_low , rl_height;
    private ImageView ic_sure_low, ic_sure_height;

    public ChoseJiaoYanModePopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.chose_jiaoyan_mode_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rl_low = findViewById(R.id.rl_low);
        rl_height = findViewById(R.id.rl_height);
        ic_sure_height = findViewById(R.id.ic_sure_height);
        ic_sure_low = findViewById(R.id.ic_sure_low);
        ic_sure_height.setVisibility(View.GONE);
        ic_sure_low.setVisibility(View.GONE);

        rl_low.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss is called, while the sheet is still showing.
                mListener.onSelectedLow();
                ChoseJiaoYanModePopup.this.dismiss();
            }
        });
        rl_height.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectedHeight();
                ChoseJiaoYanModePopup.this.dismiss();
            }
        });
    }

    /**
     * This override, getMaxHeight and getPopupAnimator only defer to BottomPopupView, leaving its
     * defaults in place.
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

    /**
     * Read by the click handlers at tap time, so setmListener may be called before or after the
     * sheet is created.
     */
    private OnSelectedListener mListener;

    public void setmListener(OnSelectedListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectedListener {
        void onSelectedLow();
        void onSelectedHeight();

    }



}
