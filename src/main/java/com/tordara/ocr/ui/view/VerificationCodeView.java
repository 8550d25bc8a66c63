/*
 * A real EditText that accepts up to six digits but draws them itself: onDraw never calls super
 * and paints six rounded boxes, one character per box. The watcher pins the cursor to the end and
 * reports every change to the listener, so the boxes fill left to right and the listener sees each
 * step.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位验证码输入：一个输入框画成一排 6 个方格，每格一位数字，当前要输入的格子高亮。
 */
public class VerificationCodeView extends EditText {
    private static final int COUNT = 6;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private OnCodeFinishListener mListener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the text at COUNT, so longer pasted input is cut and the watcher never
        // sees more than six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        // The caret and long-press selection would act on text that is never drawn, so both are
        // turned off.
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moving the cursor to the end makes the next digit and each delete act on the
                // last box.
                setSelection(s.length());
                if (mListener == null) {
                    return;
                }
                // onComplete fires only at exactly six; anything shorter, including deleting back
                // from six, goes to onValeChange.
                if (s.length() == COUNT) {
                    mListener.onComplete(s.toString());
                } else {
                    mListener.onValeChange();
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the usual EditText measure; the height defaults to 48 dp unless the
        // spec demands otherwise.
        setMeasuredDimension(getMeasuredWidth(), resolveSize((int) (48 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The raw text is not drawn; each digit goes into its own box.
        float gap = 8 * mDensity;
        // Square boxes: at density 3, a 1080 x 144 view gives gap 24, a width share of (1080 -
        // 120) / 6 = 160 and a height limit of 141. That makes size 141, left (1080 - 846 - 120) /
        // 2 = 57 and top 1.5.
        float size = Math.min((getWidth() - gap * (COUNT - 1)) / COUNT, getHeight() - mDensity);
        float left = (getWidth() - size * COUNT - gap * (COUNT - 1)) / 2;
        float top = (getHeight() - size) / 2;
        String code = getText().toString();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < COUNT; i++) {
            float x = left + i * (size + gap);
            mRect.set(x, top, x + size, top + size);
            // The box at index code.length is the next to fill and is highlighted only while
            // focused; with all six entered, no box is highlighted.
            mBoxPaint.setColor(i == code.length() && isFocused() ? Color.parseColor("#3D7CF5") : Color.parseColor("#CCCCCC"));
            canvas.drawRoundRect(mRect, 4 * mDensity, 4 * mDensity, mBoxPaint);
            if (i < code.length()) {
                canvas.drawText(code.substring(i, i + 1), mRect.centerX(),
                        mRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
            }
        }
    }

    public interface OnCodeFinishListener {
        /** 6 位输满时回调。 */
        void onComplete(String content);

        /** 未输满的任何改动时回调。 */
        void onValeChange();
    }
}
