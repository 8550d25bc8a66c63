/*
 * Loads the bundled agreement page from the app's assets into a WebView when the popup is created,
 * then wires the two buttons. Only the agree path writes to storage, through CachePut. The refuse
 * path leaves storage untouched and hands control back through the listener set by setmListener,
 * so that setter must be called before refuse can be pressed.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import com.lxj.xpopup.core.CenterPopupView;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.utils.CachePut;

/**
 * 首次启动的用户协议弹窗。同意：记下 IsFirstStart=false 并关闭；不同意：关闭并通知调用方。
 */
public class WebViewPopup extends CenterPopupView {
    private Context context;
    private OnSelectedRefuse mListener;

    public WebViewPopup(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_web_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        WebView webView = findViewById(R.id.wv_agreement);
        webView.loadUrl("file:///android_asset/agreement.html");
        findViewById(R.id.tv_agree).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written under the same isSingleTakePhoto cache name and IsFirstStart key that
                // AlbumImportTest's camera helper sets to false to skip this step.
                new CachePut().putCacheBooleanG(context, "isSingleTakePhoto", "IsFirstStart", false);
                dismiss();
            }
        });
        findViewById(R.id.tv_refuse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onRefuse();
            }
        });
    }

    public void setmListener(OnSelectedRefuse mListener) {
        this.mListener = mListener;
    }

    public interface OnSelectedRefuse {
        void onRefuse();
    }
}
