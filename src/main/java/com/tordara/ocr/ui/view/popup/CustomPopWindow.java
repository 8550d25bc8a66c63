/*
 * Wraps a PopupWindow built from a caller-supplied content view and shows it as a dropdown under
 * an anchor. The builder must receive the view through setView before create. create measures that
 * view with no size limits, so getWidth and getHeight return its natural size before the popup is
 * shown, and callers can use them to work out showAsDropDown offsets. The wrapped window sizes
 * itself to its content and draws a transparent background.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow 的简单封装：用 PopupWindowBuilder 设置内容后 create，
 * 宽高在 create 时按内容测量，显示前即可读取。
 */
public class CustomPopWindow {
    private PopupWindow mPopupWindow;
    private int mWidth;
    private int mHeight;

    /**
     * Private so instances come only from PopupWindowBuilder.create, which fills every field
     * before returning.
     */
    private CustomPopWindow() {
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mContentView;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View view) {
            mContentView = view;
            return this;
        }

        public CustomPopWindow create() {
            CustomPopWindow window = new CustomPopWindow();
            // Measuring without bounds gives the size the content asks for. This happens before
            // the view is attached, so the stored width and height are ready right away.
            mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            window.mWidth = mContentView.getMeasuredWidth();
            window.mHeight = mContentView.getMeasuredHeight();
            window.mPopupWindow = new PopupWindow(mContext);
            window.mPopupWindow.setContentView(mContentView);
            window.mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return window;
        }
    }
}
