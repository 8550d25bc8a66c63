/*
 * Lays items out in a row one itemWidth apart, with mSelected at the centre, and shifts the whole
 * row by mOffset; subclasses only draw a single item. A drag moves mOffset, and release picks a
 * target index. select then rebases mOffset onto that index before animating it back to 0, so the
 * row never jumps.
 */
package com.tordara.ocr.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动选择器：选中项居中，左右拖动或点击某项即选中它。
 */
public abstract class BaseScrollPickerView<T> extends View {
    /** 同时可见的项数，每项宽度为控件宽度的三分之一。 */
    private static final int VISIBLE_COUNT = 3;
    private List<T> mData = new ArrayList<>();
    /**
     * Index drawn at the centre; setSelectedPosition stores its argument unchecked, so callers
     * must pass a valid index.
     */
    private int mSelected;
    /** 拖动产生的水平偏移（像素），向左为负。 */
    private float mOffset;
    /**
     * mDownX tells a tap from a drag on release; mLastX turns each move into a delta.
     */
    private float mDownX, mLastX;
    private final int mTouchSlop;
    private Drawable mCenterItemBackground;
    private ValueAnimator mAnimator;
    private OnSelectedListener mListener;

    public BaseScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 在 (centerX, centerY) 处绘制一项，selected 为当前选中项。 */
    protected abstract void drawItem(Canvas canvas, T item, float centerX, float centerY, boolean selected);

    public void setData(List<T> data) {
        mData = new ArrayList<>(data);
        // Empty data gives min(mSelected, -1) = -1, then max(0, -1) = 0. onTouchEvent returns
        // early on empty data, so this index is not used then.
        mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
        invalidate();
    }

    public void setSelectedPosition(int position) {
        mSelected = position;
        mOffset = 0;
        invalidate();
    }

    public void setCenterItemBackground(Drawable drawable) {
        mCenterItemBackground = drawable;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    private int itemWidth() {
        // At least 1 so the divisions in onTouchEvent never divide by zero before layout.
        return Math.max(1, getWidth() / VISIBLE_COUNT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mCenterItemBackground != null) {
            int w = mCenterItemBackground.getIntrinsicWidth();
            int h = mCenterItemBackground.getIntrinsicHeight();
            // w % 2 adds the odd pixel on the right, so a 7 px dot spans cx - 3 to cx + 4, exactly
            // 7 px, ending 2 px above the bottom.
            if (w > 0 && h > 0) {
                // 有固有尺寸的（如圆点）画在中间项下方。
                mCenterItemBackground.setBounds((int) cx - w / 2, getHeight() - h - 2, (int) cx + w / 2 + w % 2, getHeight() - 2);
            } else {
                mCenterItemBackground.setBounds((int) cx - itemWidth() / 2, 0, (int) cx + itemWidth() / 2, getHeight());
            }
            mCenterItemBackground.draw(canvas);
        }
        for (int i = 0; i < mData.size(); i++) {
            // Example: width 900 gives itemWidth 300 and cx 450. With mSelected 2, item 3 sits at
            // 750, and mOffset -300 brings it to the centre.
            drawItem(canvas, mData.get(i), cx + (i - mSelected) * itemWidth() + mOffset, cy, i == mSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to pick, returning false lets the touch go elsewhere.
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownX = mLastX = event.getX();
                // Keeps a parent from taking over the gesture once the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getX() - mLastX;
                mLastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                // A release within touch slop of the down point counts as a tap. Tap example:
                // width 900, offset 0 and x 780 give round(330 / 300) = 1, the next item.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop) {
                    // 点击：选中被点的那一项。
                    target = mSelected + Math.round((event.getX() - getWidth() / 2f - mOffset) / itemWidth());
                } else {
                    // Dragging left makes mOffset negative and moves to higher indices: mOffset
                    // -420 with itemWidth 300 gives round(-1.4) = -1, so the target is mSelected +
                    // 1.
                    target = mSelected - Math.round(mOffset / itemWidth());
                }
                // Targets past either end, from long drags or taps beyond the last item, are
                // clamped to the first or last index.
                select(Math.max(0, Math.min(target, mData.size() - 1)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Continuing the drag example, moving one index right turns mOffset -420 into -120, so items
     * stay where they were drawn, then the offset eases to 0 over 150 ms.
     */
    private void select(int position) {
        // 换算偏移使画面不跳动，再回弹到 0。
        mOffset += (position - mSelected) * itemWidth();
        boolean changed = position != mSelected;
        mSelected = position;
        mAnimator = ValueAnimator.ofFloat(mOffset, 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // The listener fires at once, before the animation ends, and only when the index actually
        // changed.
        if (changed && mListener != null) {
            mListener.onSelected(this, position);
        }
    }

    public interface OnSelectedListener {
        void onSelected(BaseScrollPickerView scrollPickerView, int position);
    }
}
