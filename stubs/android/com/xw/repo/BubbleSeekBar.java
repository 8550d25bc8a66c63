// Stand-in for the BubbleSeekBar library (its API as this app calls it), written for this project.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 0..100 seek bar with three section marks (0, 50, 100); letting go snaps to the nearest mark.
 */
public class BubbleSeekBar extends View {
    private static final int SECTIONS = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        progress = Math.round(Math.max(0, Math.min(100, value)));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, progress, false);
            listener.getProgressOnFinally(this, progress, progress, false);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius() * 3) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r, cy = getHeight() / 2f;
        paint.setStrokeWidth(r / 3);
        canvas.drawLine(left, cy, right, cy, paint);
        for (int i = 0; i <= SECTIONS; i++) {
            canvas.drawCircle(left + (right - left) * i / SECTIONS, cy, r / 2, paint);
        }
        canvas.drawCircle(left + (right - left) * progress / 100f, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float r = radius(), left = getPaddingLeft() + r, right = getWidth() - getPaddingRight() - r;
        float value = right > left ? (event.getX() - left) * 100 / (right - left) : 0;
        progress = Math.round(Math.max(0, Math.min(100, value)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onProgressChanged(this, progress, progress, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int step = 100 / SECTIONS;
                progress = Math.round((float) progress / step) * step;
                if (listener != null) {
                    listener.getProgressOnActionUp(this, progress, progress);
                    listener.getProgressOnFinally(this, progress, progress, true);
                }
                break;
        }
        invalidate();
        return true;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
