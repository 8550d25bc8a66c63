/*
 * Shows the VIP membership popup and lets the user pick a plan to pay for. onCreate reads the
 * cached vip_type, phone and expiry date from the "isSingleTakePhoto" cache, binds the views, and
 * strikes through the original prices. The seek-bar listener keeps type and price in step with the
 * chosen plan. A switch on vip_type then decides which header text, date line and purchase
 * controls are shown. The pay button dismisses the popup and passes the current type and price to
 * the listener set through setmListener, so that listener must be set before the button is tapped.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.utils.StringUtils;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * vip
 */
public class VipPopup extends BasePopupView {
    private Context context;

    // top
    private BubbleSeekBar bubbleSeekBae;
    private ImageView iv_close, iv_head_vip;
    private TextView tv_phone, tv_info, tv_svip_info, tv_vip_date;

    /**
     * Starts at 0 but is always overwritten from the cache in onCreate before it is used.
     */
    private int vip_type = 0; //0非vip, 1mouth, 2year, 3ever
    private String userPhone, vip_expired_date;

    // center
    private LinearLayout ll_price;
    /**
     * Only the three crossed-out "pre" price views are changed in code. The "now" views are looked
     * up but keep their layout text.
     */
    private TextView
            tv_pre_price_forever, tv_now_price_forever, // ever
            tv_pre_price_year, tv_now_price_year,   // year
            tv_pre_price_mouth, tv_now_price_mouth; // mouth

    private Button bt_pay;

    /**
     * Called directly from the pay click, with no null check.
     */
    private OnSelectedListener mListener;
    private ArrayList<String> volume_sections = new ArrayList<>();

    /**
     * These defaults match the values the seek bar sets at position 0. If the bar is never
     * released elsewhere, paying reports type 1 at price 15.
     */
    private int price = 15;
    private int type = 1;

    public VipPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getPopupLayoutId() {
        return R.layout.vip_popup;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.vip_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();


        // All three values come from the same cache name. The phone and expiry strings are shown
        // as text further down.
        vip_type = new CacheGet().getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_type");
        userPhone = new CacheGet().getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "phone");
        vip_expired_date = new CacheGet().getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_expired_date");


        findId();

        // setFlags replaces the paint's whole flag set, so only strike-through and anti-aliasing
        // remain on each old-price label.
        tv_pre_price_mouth.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置中划线并加清晰
        tv_pre_price_year.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置中划线并加清晰
        tv_pre_price_forever.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置中划线并加清晰

        // The first two callbacks only log the progress. Only the final callback changes the
        // selected plan.
        bubbleSeekBae.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                Log.e("jun->Changed", i + "");
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                Log.e("jun->ActionUp", i + "");
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                // Only the exact positions 0, 50 and 100 change the selection. For example, ending
                // at 50 sets type 2 and price 178, while a value like 30 keeps the previous pair.
                switch (i) {
                    case 0:
                        type = 1;
                        price = 15;
                        break;
                    case 50:
                        type = 2;
                        price = 178;
                        break;
                    case 100:
                        type = 3;
                        price = 198;
                        break;
                }
                Log.e("jun->", i + "");
            }
        });

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Each case sets the header icon and the visibility of every header and purchase view. A
        // value outside 0 to 3 leaves the views as the layout defines them.
        switch (vip_type) {
            case 0://非VIP
                iv_head_vip.setImageResource(R.mipmap.ic_no_vip);
                // Non-members see the cached phone string on its own, and no expiry date.
                tv_phone.setText(userPhone);
                tv_phone.setVisibility(View.VISIBLE);
                tv_vip_date.setVisibility(View.GONE);
                tv_svip_info.setVisibility(View.GONE);
                bt_pay.setVisibility(View.VISIBLE);
                bubbleSeekBae.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);
                tv_info.setText("成为VIP会员，尊享5大特权");
                break;
            case 1://月度
                iv_head_vip.setImageResource(R.mipmap.ic_vip);
                tv_phone.setVisibility(View.GONE);
                tv_vip_date.setVisibility(View.VISIBLE);
                tv_svip_info.setVisibility(View.GONE);
                bt_pay.setVisibility(View.VISIBLE);
                bubbleSeekBae.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);

                // The cached date string is shown with a suffix appended, with no formatting.
                tv_vip_date.setText(vip_expired_date + "到期");
                // When StringUtils.isNumber accepts the cached phone, only the plan text is shown.
                // Otherwise the phone string is put in front, followed by a comma.
                if (StringUtils.isNumber(userPhone)) {
                    tv_info.setText("您是月度VIP会员");
                } else {
                    tv_info.setText(userPhone + "，您是月度VIP会员");
                }

                // Members with a monthly or yearly plan keep the seek bar and prices, but the
                // button text changes to the renewal label.
                bt_pay.setText("立即续费");
                break;
            case 2://年度
                iv_head_vip.setImageResource(R.mipmap.ic_vip);
                tv_phone.setVisibility(View.GONE);
                tv_vip_date.setVisibility(View.VISIBLE);
                tv_svip_info.setVisibility(View.GONE);
                bt_pay.setVisibility(View.VISIBLE);
                bubbleSeekBae.setVisibility(View.VISIBLE);
                ll_price.setVisibility(View.VISIBLE);

                tv_vip_date.setText(vip_expired_date + "到期");
                if (StringUtils.isNumber(userPhone)) {
                    tv_info.setText("您是年度VIP会员");
                } else {
                    tv_info.setText(userPhone + "，您是年度VIP会员");
                }

                bt_pay.setText("立即续费");

                break;
            // Permanent members get no pay button, seek bar or price list, so no plan can be
            // selected or paid here.
            case 3://永久
                iv_head_vip.setImageResource(R.mipmap.ic_vip);
                tv_phone.setVisibility(View.GONE);
                tv_vip_date.setVisibility(View.GONE);
                tv_svip_info.setVisibility(View.VISIBLE);
                bt_pay.setVisibility(View.GONE);
                bubbleSeekBae.setVisibility(View.GONE);
                ll_price.setVisibility(View.GONE);

                if (StringUtils.isNumber(userPhone)) {
                    tv_info.setText("您是尊贵的");
                } else {
                    tv_info.setText(userPhone + "，您是尊贵的");
                }

                break;
        }

        // Dismisses first, then reports whichever type and price the seek bar last set, or the
        // defaults 1 and 15.
        bt_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onSelectedPay(type, price);
            }
        });

    }


    /**
     * Assigns every view field. It must run before any code in onCreate touches them, which is why
     * it follows the cache reads.
     */
    private void findId() {
        bubbleSeekBae = findViewById(R.id.bubbleSeekBae);
        iv_close = findViewById(R.id.iv_close);
        iv_head_vip = findViewById(R.id.iv_head_vip);
        tv_phone = findViewById(R.id.tv_phone);

        tv_info = findViewById(R.id.tv_info);
        tv_svip_info = findViewById(R.id.tv_svip_info);
        tv_vip_date = findViewById(R.id.tv_vip_date);

        bt_pay = findViewById(R.id.bt_pay);

//      center
        ll_price = findViewById(R.id.ll_price);

        tv_pre_price_forever = findViewById(R.id.tv_pre_price_forever);
        tv_now_price_forever = findViewById(R.id.tv_now_price_forever);

        tv_pre_price_year = findViewById(R.id.tv_pre_price_year);
        tv_now_price_year = findViewById(R.id.tv_now_price_year);

        tv_pre_price_mouth = findViewById(R.id.tv_pre_price_mouth);
        tv_now_price_mouth = findViewById(R.id.tv_now_price_mouth);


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
     * Stores the single listener; a later call replaces the earlier one.
     */
    public void setmListener(OnSelectedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives the chosen plan type (1, 2 or 3) and its price (15, 178 or 198) when pay is tapped.
     */
    public interface OnSelectedListener {
        void onSelectedPay(int type, int price);// 支付 1-15  2-178  3-198
    }

}
