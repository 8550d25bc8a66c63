/*
 * Blank spacer whose onMeasure ignores the height spec and takes the platform's status_bar_height
 * dimension, while the width follows the spec as usual.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 状态栏占位：高度等于系统状态栏高度，宽度按布局参数。
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimension exists, and the view then measures 0 px
        // tall.
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
