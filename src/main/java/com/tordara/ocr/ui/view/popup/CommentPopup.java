/*
 * Centered popup with two actions: "later" only closes it, while "go" closes it and then asks the
 * system to open the market details page for this app's package. When no installed activity can
 * handle that market URI, the ActivityNotFoundException is caught and a short toast is shown
 * instead.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.lxj.xpopup.core.CenterPopupView;
import com.tordara.ocr.R;

/**
 * 发送成功后的提示：请用户去应用市场评价，或稍后再说。
 */
public class CommentPopup extends CenterPopupView {
    /**
     * Kept so the click handlers can build the intent and show the toast after the popup has been
     * dismissed.
     */
    private Context context;

    public CommentPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_comment;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_comment_later).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_comment_go).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The package name is read at click time, so the link names whichever app hosts
                // the popup.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
