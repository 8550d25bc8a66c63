/*
 * Feedback form that pre-fills the contact phone from the cached profile and requires a non-blank
 * message. It posts the phone and message to the server and reports the result in a toast. The
 * progress dialog shown on subscribe is closed in onComplete or onError.
 */
package com.tordara.ocr.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.SuggestBean;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SuggestActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_msg)
    EditText et_msg;


    private String phone;
    private long startTime;

    private CacheGet cacheGet;

    @Override
    public int loadView() {
        return R.layout.activity_suggest;
    }


    @Override
    public void init() {
        super.init();
        // Read from the same "isSingleTakePhoto" cache group that the profile refresh writes; it
        // stays empty if no profile has been cached.
        phone = cacheG.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "phone");
        tv_title.setText("意见反馈");
        // Only a non-empty cached phone is written into the field, so the hint or any typed text
        // is kept otherwise.
        if (!StringUtils.isEmpty(phone))
            et_phone.setText(phone);
    }

    @OnClick({R.id.commit_suggest, R.id.iv_back})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.commit_suggest:
                // The check uses the trimmed text, so a message of only spaces is refused, while
                // the untrimmed text is what gets sent.
                if (StringUtils.isEmpty(et_msg.getText().toString().trim())) {
                    showToast("请填写您的建议");
                    return;
                }
                suggest();
                break;
        }
    }


    /**
     * 提交意见及建议
     */
    private void suggest() {
        // The phone is sent exactly as typed and is not validated; an empty field sends an empty
        // string.
        Observable<SuggestBean> call = HttpMethods.getInstance().getPpApi().suggest(et_phone.getText().toString(), et_msg.getText().toString());
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SuggestBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Without a network the settings dialog is shown instead of progress, but
                        // the request is still made.
                        if (!NetWorkUtils.isNetworkConnected(context)) {
                            DialogUtils.showSetNetDialog(context);
                        } else {
                            showProgressDialog("加载中...");
                        }
                    }

                    @Override
                    public void onNext(SuggestBean body) {
                        // onNext leaves the progress dialog open; onComplete, which follows it,
                        // closes the dialog.
                        try {
                            if (body.getError() == 0) {
                                // On success an empty server message falls back to a fixed thanks
                                // text; otherwise the server's own message is shown.
                                if (StringUtils.isEmpty(body.getMsg()))
                                    showToast("留言成功！");
                                else
                                    showToast("" + body.getMsg());
                            } else {
                                showToast("" + body.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response is shown in a message
                            // dialog instead of ending the observer.
                            DialogUtils.ShowMsgDialog(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast("" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

}
