/*
 * Runs the VIP purchase screen. The user picks a monthly or yearly plan, chooses WeChat Pay or
 * Alipay in a popup, and the chosen plan and method are sent to the server to create an order. The
 * order data the server returns is passed to PayUtils, which opens the matching payment SDK.
 * Payment outcomes come back as PayEvent posts on EventBus, received between the register in init
 * and the unregister in onDestroy. Success messages close the screen, failures and cancellations
 * show a toast, and any other message reloads the user profile into the cache and shows the result
 * popup.
 */
package com.tordara.ocr.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.XPopup;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PayBean;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.PayUtils;
import com.tordara.ocr.ui.utils.StringUtils;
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

public class OpenVipActivity extends BaseActivity{

    @BindView(R.id.ll_vip_mouth)
    LinearLayout ll_vip_mouth;
    @BindView(R.id.ll_vip_year)
    RelativeLayout ll_vip_year;
    @BindView(R.id.iv_vip_mouth_sel)
    ImageView iv_vip_mouth_sel;
    @BindView(R.id.iv_vip_year_sel)
    ImageView iv_vip_year_sel;
    @BindView(R.id.sr_vip_info)
    HorizontalScrollView sr_vip_info;

    /**
     * Stays 0 until a plan row is tapped, and bt_continue refuses to go on while it is 0; onClick
     * sets it to 1 or 2.
     */
    private int payType=0; //选择的套餐，1月会员；2年会员
    /**
     * Always assigned in the same case as payType (18 with 1, 108 with 2), so the pair stays
     * consistent when passed to the popup and to the server.
     */
    private int price=0; //价格（跟payType对应）
    @Override
    public int loadView() {
        return R.layout.activity_open_vip;
    }

    @Override
    public void init(){
        super.init();
        // Without this registration payResult never receives PayEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        // Starts the horizontal info strip scrolled 100 pixels to the right.
        sr_vip_info.scrollTo(100,0);
    }

    @OnClick({R.id.ll_vip_mouth,R.id.ll_vip_year,R.id.bt_continue,R.id.iv_back,
            R.id.tv_xieyi})
    void onClick(View view){
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.ll_vip_mouth:
                // Each plan case sets both fields and swaps the two row backgrounds and the two
                // check icons, so exactly one plan looks selected after any tap.
                payType=1;
                price=18;
                ll_vip_mouth.setBackgroundResource(R.drawable.open_vip_mouth);
                ll_vip_year.setBackgroundResource(R.drawable.open_vip_mouth_no_sel);
                iv_vip_year_sel.setBackgroundResource(R.mipmap.ic_vip_type_no_sel);
                iv_vip_mouth_sel.setBackgroundResource(R.mipmap.ic_vip_type_sel);
                break;
            case R.id.ll_vip_year:
                payType=2;
                price=108;
                ll_vip_mouth.setBackgroundResource(R.drawable.open_vip_mouth_no_sel);
                ll_vip_year.setBackgroundResource(R.drawable.open_vip_mouth);
                iv_vip_year_sel.setBackgroundResource(R.mipmap.ic_vip_type_sel);
                iv_vip_mouth_sel.setBackgroundResource(R.mipmap.ic_vip_type_no_sel);
                break;
            case R.id.bt_continue:
                // Reached with 0 only when no plan row has been tapped yet on this screen.
                if (payType==0){
                    showToast("请选择要开通的会员类型");
                }else {
                    showChosePayTypePopup(payType,price);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_xieyi: //会员协议
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //选择支付方式
    private void showChosePayTypePopup(int payType,int price){
        // The popup receives the current plan and price for display; the same values are captured
        // by the listener below and sent to Pay.
        ChosePayTypePopup popup=new ChosePayTypePopup(this,payType,price);
        new XPopup.Builder(this)
                .atView(ll_vip_year)
                .dismissOnTouchOutside(false)
                .asCustom(popup)
                .show();
        popup.setmListener(new ChosePayTypePopup.OnSelectedListener() {
            @Override
            public void onSelectedPay(int type) {
                // The popup reports 2 for Alipay and 1 for WeChat. For example, yearly plus Alipay
                // calls Pay("2","alipay","108"). Any other value sends no request, but the popup
                // is still dismissed.
                if (type==2){ //支付宝
                    Pay(""+payType,"alipay",""+price);
                }else if (type==1){ //微信
                    Pay(""+payType,"wxpay",""+price);
                }
                popup.dismiss();
            }

            @Override
            public void onSelectedZFB() {
            }

            @Override
            public void onSelectedWX() {
            }
        });
    }

//购买vip购买请求
    private void  Pay(String vip_type,String pay_type,String price){
        // All three arguments go to the server as strings built from the ints, e.g. "1" and "18"
        // for the monthly plan.
        Observable<PayBean> observable=HttpMethods.getInstance().getPpApi().pay(
                vip_type,pay_type,price
        );
        // The request runs on the io scheduler and the callbacks run on the main thread, which is
        // what lets the observer show dialogs and toasts.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 判断网络，没有网络不能请求
                        if (!NetWorkUtils.isNetworkConnected(context)){
                            // When offline, the network settings dialog is shown instead of the
                            // progress dialog; the return skips only the progress call.
                            DialogUtils.showSetNetDialog(context);
                            return;
                        }
                        showProgressDialog("获取订单中...");
                    }

                    @Override
                    public void onNext(PayBean bean) {
                        try {
                           // Error 0 means an order was created. pay_type picks the SDK: "wxpay"
                           // uses the raw signed fields, and any other value takes the Alipay path
                           // with orderinfo.
                           if (bean.getError()==0){
                               PayUtils payUtils=new PayUtils();
                               if (pay_type.equals("wxpay")){
                                   // Registration with WeChat is done before each WeChat payment
                                   // starts.
                                   payUtils.regToWx(context);
                                   payUtils.startPayByWX(bean.getData().getRaw().getAppid(),
                                           bean.getData().getRaw().getNoncestr(),
                                           bean.getData().getRaw().getPackageX(),
                                           bean.getData().getRaw().getPrepayid(),
                                           bean.getData().getRaw().getTimestamp(),
                                           bean.getData().getRaw().getSign(),
                                           bean.getData().getRaw().getPartnerid());
                               }else {
                                   payUtils.initZFB(""+bean.getData().getOrderinfo(),OpenVipActivity.this);
                               }
                           }else {
                               showToast(""+bean.getMsg());
                           }
                        }catch (Exception e){
                            // A missing data or raw object in a response with error 0 throws here,
                            // and its message is shown in a dialog instead of crashing the screen.
                            DialogUtils.ShowMsgDialog(context,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onNext does not hide the progress dialog, so it is closed only here or
                        // in onComplete.
                        dismissProgress();
                        showToast(""+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }


    /**
     * Matches the event message by exact string. Only a message matching none of the listed
     * strings reaches initUserdata, so a success message closes the screen without refreshing user
     * data here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent messageEvent){
        //开通vip支付结果
        Log.e("jun->", "会员页面收到信息:  "+messageEvent.getMessage() );
        if (messageEvent.getMessage().equals("支付成功")){
            finish();
        }else if (messageEvent.getMessage().equals("zfbSuccess")){ //支付宝成功
            finish();
        }else if (messageEvent.getMessage().equals("zfbFail")){//支付宝失败
            Log.e("jun->", "支付宝支付失败: "+messageEvent.getErrInfo() );
            showToast("支付宝支付失败: "+messageEvent.getErrInfo());
        }else if (messageEvent.getMessage().equals("识别成功")){ //识别成功时不做处理
        }else if (messageEvent.getMessage().equals("用户取消订单")){ //取消支付
            // Cancellation keeps the screen open so the user can try again.
            showToast("取消订单");
        }else {
            // Fallback for every unlisted message: reload the profile so the cached VIP state and
            // the result popup reflect the server.
            initUserdata();
        }
    }

    /**
     * Loads the current user's profile from the server, stores it in the "isSingleTakePhoto"
     * cache, and either shows the VIP result popup or sends the user to log in.
     */
    private void initUserdata(){
        Log.e("okhttp", "开始请求用户信息" );
        // Reads the cached "uniqid" value; with no stored id the method returns and no request is
        // made.
        String imei=cacheG.getCacheStringG(MyApp.getAppContext(),"isSingleTakePhoto", "uniqid");
        if (StringUtils.isEmpty(imei)){
            return;
        }
        // The request carries no arguments from this screen.
        Observable<LoginBean> observable=HttpMethods.getInstance().getPpApi().getUserData();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (!NetWorkUtils.isNetworkConnected(context)){
                            DialogUtils.showSetNetDialog(context);
                            return;
                        }
                        showProgressDialog("加载中...");
                    }

                    @Override
                    public void onNext(LoginBean bean) {
                        // Unlike Pay, the progress dialog is hidden as soon as a response arrives.
                        dismissProgress();
                        try {
                            // Error 0 stores every profile field and shows the result popup with
                            // the new vip_type and phone. Error 1001 resets the login-related
                            // fields and opens login. Any other code only hides the progress
                            // dialog.
                            if (bean.getError()==0){
                                //初始化缓存用户信息
                                cachePut.putCacheInterG(context,"isSingleTakePhoto", "freeTimes",bean.getData().getFree_times());
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","userId",bean.getData().getId());
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","vip_expired_date",bean.getData().getVip_expired_date());
                                // Overwrites the stored uniqid with the server's value, which the
                                // next initUserdata call reads.
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","uniqid",bean.getData().getUniqid());
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","phone",bean.getData().getPhone());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","vip_type",bean.getData().getVip_type());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","precision",bean.getData().getPrecision());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","export_high",bean.getData().getExport_high());
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","status",bean.getData().getStatus());
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","CookieKey",bean.getData().getCookiekey());
                                // 显示开通结果弹窗
                                OpenVipResultPopup popup=new OpenVipResultPopup(context,bean.getData().getVip_type(),
                                        bean.getData().getPhone());
                                new XPopup.Builder(context)
                                        .atView(ll_vip_mouth)
                                        .dismissOnTouchOutside(false)
                                        .asCustom(popup)
                                        .show();
                            }else if (bean.getError()==1001){
                                // Error 1001 empties the cookie key and zeroes the counters and
                                // flags; vip_expired_date and uniqid are left as stored.
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","CookieKey","");
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","freeTimes",0);
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","userId","");
                                cachePut.putCacheStringG(context,"isSingleTakePhoto","phone","");
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","vip_type",0);
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","precision",0);
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","export_high",0);
                                cachePut.putCacheInterG(context,"isSingleTakePhoto","status",0);
                                //去登陆
                                Intent intent=new Intent(context,LoginActivity.class);
                                // Login opens on top of this screen, which is not finished, and
                                // the server's message is shown as a toast.
                                startActivity(intent);
                                showToast(""+bean.getMsg());
                            }
                        }catch (Exception e){
                            DialogUtils.ShowMsgDialog(context,e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(""+e.getMessage());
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
        // Pairs with the register in init.
        EventBus.getDefault().unregister(this);
    }
}
