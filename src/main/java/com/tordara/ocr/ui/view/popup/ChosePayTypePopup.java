/*
 * A bottom sheet for picking one of two payment rows and confirming a given price. type holds the
 * current choice, 1 for rl_wx and 2 for rl_zfb; onCreate gives the chosen row's icon
 * ic_paytype_sed and the other def_qq, and each row tap updates type and both icons while
 * notifying the listener. The pay button sends the current type to onSelectedPay, and only the
 * close icon dismisses the sheet.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.tordara.ocr.R;

/**
 * 选择支付方式
 */

public class ChosePayTypePopup extends BottomPopupView {
    private Context context;
    /**
     * Shown as a plain integer after the label, so 30 displays as 支付金额:30, with no decimals or
     * currency formatting.
     */
    private int price;
    /**
     * Becomes 1 or 2 after any row tap; a constructor value outside these leaves both icons at
     * their layout defaults and is sent unchanged if pay is tapped first.
     */
    private int type;
    private RelativeLayout rl_wx , rl_zfb;
    private ImageView ic_sure_zfb,ic_sure_wx,ic_close;
    private TextView tv_price;
    private Button bt_pay_now;

    public ChosePayTypePopup(@NonNull Context context , int type , int price) {
        super(context);
        this.context = context;
        this.type = type;
        this.price = price;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.chose_pay_type_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_price = findViewById(R.id.tv_price);
        bt_pay_now = findViewById(R.id.bt_pay_now);
        rl_wx = findViewById(R.id.rl_wx);
        rl_zfb = findViewById(R.id.rl_zfb);
        ic_sure_zfb = findViewById(R.id.ic_sure_zfb);
        ic_sure_wx = findViewById(R.id.ic_sure_wx);
        ic_close = findViewById(R.id.ic_close);
        if(type == 2){
            ic_sure_zfb.setImageResource(R.mipmap.ic_paytype_sed);
            ic_sure_wx.setImageResource(R.drawable.def_qq);
        }else if(type == 1){
            ic_sure_wx.setImageResource(R.mipmap.ic_paytype_sed);
            ic_sure_zfb.setImageResource(R.drawable.def_qq);
        }

        rl_wx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the switch before type and the icons change; the sheet
                // stays open.
                mListener.onSelectedWX();
                type = 1;
                ic_sure_wx.setImageResource(R.mipmap.ic_paytype_sed);
                ic_sure_zfb.setImageResource(R.drawable.def_qq);
            }
        });
        rl_zfb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectedZFB();
                type = 2;
                ic_sure_zfb.setImageResource(R.mipmap.ic_paytype_sed);
                ic_sure_wx.setImageResource(R.drawable.def_qq);
            }
        });
        tv_price.setText("支付金额:"+price);

        bt_pay_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the type last set by the constructor or a row tap; the sheet stays open,
                // so closing it is left to the caller or the close icon.
                mListener.onSelectedPay(type);
            }
        });

        ic_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChosePayTypePopup.this.dismiss();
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

    /**
     * Receives all three callbacks and is read at tap time, so it can be set after creation as
     * long as that happens before any tap.
     */
    private OnSelectedListener mListener;

    public void setmListener(OnSelectedListener mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectedListener {
        void onSelectedWX();
        void onSelectedZFB();
        void onSelectedPay(int type);
    }
}
