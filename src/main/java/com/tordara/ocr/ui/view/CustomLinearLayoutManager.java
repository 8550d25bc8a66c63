/*
 * A LinearLayoutManager whose vertical scrolling stays off until the flag is set true; once on,
 * the answer falls back to the parent's orientation check.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 *
 * @Fuction: 重写LinearLayoutManager类来控制它的canScrollVertically()方法来禁用LinearLayout的竖直滚动
 */
public class CustomLinearLayoutManager extends LinearLayoutManager{

    /**
     * Starts false, so a new manager blocks vertical scrolling until setmCanVerticalScroll(true)
     * is called.
     */
    private boolean mCanVerticalScroll = false;


    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        if(!mCanVerticalScroll) {
            return false;
        }else{
            return super.canScrollVertically();
        }
    }

    /**
     * 设置是否可以滑动
     * @param pCanScroll
     */
    public void setmCanVerticalScroll(boolean pCanScroll) {
        mCanVerticalScroll = pCanScroll;
    }

}
