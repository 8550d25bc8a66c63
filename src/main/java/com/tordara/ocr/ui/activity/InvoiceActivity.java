/*
 * Shows the invoice screen, whose layout comes from loadView and whose title is set to "开发票" in
 * init; the back arrow is the only click it handles, and it closes the screen.
 */
package com.tordara.ocr.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordara.ocr.R;

public class InvoiceActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tv_title;

    @Override
    public int loadView() {
        return R.layout.activity_invoice;
    }

    @Override
    public void init() {
        super.init();
        tv_title.setText("开发票");
    }

    @OnClick({R.id.iv_back})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
