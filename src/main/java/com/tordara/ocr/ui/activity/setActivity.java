/*
 * Settings screen that shows login state, VIP status, the free recognition count, precision and
 * export options, all read from a local cache group named "isSingleTakePhoto". Each onResume
 * reloads that cache through initdata. Popup choices, payment results and server responses either
 * write to the cache or call initdata again, so the views are always drawn from the cache. Network
 * calls (payment, user data, logout, free-count edit) run on the io scheduler and report on the
 * main thread, with a progress dialog until they end. Payment outcomes arrive as EventBus posts,
 * received between init and onDestroy.
 */
package com.tordara.ocr.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.FreeTimesBean;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PayBean;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.PayUtils;
import com.tordara.ocr.ui.utils.StringUtils;
import com.tordara.ocr.ui.view.popup.ChoseJiaoYanModePopup;
import com.tordara.ocr.ui.view.popup.ChoseJingDuPopup;
import com.tordara.ocr.ui.view.popup.ChoseOcrTimesPopup;
import com.tordara.ocr.ui.view.popup.ChosePayTypePopup;
import com.tordara.ocr.ui.view.popup.OpenVipResultPopup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置页
 */
public class setActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.iv_jingdu)
    ImageView iv_jingdu;
    @BindView(R.id.tv_jingdu)
    TextView tv_jingdu;
    @BindView(R.id.tv_invoice)
    TextView tv_invoice;
    @BindView(R.id.iv_ocr_times)
    ImageView iv_ocr_times;
    @BindView(R.id.tv_free_times)
    TextView tv_free_times;
    @BindView(R.id.tv_info)
    TextView tv_info;
    @BindView(R.id.iv_chose_jianyan)
    ImageView iv_chose_jianyan;
    @BindView(R.id.tv_export_high)
    TextView tv_export_high;
    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.tv_login)
    TextView tv_login;
    /**
     * In-memory copy of the free recognition count. initdata refreshes it only in the non-VIP
     * branch, user-data and logout responses also set it, and ChoseOcrTimes shows it.
     */
    private int freeTimes;
    /**
     * Cached vip_type. Throughout this class 0 means non-VIP and any other value means VIP: the
     * count shows 不限 and the three option rows ignore taps.
     */
    private int viptype;
    /**
     * Login cookie from the cache. An empty value makes initdata draw the logged-out state, and
     * that state also decides what the login row does when tapped.
     */
    private String CookieKey;
    /**
     * Cached precision: 2 shows 超精度, 1 shows 普通, and any other value shows 待选择.
     */
    private int precision;
    /**
     * Cached export flag: 1 shows 已启用 and any other value shows 未启用.
     */
    private int export_high;
    private String phone;
    /**
     * The membership prompt from showTips, kept so that a second call while it is still showing
     * returns without stacking another dialog.
     */
    private AlertDialog dialog;
    @BindView(R.id.tv_right_more)
    TextView tv_right_more;
    /**
     * Set by a payment success event so that the next successful initUserdata response shows the
     * VIP result popup once before it redraws.
     */
    private boolean isOpengViping=false;

    /**
     * Layout for this screen; the BindView fields above refer to ids in it.
     */
    @Override
    public int loadView() {
        return R.layout.activity_set;
    }

    @Override
    public void init() {
        super.init();
        // Registered here and released in onDestroy, so payResult receives PayEvent posts only
        // while this screen exists.
        EventBus.getDefault().register(this);
        // The free-count edit entry is hidden, so its branch in onClick runs only if the view is
        // made visible again.
        tv_right_more.setVisibility(View.GONE);
        tv_right_more.setText("修改次数");
        // getVersionName throws when the package lookup fails; the fixed fallback text keeps the
        // version row from staying empty.
        try {
            tv_version.setText("当前版本V" + getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
            tv_version.setText("当前版本V1.0.0");
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_login, R.id.rl_suggest, R.id.tv_xieyi,R.id.rl_invoice,
            R.id.rl_chose_jingdu, R.id.rl_chose_times, R.id.tv_fuwu,R.id.rl_chose_jiaoyan,
            R.id.rl_login,R.id.tv_right_more})
    void onClick(View view) {
        // One Intent is shared by every branch that opens another screen; branches that don't
        // navigate leave it unused.
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right_more://设置免费次数
                // The raw input goes straight to editFreeTimes, which rejects empty and
                // non-numeric text before any request is sent.
                new XPopup.Builder(context).asInputConfirm("修改免费次数", "请输入次数。", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        editFreeTimes(text);
                    }
                }).show();
                break;
            case R.id.rl_suggest:
                intent.setClass(context,SuggestActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_xieyi:
            // Both agreement links open the same WebViewActivity with no extras.
            case R.id.tv_fuwu:
                intent.setClass(context,WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:
            case R.id.rl_login://登录或退出登录
                // The label that initdata sets also serves as the login state: 立即登录 means there is
                // no CookieKey, so a tap opens the login screen; any other label, such as 退出登录,
                // logs out.
                if(tv_login.getText().toString().equals("立即登录")){
                    intent.setClass(context,LoginActivity.class);
                    startActivity(intent);
                }else{
                    logout();
                }
                break;
            case R.id.rl_invoice:
                intent.setClass(context,InvoiceActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_chose_jiaoyan:
                // The three option rows open their popups only when viptype is 0. For VIP users a
                // tap does nothing, which matches the arrows that initdata hides.
                if(viptype==0){
                    ChoseJiaoYanMode();
                }
                break;
            case R.id.rl_chose_jingdu:
                if(viptype==0){
                    ChoseJingDu();
                }
                break;
            case R.id.rl_chose_times:
                if(viptype==0){
                    ChoseOcrTimes();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Redraws on every return to this screen, so cache changes made while another screen was
        // on top show up here.
        super.onResume();
        initdata();
    }

    private void initdata() {
        // All three values come from the same cache group that the network callbacks below write
        // to.
        CookieKey = cacheG.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "CookieKey");
        viptype = cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_type");
        phone= cacheG.getCacheStringG(MyApp.getAppContext(),"isSingleTakePhoto","phone");
        Log.e("dbg->", "viptype:  " + viptype + " phone: "+phone);
        // The logged-out styling comes first, and the VIP block below then overwrites the views
        // they share. For example, a logged-out user whose cached vip_type is 1 still ends up with
        // a red login label and 不限.
        if (StringUtils.isEmpty(CookieKey)) {
            tv_login.setText("立即登录");
            tv_info.setVisibility(View.VISIBLE);
            tv_login.setTextColor(getResources().getColor(R.color.green));
            tv_invoice.setTextColor(getResources().getColor(R.color.invoicegray));
            iv_more.setBackgroundResource(R.mipmap.ic_more_noable);
            tv_info.setText("VIP会员请登录后恢复特权");
            tv_free_times.setTextColor(getResources().getColor(R.color.red));
            tv_jingdu.setTextColor(getResources().getColor(R.color.red));
            tv_export_high.setTextColor(getResources().getColor(R.color.red));
        } else {
            // Logged in: only the label and the info text change; tv_info keeps whatever
            // visibility it already had.
            tv_login.setText("退出登录");
            tv_info.setText("已登录："+ phone);
        }
        // VIP: the count shows 不限, the three option arrows are hidden and the option texts turn
        // green, so the rows look fixed.
        if (viptype != 0) {//已开通VIP，支持开发票
            tv_invoice.setTextColor(getResources().getColor(R.color.setFontColor));
            iv_more.setBackgroundResource(R.mipmap.ic_more_enable);
            tv_login.setTextColor(getResources().getColor(R.color.red));
            tv_free_times.setText("不限");
            iv_ocr_times.setVisibility(View.INVISIBLE);
            iv_chose_jianyan.setVisibility(View.INVISIBLE);
            iv_jingdu.setVisibility(View.INVISIBLE);
            tv_jingdu.setTextColor(getResources().getColor(R.color.green));
            tv_export_high.setTextColor(getResources().getColor(R.color.green));
            tv_free_times.setTextColor(getResources().getColor(R.color.green));
        } else {
            tv_invoice.setTextColor(getResources().getColor(R.color.invoicegray));
            iv_more.setBackgroundResource(R.mipmap.ic_more_noable);
            tv_login.setTextColor(getResources().getColor(R.color.green));
            iv_ocr_times.setVisibility(View.VISIBLE);
            iv_chose_jianyan.setVisibility(View.VISIBLE);
            iv_jingdu.setVisibility(View.VISIBLE);
            tv_free_times.setTextColor(getResources().getColor(R.color.red));
            tv_jingdu.setTextColor(getResources().getColor(R.color.red));
            tv_export_high.setTextColor(getResources().getColor(R.color.red));
            // freeTimes is reloaded only on this non-VIP path; on the VIP path the field keeps its
            // previous value.
            freeTimes = cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "freeTimes");
            tv_free_times.setText("" + freeTimes);
        }
        // Only 1 and 2 have labels; any other cached value, such as 0, falls through to 待选择.
        precision=cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "precision");
        if(precision==2){
            tv_jingdu.setText("超精度");
        }else if(precision==1){
            tv_jingdu.setText("普通");
        }else{
            tv_jingdu.setText("待选择");
        }
        // Only the value 1 counts as enabled.
        export_high=cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "export_high");
        if(export_high==1){
            tv_export_high.setText("已启用");
        }else{
            tv_export_high.setText("未启用");
        }

    }

    /**
     * 选择精度
     */
    private void ChoseJingDu() {
        Log.e("dbg->", "当前精度为：" + precision);
        // The popup gets the current precision so it can mark the present choice. The listener is
        // attached straight after show, in the same main-thread pass, so it is in place before any
        // tap can be handled.
        ChoseJingDuPopup choseJingDuPopup = new ChoseJingDuPopup(context,precision);
        new XPopup.Builder(context)
                .atView(tv_jingdu)
                .dismissOnTouchOutside(false)
                .asCustom(choseJingDuPopup)
                .show();

        choseJingDuPopup
                .setmListener(
                        new ChoseJingDuPopup.OnSelectedListener() {
                            @Override
                            public void onSelectedHeight() {
                                // High precision depends on membership at the moment of selection.
                                // When viptype is 0 the membership prompt appears and precision is
                                // left unchanged; otherwise 2 is cached and initdata redraws the
                                // label.
                                if(viptype==0){
                                    showTips("开通会员即可感受极其便捷的校对体验");
                                }else{
                                    //超精度
                                    precision=2;
                                    // The value is written to the cache before initdata runs,
                                    // because initdata reads precision back from the cache and not
                                    // from the field.
                                    cachePut.putCacheInterG(context,"isSingleTakePhoto", "precision",precision);
                                    initdata();
                                }
                            }

                            @Override
                            public void onSelectedLow() {
                                //普通
                                precision=1;
                                // Normal precision needs no membership: 1 is cached and the label
                                // becomes 普通.
                                cachePut.putCacheInterG(context,"isSingleTakePhoto", "precision",precision);
                                initdata();
                            }
                        });
    }

    private void showTips(String strMsg) {
        // Stops duplicate prompts when the user triggers the tip again while it is already on
        // screen.
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        // The dialog can't be cancelled, so only its two buttons close it. AlertDialog closes
        // itself after either button's listener runs, which is why the cancel listener can be
        // empty.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage(strMsg)
                .setCancelable(false) // Prevent user exiting   alert window without choosing
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the prompt first, so it is gone when the membership screen opens.
                        dialog.dismiss();
                        openVipView(tv_version);
                    }
                });
                dialog = alertDialog.create();
        dialog.show();

    }
    /**
     * 设置免费次数
     */
    private void ChoseOcrTimes() {
        // Redraws the count from the field before the popup opens; the popup gets the same number
        // as text.
        tv_free_times.setText(""+freeTimes);
        ChoseOcrTimesPopup choseOcrTimesPopup = new ChoseOcrTimesPopup(context,""+freeTimes);
        // Anchored at tv_jingdu, like the other two option popups.
        new XPopup.Builder(context)
                .atView(tv_jingdu)
                .dismissOnTouchOutside(false)
                .asCustom(choseOcrTimesPopup)
                .show();

        choseOcrTimesPopup
                .setmListener(
                        new ChoseOcrTimesPopup.OnSelectedListener() {
                            @Override
                            public void onSelectedHeight() {
                                // The high choice only redraws from the cache, and the low choice
                                // leads to the membership screen.
                                initdata();
                            }

                            @Override
                            public void onSelectedLow() {
                                openVipView(tv_version);
                            }
                        });
    }

    /**
     * 选择校正模式
     */
    private void ChoseJiaoYanMode() {
        ChoseJiaoYanModePopup choseJiaoYanModePopup = new ChoseJiaoYanModePopup(context);
        new XPopup.Builder(context)
                .atView(tv_jingdu)
                .dismissOnTouchOutside(false)
                .asCustom(choseJiaoYanModePopup)
                .show();

        choseJiaoYanModePopup
                .setmListener(
                        new ChoseJiaoYanModePopup.OnSelectedListener() {
                            @Override
                            public void onSelectedHeight() {
                                // This mapping is the reverse of ChoseOcrTimes: here the high
                                // choice opens the membership screen and the low one only redraws.
                                openVipView(tv_version);
                            }

                            @Override
                            public void onSelectedLow() {
                                initdata();
                            }
                        });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    private void openVipView(View view) {
        // Opens the membership purchase screen. The tips dialog, the times popup and the mode
        // popup all lead here.
        Intent intent = new Intent(context, OpenVipActivity.class);
        startActivity(intent);
    }

    /**
     * 选择支付方式
     *
     * @param payType 订单类型
     */
    private void showChosePayTypePopup(int payType, int price) {
        ChosePayTypePopup mPopup = new ChosePayTypePopup(this, 1, price);
        new XPopup.Builder(this)
                .atView(tv_version)
                .dismissOnTouchOutside(false)
                .asCustom(mPopup)
                .show();

        mPopup.setmListener(
                        new ChosePayTypePopup.OnSelectedListener() {
                            @Override
                            public void onSelectedZFB() {
                                //选择支付宝
                            }

                            @Override
                            public void onSelectedWX() {
                                //选择微信
                            }

                            @Override
                            public void onSelectedPay(int type) {
                                // Type 2 maps to alipay and type 1 to wxpay, and payType and price
                                // are sent as strings: payType 3 and price 30 become "3" and "30".
                                // Any other type sends no order, but the popup still closes.
                                if (type == 2) {
                                    //选择支付宝
                                    Pay(payType + "", "alipay", price + "");
                                } else if (type == 1) {
                                    //选择微信
                                    Pay(payType + "", "wxpay", price + "");
                                }
                                mPopup.dismiss();
                            }
                        });
    }

    /**
     * @param vip_type 订单类型
     * @param pay_type 支付方式 wxpay(表示微信)，alipay(表示支付宝)
     * @param price    价格
     */
    private void Pay(String vip_type, String pay_type, String price) {
        // The request starts when it is subscribed. The call itself runs on the io scheduler, and
        // each callback below runs on the main thread so it can work with views and dialogs.
        Observable<PayBean> observable = HttpMethods.getInstance().getPpApi().pay(vip_type, pay_type, price);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // When offline, the network-settings dialog is shown in place of the
                        // progress dialog.
                        if (!NetWorkUtils.isNetworkConnected(context)) {//先判断网络是否连接
                            DialogUtils.showSetNetDialog(context);//网络设置
                            return;
                        }
                        showProgressDialog("获取订单中...");
                    }

                    @Override
                    public void onNext(PayBean bean) {
                        try {
                            // Only error 0 starts a payment. WeChat needs the seven signing fields
                            // from raw, and Alipay needs the order info string and this activity.
                            // Other error codes show nothing here.
                            if (bean.getError() == 0) {
                                PayUtils payUtils = new PayUtils();
                                if (pay_type.equals("wxpay")) {
                                    payUtils.regToWx(context);
                                    payUtils.startPayByWX(bean.getData().getRaw().getAppid(), bean.getData().getRaw().getNoncestr(),
                                            bean.getData().getRaw().getPackageX(), bean.getData().getRaw().getPrepayid(),
                                            bean.getData().getRaw().getTimestamp(), bean.getData().getRaw().getSign(), bean.getData().getRaw().getPartnerid());
                                } else {//支付宝
                                    payUtils.initZFB(bean.getData().getOrderinfo() + "", setActivity.this);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading the nested response fields or starting
                            // payment is shown in a message dialog, so the failure is visible to
                            // the user.
                            DialogUtils.ShowMsgDialog(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Concatenating with an empty string turns a null message into the text
                        // null, so showToast never receives null.
                        dismissProgress();
                        showToast(e.getMessage() + "");
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

    //接受支付消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent messageEvent) {
        Log.e("dbg->","开始请求用户信息"+messageEvent.getMessage());
        // Two success messages, 支付成功 and zfbSuccess, set isOpengViping before refreshing, so
        // initUserdata shows the result popup. zfbFail only shows the error text, and any other
        // message refreshes user data without the popup.
        if (messageEvent.getMessage().equals("支付成功")) {
            isOpengViping=true;
            initUserdata();
        } else if(messageEvent.getMessage().equals("zfbSuccess")){
            isOpengViping=true;
            initUserdata();
        }else if(messageEvent.getMessage().equals("zfbFail")){
            Log.e("dbg->","支付宝支付失败: "+messageEvent.getErrInfo());
            showToast("支付宝支付失败: "+messageEvent.getErrInfo());
        }  else {
            initUserdata();
        }
    }

    /**
     * 请求用户信息
     */
    private void initUserdata() {
        // Fetches the current account from the server and copies each of its fields into the cache
        // group that initdata reads.
        Observable<LoginBean> observable = HttpMethods.getInstance().getPpApi().getUserData();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (!NetWorkUtils.isNetworkConnected(context)) {//先判断网络是否连接
                            DialogUtils.showSetNetDialog(context);//网络设置
                            return;
                        }
                        showProgressDialog("加载中...");
                    }

                    @Override
                    public void onNext(LoginBean bean) {
                        try {
                            if (bean.getError() == 0) {
                                // freeTimes is updated in memory as well as in the cache; the
                                // other fields of this class pick up new values only on the next
                                // initdata.
                                freeTimes = bean.getData().getFree_times();
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", bean.getData().getFree_times());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "userId", bean.getData().getId());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "vip_expired_date", bean.getData().getVip_expired_date());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "uniqid", bean.getData().getUniqid());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "phone", bean.getData().getPhone());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","vip_type", bean.getData().getVip_type());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","precision", bean.getData().getPrecision());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","export_high", bean.getData().getExport_high());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","status", bean.getData().getStatus());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "CookieKey",bean.getData().getCookiekey());
                                // The flag is cleared before the nested call, so the chain has two
                                // steps. The first response shows OpenVipResultPopup and requests
                                // the data again; the second finds the flag false and redraws
                                // through initdata.
                                if(isOpengViping){
                                    isOpengViping=false;

                                    OpenVipResultPopup openVipResultPopup = new OpenVipResultPopup(context,bean.getData().getVip_type(),bean.getData().getPhone());
                                    new XPopup.Builder(context)
                                            .atView(tv_version)
                                            .dismissOnTouchOutside(false)
                                            .asCustom(openVipResultPopup)
                                            .show();

                                    initUserdata();
                                }else{
                                    initdata();
                                }
                            }
                        } catch (Exception e) {
                            DialogUtils.ShowMsgDialog(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.getMessage() + "");
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Logout returns account data in the same shape as initUserdata and caches it the same
        // way. initdata then uses the returned CookieKey to decide whether the screen switches to
        // the logged-out state.
        Observable<LoginBean> observable = HttpMethods.getInstance().getPpApi().logout();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (!NetWorkUtils.isNetworkConnected(context)) {//先判断网络是否连接
                            DialogUtils.showSetNetDialog(context);//网络设置
                            return;
                        }
                        showProgressDialog("加载中...");
                    }

                    @Override
                    public void onNext(LoginBean bean) {
                        try {
                            // A non-zero error leaves the cache and the screen as they were; only
                            // the progress dialog closes.
                            if (bean.getError() == 0) {
                                freeTimes = bean.getData().getFree_times();
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", bean.getData().getFree_times());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "userId", bean.getData().getId());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "vip_expired_date", bean.getData().getVip_expired_date());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "uniqid", bean.getData().getUniqid());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "phone", bean.getData().getPhone());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","vip_type", bean.getData().getVip_type());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","precision", bean.getData().getPrecision());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","export_high", bean.getData().getExport_high());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","status", bean.getData().getStatus());
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "CookieKey",bean.getData().getCookiekey());
                                initdata();
                            }
                        } catch (Exception e) {
                            DialogUtils.ShowMsgDialog(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.getMessage() + "");
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

    /**
     * 修改次数
     */
    private void editFreeTimes(String times) {
        // Both checks run before any request. Empty text and text that StringUtils.isNumber
        // rejects each stop with a toast; accepted text is sent unchanged as a string.
        if(StringUtils.isEmpty(times)){
            showToast("请输入修改次数");
            return;
        }
        if(!StringUtils.isNumber(times)){
            showToast("请输入数字");
            return;
        }
        // Same io-then-main-thread pattern as the other requests, with a progress dialog until
        // onError or onComplete.
        Observable<FreeTimesBean> observable = HttpMethods.getInstance().getPpApi().editFreeTimes(times);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FreeTimesBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (!NetWorkUtils.isNetworkConnected(setActivity.this)) {//先判断网络是否连接
                            DialogUtils.showSetNetDialog(setActivity.this);//网络设置
                            return;
                        }
                        showProgressDialog("修改中...");
                    }

                    @Override
                    public void onNext(FreeTimesBean bean) {
                        try {
                            // Both result codes show the server message. The count on screen is
                            // not updated here and stays as it is until the next redraw.
                            if (bean.getError() == 0) {
                                showToast(""+bean.getMsg());
                            }else{
                                showToast(""+bean.getMsg());
                            }
                        } catch (Exception e) {
                            DialogUtils.ShowMsgDialog(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.getMessage() + "");
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in init, so the destroyed activity no longer receives
        // payment events.
        EventBus.getDefault().unregister(this);
    }
}
