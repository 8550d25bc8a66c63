/*
 * A bottom sheet offering two options and a line showing a remaining count; tapping an option
 * reports it to the listener and closes the sheet. The count string is fixed at construction and
 * written into tv_times during onCreate, so it shows the value from when the popup was built.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.tordara.ocr.R;

/**
 * 选择识别次数
 */
public class ChoseOcrTimesPopup extends BottomPopupView {
    private Context context;
    private RelativeLayout rl_low, rl_height;
    private ImageView ic_sure_low, ic_sure_height;
    private TextView tv_times;
    /**
     * Inserted as is between the label parts: "5" shows 剩余5次, and null would show 剩余nullVOL次
     * through string concatenation.
     */
    private String times;

    public ChoseOcrTimesPopup(@NonNull Context context , String times) {
        super(context);
        this.context = context;
        this.times = times;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.chose_ocr_times_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_times = findViewById(R.id.tv_times);
        rl_low = findViewById(R.id.rl_low);
        rl_height = findViewById(R.id.rl_height);
        ic_sure_height = findViewById(R.id.ic_sure_height);
        ic_sure_low = findViewById(R.id.ic_sure_low);
        // Both ic_sure images start hidden and nothing here shows them, so neither option appears
        // preselected.
        ic_sure_height.setVisibility(View.GONE);
        ic_sure_low.setVisibility(View.GONE);

        rl_low.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first, then the sheet dismisses itself.
                mListener.onSelectedLow();
                ChoseOcrTimesPopup.this.dismiss();
            }
        });
        rl_height.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectedHeight();
                ChoseOcrTimesPopup.this.dismiss();

            }
        });
        tv_times.setText("剩余"+times+"次");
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

    /**
     * Read at tap time by both row handlers, so setmListener can come after creation but before
     * any tap.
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
