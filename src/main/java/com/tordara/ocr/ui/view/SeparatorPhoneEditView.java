/*
 * Rebuilds the text after every edit from its digits alone, capped at 11, and writes it back only
 * when it differs. It then puts the cursor back after the same count of digits. getPhoneCode drops
 * the spaces again.
 */
package com.tordara.ocr.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框：输入时按 3-4-4 用空格分组显示，最多 11 位数字。
 */
public class SeparatorPhoneEditView extends EditText {

    public SeparatorPhoneEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String digits = text.replaceAll("\\D", "");
                if (digits.length() > 11) {
                    digits = digits.substring(0, 11);
                }
                StringBuilder sb = new StringBuilder(digits);
                // Inserting at 7 before 3 keeps the first index valid: 12345678901 becomes 1234567
                // 8901, then 123 4567 8901.
                if (sb.length() > 7) {
                    sb.insert(7, ' ');
                }
                if (sb.length() > 3) {
                    sb.insert(3, ' ');
                }
                String formatted = sb.toString();
                if (formatted.equals(text)) {
                    return;
                }
                // Keeps the cursor after the same number of digits as before.
                int cursor = Math.max(0, Math.min(getSelectionEnd(), text.length()));
                int digitsBefore = text.substring(0, cursor).replaceAll("\\D", "").length();
                int pos = 0;
                // Example: typing 5 at the end of 123 4567 leaves 123 45675 with the cursor at 9.
                // digitsBefore is 8, and the walk over 123 4567 5 stops at 10, just after the new
                // 5.
                for (int n = 0; pos < formatted.length() && n < digitsBefore; pos++) {
                    if (formatted.charAt(pos) != ' ') {
                        n++;
                    }
                }
                // replace re-enters this watcher once; the text is then already formatted.
                s.replace(0, s.length(), formatted);
                setSelection(pos);
            }
        });
    }

    /** 去掉空格后的手机号数字。 */
    public String getPhoneCode() {
        return getText().toString().replaceAll("\\D", "");
    }
}
