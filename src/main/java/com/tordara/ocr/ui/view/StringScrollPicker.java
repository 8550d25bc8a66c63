/*
 * Supplies only drawItem; BaseScrollPickerView decides where each label goes and which one is
 * selected.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 文字滚动选择器，选中项蓝色加大，其余灰色。
 */
public class StringScrollPicker extends BaseScrollPickerView<String> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 sp converted to pixels, so labels follow the user's font scale.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawItem(Canvas canvas, String item, float centerX, float centerY, boolean selected) {
        mPaint.setColor(selected ? Color.parseColor("#3D7CF5") : Color.parseColor("#999999"));
        mPaint.setTextSize(selected ? mTextSize * 1.15f : mTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Lifting by half of ascent plus descent centres the glyphs on centerY: ascent -30 and
        // descent 8 put the baseline at centerY + 11.
        canvas.drawText(item, centerX, centerY - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
