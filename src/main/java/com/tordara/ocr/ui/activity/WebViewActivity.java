/*
 * Shows one web page in a WebView under a title bar whose back icon closes the screen.
 */
package com.tordara.ocr.ui.activity;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordara.ocr.R;

/**
 * 网页页面：默认显示随应用提供的用户协议；调用方可用 "url" / "title" 传入别的页面和标题。
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.web_view)
    WebView webView;

    @Override
    public int loadView() {
        return R.layout.activity_web_view;
    }

    @Override
    public void init() {
        super.init();
        // Missing extras come back null. TextUtils.isEmpty treats null and empty alike, so either
        // one falls back to the default title and page.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        tv_title.setText(TextUtils.isEmpty(title) ? "用户协议" : title);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TextUtils.isEmpty(url) ? "file:///android_asset/agreement.html" : url);
    }

    @OnClick(R.id.iv_back)
    void onClick() {
        finish();
    }
}
