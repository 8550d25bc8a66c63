/*
 * Runs a two-step phone login: the user types a phone number, asks the server for a verification
 * code, then enters the code to log in. Clicking the arrow checks the number, starts a 60-second
 * resend countdown and requests the code. When the server accepts, the phone field is swapped for
 * the code view and login button. The login button first checks the phone with the server, and may
 * ask for confirmation, before calling login. A successful login writes the returned account
 * fields into the "isSingleTakePhoto" cache group and closes the screen.
 */
package com.tordara.ocr.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.CheckPhoneBean;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.StateBean;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.StringUtils;
import com.tordara.ocr.ui.view.SeparatorPhoneEditView;
import com.tordara.ocr.ui.view.VerificationCodeView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity{
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_info)
    TextView tv_info;
    @BindView(R.id.verificationcodeview)
    VerificationCodeView verificationcodeview;
    @BindView(R.id.iv_login)
    ImageView iv_login;
    @BindView(R.id.ll_regetCode)
    LinearLayout ll_regetCode;
    @BindView(R.id.tv_regetcode)
    TextView tv_regetcode;
    @BindView(R.id.et_phone)
    SeparatorPhoneEditView et_phone;
    @BindView(R.id.rl_info)
    RelativeLayout rl_info;
    @BindView(R.id.tv_login_info)
    TextView tv_login_info;
    @BindView(R.id.bt_login)
    Button bt_login;
    /**
     * Last full code reported by the code view's onComplete; stays null until then, and both
     * checkPhone and loginToApp refuse to proceed while it is empty.
     */
    private String vertifyCode;
    /**
     * Resend countdown shared by both code-request buttons; created in init and cancelled in
     * onDestroy.
     */
    private TimeCount time;

    @Override
    public int loadView() {
        return R.layout.activity_login;
    }
    @Override
    public void init() {
        super.init();
        tv_title.setText("登录");
        // The login button is enabled only while the code view reports a complete code; any edit
        // disables it again.
        verificationcodeview.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                bt_login.setEnabled(true);
                vertifyCode = content;
            }

            @Override
            public void onValeChange() {
                bt_login.setEnabled(false);
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so the arrow icon tracks validity live; a valid number also
                // hides any earlier error row, while an invalid one leaves it showing.
                if (isPhoneNumber(et_phone.getPhoneCode())){
                    iv_login.setImageResource(R.mipmap.ic_login);
                    rl_info.setVisibility(View.GONE);
                }else {
                    iv_login.setImageResource(R.mipmap.ic_login_no);
                }
            }
        });
        // 60 000 ms total with a 1 000 ms tick, so the resend label counts down roughly once per
        // second for a minute.
        time = new TimeCount(60 * 1000, 1000);
    }
    @OnClick({R.id.bt_login,R.id.iv_back,R.id.iv_login,R.id.tv_regetcode})
    void onClick(View view){
        switch (view.getId()){
            case R.id.bt_login:
                // Login goes through the phone check first; loginToApp is reached only from
                // checkPhone or the confirmation dialog.
                checkPhone();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_login:
                if (!isPhoneNumber(et_phone.getPhoneCode())){
                    iv_login.setImageResource(R.mipmap.ic_login_no);
                    showErrorInfo("您输入的手机号有误");
                    return;
                }
                // The countdown starts before the request is sent, so the resend link is locked
                // even if the request then fails.
                time.start();
                getVertifyCode();
                break;
            case R.id.tv_regetcode:
                // Same check as the arrow button, but it also colours the number red; the valid
                // path below restores the normal colour.
                if (!isPhoneNumber(et_phone.getPhoneCode())){
                    iv_login.setImageResource(R.mipmap.ic_login_no);
                    showErrorInfo("您输入的手机号有误");
                    et_phone.setTextColor(getResources().getColor(R.color.red));
                    return;
                }
                et_phone.setTextColor(getResources().getColor(R.color.text_9));
                time.start();
                getVertifyCode();
                break;
        }
    }
    /**
     * 登录接口
     */
    private void loginToApp() {
        String phone = et_phone.getPhoneCode();
        // Guards a direct call from the dialog; vertifyCode is only set once the code view reports
        // a finished code.
        if(StringUtils.isEmpty(vertifyCode)){
            showToast("请输入验证码");
            return;
        }
        final Observable<LoginBean> observable = HttpMethods.getInstance().getPpApi().login(phone,vertifyCode);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The missing-network dialog does not dispose the subscription, so the request
                // still goes ahead and its error reaches onError.
                if (!NetWorkUtils.isNetworkConnected(LoginActivity.this)){
                    DialogUtils.showSetNetDialog(LoginActivity.this);
                }else {
                    showProgressDialog("请稍候...");
                }
            }
            @Override
            public void onNext(LoginBean bean) {
                try {
                    // Error code 0 means success; any other code shows the server message in the
                    // error row and keeps the screen open.
                    if (bean.getError() == 0){
                        dismissErrorInfo();
                        // Each account field is stored under the same "isSingleTakePhoto" group,
                        // with integer and string fields written by separate cache methods.
                        cachePut.putCacheInterG(context,"isSingleTakePhoto","freeTimes", bean.getData().getFree_times());
                        cachePut.putCacheStringG(context,"isSingleTakePhoto","userId", bean.getData().getId());
                        cachePut.putCacheStringG(context,"isSingleTakePhoto","vip_expired_date", bean.getData().getVip_expired_date());
                        cachePut.putCacheStringG(context,"isSingleTakePhoto","uniqid", bean.getData().getUniqid());
                        cachePut.putCacheStringG(context,"isSingleTakePhoto","phone", bean.getData().getPhone());
                        cachePut.putCacheInterG(context,"isSingleTakePhoto","vip_type",bean.getData().getVip_type());
                        cachePut.putCacheInterG(context,"isSingleTakePhoto","precision",bean.getData().getPrecision());
                        cachePut.putCacheInterG(context,"isSingleTakePhoto","export_high",bean.getData().getExport_high());
                        cachePut.putCacheInterG(context,"isSingleTakePhoto","status",bean.getData().getStatus());
                        cachePut.putCacheStringG(context,"isSingleTakePhoto","CookieKey",bean.getData().getCookiekey());
                        // The screen closes before the toast is shown; the toast still appears
                        // after the activity finishes.
                        finish();
                        showToast(""+ bean.getData());
                    }else {
                        showErrorInfo(""+ bean.getMsg());
                    }
                }catch (Exception e){
                    // Exceptions thrown while reading the response, such as a missing data object,
                    // are shown in a message dialog instead of escaping to RxJava.
                    DialogUtils.ShowMsgDialog(context,e.getMessage());
                }
            }
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showToast(""+ e.getMessage());
            }
            @Override
            public void onComplete() {
                dismissProgress();
            }
        });
    }
    /**
     * 校验手机号，通过后登录
     */
    private void checkPhone() {
        String phone = et_phone.getPhoneCode();
        if(StringUtils.isEmpty(vertifyCode)){
            showToast("请输入验证码");
            return;
        }
        // Only the phone is sent here; the code is checked later by the login request itself.
        final Observable<CheckPhoneBean> observable = HttpMethods.getInstance().getPpApi().checkphone(phone);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CheckPhoneBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (!NetWorkUtils.isNetworkConnected(LoginActivity.this)){
                    DialogUtils.showSetNetDialog(LoginActivity.this);
                }else {
                    showProgressDialog("请稍候...");
                }
            }
            @Override
            public void onNext(CheckPhoneBean bean) {
                try {
                    // Code 1002 asks the user to confirm through showTips, whose OK button then
                    // logs in; every other code logs in at once.
                    if (bean.getError() == 1002){
                        showTips(""+ bean.getMsg());
                    }else {
                        // loginToApp shows its own progress dialog while this observer's
                        // onComplete closes the first one.
                        loginToApp();
                    }
                }catch (Exception e){
                    DialogUtils.ShowMsgDialog(context,e.getMessage());
                }
            }
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showToast(""+ e.getMessage());
            }
            @Override
            public void onComplete() {
                dismissProgress();
            }
        });
    }
    /**
     * 请求验证码
     */
    private void getVertifyCode() {
        String phone = et_phone.getPhoneCode();
        if(StringUtils.isEmpty(phone)){
            showToast("请输入手机号");
            return;
        }
        final Observable<StateBean> observable = HttpMethods.getInstance().getPpApi().getPhoneCode(phone);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StateBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (!NetWorkUtils.isNetworkConnected(LoginActivity.this)){
                    DialogUtils.showSetNetDialog(LoginActivity.this);
                }else {
                    showProgressDialog("获取验证码中...");
                }

            }
            @Override
            public void onNext(StateBean bean) {
                try {
                    // On success the phone entry and arrow are hidden and the code view and login
                    // button are shown, moving the screen to its second step.
                    if (bean.getError() == 0){
                        dismissErrorInfo();
                        et_phone.setVisibility(View.GONE);
                        verificationcodeview.setVisibility(View.VISIBLE);
                        bt_login.setVisibility(View.VISIBLE);
                        iv_login.setVisibility(View.GONE);
                        tv_title.setText("验证手机号");
                        tv_info.setText("请输入验证码");
                        showToast(""+ bean.getData());
                    }else {
                        showErrorInfo(""+ bean.getMsg());
                    }
                }catch (Exception e){
                    DialogUtils.ShowMsgDialog(context,e.getMessage());
                }
            }
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                // The resend row is revealed on error and again on completion, so it appears after
                // the first request whatever its result.
                ll_regetCode.setVisibility(View.VISIBLE);
                showToast(""+ e.getMessage());
            }
            @Override
            public void onComplete() {
                ll_regetCode.setVisibility(View.VISIBLE);
                dismissProgress();
            }
        });
    }
    /**
     * Shows the inline error row with the given text; dismissErrorInfo hides it and clears the
     * text.
     */
    private void showErrorInfo(String info){
        rl_info.setVisibility(View.VISIBLE);
        tv_login_info.setText(info);

    }
    private void dismissErrorInfo(){
        rl_info.setVisibility(View.GONE);
        tv_login_info.setText("");
    }
    /**
     * Returns true only for exactly 11 ASCII digits that also match one of the listed prefixes;
     * null, empty or any other length gives false.
     */
    public static boolean isPhoneNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        if (s.length() == 11){
            // Rejects any non-digit before the regex runs; for example "138-1234567" is 11
            // characters long but fails at the dash.
            for (int i = 0; i < 11; i++) {
                if (!PhoneNumberUtils.isISODigit(s.charAt(i))) {
                    return false;
                }
            }
            // Each branch fixes the first 3 digits (134 also looks at the fourth, which must not be
            // 9), and \d{8} must then reach the end of the string.
            Pattern p = Pattern
                    .compile("^((13[^4,\\D])" +
                            "|(134(?=[^9,\\D]))" +
                            "|(14[5,7])" +
                            "|(15[^4,\\D])" +
                            "|(17[3,6-8])" +
                            "|(18[0-9]))\\d{8}$");
            // matches() must cover the whole string: "13812345678" matches through 13[^4] and
            // eight more digits, while "13491234567" fails because the look-ahead refuses 9 after
            // 134.
            Matcher m = p.matcher(s);
            return m.matches();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not update tv_regetcode after the activity is
        // gone.
        time.cancel();
    }

    /**
     * Inner class, so each tick can reach the activity's views directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The link stays unclickable on every tick, which blocks a second request while the
            // countdown runs.
            tv_regetcode.setTextColor(Color.parseColor("#B6B6D8"));
            tv_regetcode.setClickable(false);
            // Integer division drops the fraction; 59 400 ms left shows 59.
            tv_regetcode.setText("重新发送(" + millisUntilFinished / 1000 + ") 秒");
        }
        @Override
        public void onFinish() {
            // Runs once the minute is up and restores the clickable link with its normal green
            // colour.
            tv_regetcode.setText("重新发送");
            tv_regetcode.setClickable(true);
            tv_regetcode.setTextColor(Color.parseColor("#4EB84A"));
        }
    }
    /**
     * Kept in a field so a second tip is not stacked over one that is still showing.
     */
    private AlertDialog dialog;//弹出框
    private void showTips(String strMsg) {
        // If a tip is already visible, the new message is dropped rather than replacing it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提醒").setMessage(strMsg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming continues straight to login with the code already entered;
                        // cancelling only closes the dialog and leaves the user on the code step.
                        loginToApp();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialogInterface, int i) {
                        // Closes the dialog through the activity field, since the callback
                        // parameter is named dialogInterface.
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }
}
