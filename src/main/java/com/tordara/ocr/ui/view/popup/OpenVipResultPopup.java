/*
 * Shows the result dialog after a VIP purchase. The constructor stores the context, a VIP type and
 * a phone string. onCreate looks up the views through findId, which also fills the title, subtitle
 * and dismiss-button text from those two values. It then wires the two buttons: one only
 * dismisses, the other dismisses and opens LoginActivity.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.activity.LoginActivity;
import com.tordara.ocr.ui.utils.StringUtils;

/**
 * 开通VIP会员 结果提示
 */
public class OpenVipResultPopup extends BasePopupView {
    /**
     * Kept for color lookups in findId and for starting LoginActivity from the confirm button.
     */
    private Context context;

    private RelativeLayout rl_refuse, rl_sure;
    private TextView tv_dismiss, tv_vip_sub_title, tv_vip_title;

    /**
     * Read only when phone is non-empty. 1 and 2/3 pick different text, and any other value
     * dismisses the popup.
     */
    private int VipType;
    private String phone;

    /**
     * Both values are only stored here and are first read when onCreate calls findId.
     */
    public OpenVipResultPopup(@NonNull Context context, int type, String phone) {
        super(context);
        this.context = context;
        this.VipType = type;
        this.phone = phone;
    }

    @Override
    protected int getPopupLayoutId() {
        return R.layout.open_vip_result_popup;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.open_vip_result_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Runs after super.onCreate and before the listeners are set, because the listeners use
        // the fields that findId assigns.
        findId();

        rl_refuse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only reachable when phone is empty, since findId hides this button otherwise.
        rl_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed first, then the login screen is started from the stored
                // context.
                dismiss();
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });

    }

    private void findId() {
        rl_refuse = findViewById(R.id.rl_refuse);
        rl_sure = findViewById(R.id.rl_sure);
        tv_dismiss = findViewById(R.id.tv_dismiss);
        tv_vip_sub_title = findViewById(R.id.tv_vip_sub_title);
        tv_vip_title = findViewById(R.id.tv_vip_title);

        // An empty phone gives the generic text, a gray dismiss label and a visible confirm
        // button. A non-empty phone hides the confirm button, so only the dismiss button remains.
        if (StringUtils.isEmpty(phone)) {
            tv_vip_title.setText("恭喜！");
            tv_vip_sub_title.setText("您已成为拍拍取字VIP会员。");
            tv_dismiss.setText("稍后再说");
            tv_dismiss.setTextColor(context.getResources().getColor(R.color.gray));
            rl_sure.setVisibility(VISIBLE);
        } else {
            rl_sure.setVisibility(GONE);
            // For example, type 1 with phone "138" puts "138" in the title, while types 2 and 3
            // share the same text. In both cases the dismiss label turns blue.
            switch (VipType) {
                case 1:
                    tv_vip_title.setText("" + phone);
                    tv_vip_sub_title.setText("您已成为拍拍取字月度vip会员");
                    tv_dismiss.setText("立即使用");
                    tv_dismiss.setTextColor(context.getResources().getColor(R.color.blue));
                    break;
                case 2:
                case 3:
                    tv_vip_title.setText("恭喜！");
                    tv_vip_sub_title.setText("您已成为拍拍取字VIP会员。");
                    tv_dismiss.setText("立即使用");
                    tv_dismiss.setTextColor(context.getResources().getColor(R.color.blue));
                    break;
                // Any type other than 1 to 3 closes the popup while it is still being set up.
                default:
                    dismiss();
                    break;
            }
        }


    }

    /**
     * These three overrides return the base popup's width, height and animator unchanged.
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
}
