// Stand-in for the XPopup library (its API as this app calls it), written for this project.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class XPopup {

    /**
     * Collects the options, hands them to the popup in asCustom, and builds the loading and
     * confirm popups in code.
     */
    public static class Builder {
        private final Context context;
        private boolean touchOutside = true, backPressed = true;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            touchOutside = dismiss;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            backPressed = dismiss;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.dismissOnTouchOutside = touchOutside;
            popup.dismissOnBackPressed = backPressed;
            popup.atView = atView;
            return popup;
        }

        /** A spinner above the text. */
        public BasePopupView asLoading(String title) {
            LinearLayout box = box(LinearLayout.LayoutParams.WRAP_CONTENT);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.addView(new ProgressBar(context));
            if (title != null) box.addView(text(title, 14, false));
            return popup(box);
        }

        /** Title, content, then "取消" (dismisses) and "确定" (calls the listener, dismisses). */
        public BasePopupView asConfirm(String title, String content, final OnConfirmListener listener) {
            LinearLayout box = box(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
            box.addView(text(title, 17, true));
            box.addView(text(content, 15, false));
            final BasePopupView popup = popup(box);
            addButtons(box, popup, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onConfirm();
                }
            });
            return popup;
        }

        /** As asConfirm, with an input field whose text "确定" hands to the listener. */
        public BasePopupView asInputConfirm(String title, String content, final OnInputConfirmListener listener) {
            LinearLayout box = box(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
            box.addView(text(title, 17, true));
            box.addView(text(content, 15, false));
            final EditText input = new EditText(context);
            input.setSingleLine();
            box.addView(input);
            final BasePopupView popup = popup(box);
            addButtons(box, popup, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onConfirm(input.getText().toString());
                }
            });
            return popup;
        }

        private BasePopupView popup(View content) {
            CenterPopupView popup = new CenterPopupView(context);
            popup.addView(content, new FrameLayout.LayoutParams(content.getLayoutParams().width,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return asCustom(popup);
        }

        private void addButtons(LinearLayout box, final BasePopupView popup, final Runnable confirm) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.END);
            TextView cancel = text("取消", 15, false);
            TextView sure = text("确定", 15, true);
            sure.setTextColor(0xFF1E88E5);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm.run();
                    popup.dismiss();
                }
            });
            row.addView(cancel);
            row.addView(sure);
            box.addView(row);
        }

        private LinearLayout box(int width) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
            int pad = dp(16);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            box.setBackground(bg);
            return box;
        }

        private TextView text(String s, int sp, boolean bold) {
            TextView tv = new TextView(context);
            tv.setText(s);
            tv.setTextSize(sp);
            tv.setTextColor(0xFF333333);
            if (bold) tv.getPaint().setFakeBoldText(true);
            tv.setPadding(dp(8), dp(8), dp(8), dp(8));
            return tv;
        }

        private int dp(int v) {
            return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
