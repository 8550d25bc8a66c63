/*
 * Starts payments through two SDKs. regToWx must run first: it creates the IWXAPI instance that
 * startPayByWX uses, registers the app id, and adds a broadcast receiver that registers it again
 * whenever the refresh broadcast arrives. startPayByWX fills a PayReq on a new thread and sends
 * it, and no result is handled here. initZFB runs the blocking Alipay payV2 call on a background
 * thread, then posts a PayEvent on the default EventBus: "zfbSuccess" for status 9000, or
 * "zfbFail" carrying the result text for any other status.
 */
package com.tordara.ocr.ui.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.data.bean.event.PayResult;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayUtils {
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    /**
     * 注册微信
     */
    public void regToWx(Context context){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        // 将该app注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // 收到微信的刷新广播时重新注册
        context.registerReceiver(new BroadcastReceiver() {

            // Runs on the main thread of the context's process each time the refresh broadcast is
            // received.
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("WX_APP_ID_PLACEHOLDER");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 调用微信SDK请求去微信支付
     *
     */
    public void startPayByWX(final String appid, final String noncestr,
                             final String packageX, final String prepayid, final int timestamp,
                             final String sign, final String partnerId) {
        // The request is built and sent on a new thread so that the caller's thread is not held
        // up.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    PayReq req = new PayReq();
                    Log.e("jun->", "appid: " + appid + "   :  " + req.appId);
                    req.appId = appid;
                    req.nonceStr =  noncestr;
                    req.packageValue = packageX;
                    req.prepayId = prepayid;
                    req.partnerId = partnerId;// 商家id
                    // PayReq holds the timestamp as a String, so the int is converted here, e.g.
                    // 1700 becomes "1700".
                    req.timeStamp = timestamp + "";//timestamp转为字符串 时间戳
                    req.sign = sign;
                    api.sendReq(req);// 发起微信支付请求
                } catch (Exception e) {
                    Log.e("jun->", e.getMessage());
                }
            }
        }.start();
    }


    public void initZFB(final String info,final Activity context){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                // payV2 blocks until the payment flow ends, which is why it runs on the thread
                // started below.
                Map<String, String> result = alipay.payV2(info, true);
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    PayEvent messageEvent = new PayEvent("zfbSuccess");
                    // Posted from the background thread; subscribers that need the UI must ask
                    // EventBus for main-thread delivery.
                    EventBus.getDefault().post(messageEvent);
                } else {
                    PayEvent messageEvent = new PayEvent("zfbFail");
                    messageEvent.setErrInfo(resultInfo);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
