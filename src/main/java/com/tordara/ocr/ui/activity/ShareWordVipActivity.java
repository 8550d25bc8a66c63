/*
 * Shows each scanned page (an image path paired with its OCR word results, both passed in the
 * intent) in a vertical list, and shares the exported file at filePath to WeChat, QQ or any other
 * app. Sharing is limited to members: the cached vip_type is read on every tap, and a value of 0
 * opens a prompt that leads to OpenVipActivity. The screen is registered with EventBus from init
 * until onDestroy. A PayEvent triggers initUserdata, which fetches the user profile and rewrites
 * the cached fields, including vip_type, so the next share tap sees the new status. When the
 * payment flag is set, it also shows the membership result popup once.
 */
package com.tordara.ocr.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.adapter.ShareWordVipListAdapter;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.ShareWordVipBean;
import com.tordara.ocr.data.bean.event.MessageEvent;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.ShareUtils;
import com.tordara.ocr.ui.utils.StringUtils;
import com.tordara.ocr.ui.view.popup.CommentPopup;
import com.tordara.ocr.ui.view.popup.OpenVipResultPopup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareWordVipActivity extends BaseActivity {
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.ll_share_wechat)
    LinearLayout ll_share_wechat;
    @BindView(R.id.ll_share_qq)
    LinearLayout ll_share_qq;
    @BindView(R.id.ll_share_more)
    LinearLayout ll_share_more;

    private List<ShareWordVipBean> list;
    private ShareWordVipListAdapter adapter;
    /**
     * One inner list of word results per page, indexed the same as imglist; init replaces this
     * empty list with the intent extra.
     */
    private ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> resultList = new ArrayList<>();
    private String filePath;
    /**
     * Kept so showVipInfo can refuse to stack a second prompt while one is showing, and so its
     * button can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Set to true only by the two payment-success messages; the next successful profile response
     * shows the result popup and clears it, so one payment gives one popup.
     */
    private boolean isOpengViping = false;
    private List<imgPathBean> imglist;

    @Override
    public int loadView() {
        return R.layout.activity_share_word_vip;
    }

    @Override
    public void init() {
        super.init();
        tv_title.setText("导出校对版Word文档");
        // Both casts need the extras to have been put as ArrayList instances; otherwise a
        // ClassCastException is thrown here.
        imglist = (ArrayList<imgPathBean>) getIntent().getSerializableExtra("imglist");
        resultList = (ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>>) getIntent().getSerializableExtra("resultList");
        filePath = getIntent().getStringExtra("filePath");
        list = new ArrayList<>();
        // Row i pairs imglist.get(i) with resultList.get(i), so resultList needs at least as many
        // entries as imglist; for example 3 images with 2 result lists throw
        // IndexOutOfBoundsException at i = 2, while extra result lists are ignored.
        for (int i = 0; i < imglist.size(); i++) {
            ShareWordVipBean shareWordVipBean = new ShareWordVipBean();
            shareWordVipBean.setImgPath(imglist.get(i).getPath());
            shareWordVipBean.setWordsResultBeans(resultList.get(i));
            list.add(shareWordVipBean);
        }

        initRecycleView(list);
        // Registering here lets XXX and payResult receive events on the main thread; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    private void initRecycleView(final List<ShareWordVipBean> shareWordVipBeans) {
        adapter = new ShareWordVipListAdapter(R.layout.item_jiaodui_word, shareWordVipBeans, context);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recycleView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recycleView.setAdapter(adapter);


        //设置item点击监听事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        //设置子view点击监听
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.ll_share_wechat, R.id.ll_share_qq, R.id.ll_share_more})
    void onClick(View view) {
        Intent intent = new Intent();
        // This check runs before the switch, so every bound button stops here when no path was
        // passed; back still closes the screen.
        if (StringUtils.isEmpty(filePath)) {
            if (view.getId() == R.id.iv_back) {
                finish();
                return;
            }
            showToast("文件路径为空");
            return;
        }
        // Read on each click instead of once in init, so a vip_type rewritten by initUserdata
        // after a payment applies without reopening the screen.
        int viptype = cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_type");
        // Only the file name (for WeChat) and the File object (for QQ and the chooser) are taken
        // from it; for example, a filePath of /x/y/out gives the name "out".
        File file = new File(filePath);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_share_wechat:
                if (viptype == 0) {
                    showVipInfo();
                    return;
                }

                ShareUtils.sharFileToWeChatByApi(context, filePath, file.getName());

                break;
            case R.id.ll_share_qq:
                if (viptype == 0) {
                    showVipInfo();
                    return;
                }
                ShareUtils.onShareFileToQQFriends(context, file);
                break;
            case R.id.ll_share_more:
                if (viptype == 0) {
                    showVipInfo();
                    return;
                }
                ShareUtils.shareFileToAll(context, file);
                break;


        }
    }

    /**
     * Only a message equal to this exact literal opens the comment popup, anchored at the title
     * and not closed by an outside tap; a null message throws NullPointerException at equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void XXX(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("发送成功")) {
            CommentPopup commentPopup = new CommentPopup(context);
            new XPopup.Builder(context)
                    .atView(tv_title)
                    .dismissOnTouchOutside(false)  //点击外边是否消失
                    .asCustom(commentPopup)
                    .show();
        }
    }


    /**
     * 更新用户信息
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent messageEvent) {
        Log.e("jun->", "开始请求用户信息" + messageEvent.getMessage());
        // Both success literals set the flag before refreshing, so the popup appears; the failure
        // literal only shows the error info; one literal is ignored; any other message refreshes
        // the cache without setting the flag.
        if (messageEvent.getMessage().equals("支付成功")) {
            isOpengViping = true;
            initUserdata();
        } else if (messageEvent.getMessage().equals("zfbSuccess")) {
            isOpengViping = true;
            initUserdata();
        } else if (messageEvent.getMessage().equals("zfbFail")) {
            Log.e("jun->", "支付宝支付失败: " + messageEvent.getErrInfo());
            showToast("支付宝支付失败: " + messageEvent.getErrInfo());
        } else if (messageEvent.getMessage().equals("识别成功")) {

        } else {
            initUserdata();
        }
    }


    /**
     * 请求用户信息
     */
    private void initUserdata() {
        Log.e("okhttp", "开始请求用户信息");
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so the cache writes and popups below run on the UI thread.
        Observable<LoginBean> call = HttpMethods.getInstance().getPpApi().getUserData();
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // With no network the settings dialog is shown instead of the progress
                        // dialog, but the subscription and request still go ahead.
                        if (!NetWorkUtils.isNetworkConnected(context)) {
                            DialogUtils.showSetNetDialog(context);
                        } else {
                            showProgressDialog("加载中...");
                        }
                    }

                    @Override
                    public void onNext(LoginBean body) {
                        dismissProgress();
                        try {
                            // Error code 0 means success; any other code only shows the server's
                            // message and leaves the cache unchanged.
                            if (body.getError() == 0) {
                                // All fields go into the "isSingleTakePhoto" group; onClick reads
                                // vip_type, and SuggestActivity reads phone, from this group.
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", body.getData().getFree_times());// 免费次数
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "userId", body.getData().getId());//用户ID
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "vip_expired_date", body.getData().getVip_expired_date());//到期时间
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "uniqid", body.getData().getUniqid());//用户唯一key
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "phone", body.getData().getPhone());//用户手机号码
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "vip_type", body.getData().getVip_type());//用户类型
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "precision", body.getData().getPrecision());// 精度
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "export_high", body.getData().getExport_high());
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "status", body.getData().getStatus());//用户状态
                                cachePut.putCacheStringG(context, "isSingleTakePhoto", "CookieKey", body.getData().getCookiekey());//CookieKey

                                if (isOpengViping) {
                                    isOpengViping = false;
                                    OpenVipResultPopup openVipResultPopup = new OpenVipResultPopup(context, body.getData().getVip_type(), body.getData().getPhone());
                                    new XPopup.Builder(context)
                                            .atView(tv_title)
                                            .dismissOnTouchOutside(false)  //点击外边是否消失
                                            .asCustom(openVipResultPopup)
                                            .show();
                                }
                            } else {
                                showToast("" + body.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception while reading the body, such as a missing data object,
                            // is shown in a message dialog instead of ending the observer.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregToWx runs first, so if it throws, the EventBus unregister is skipped, and the
        // exception is swallowed either way.
        try {
            ShareUtils.unregToWx(context);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }


    }

    private void showVipInfo() {
        // Returns early while a prompt is still open, so repeated taps on the share buttons show
        // only one dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).
                setTitle("提示")
                .setMessage("开通会员即可感受极其便捷的校对体验")
                .setCancelable(false)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Uses the activity's field rather than the callback parameter; both refer
                        // to the same dialog, because the field is assigned before show.
                        ShareWordVipActivity.this.dialog.dismiss();
                        startActivity(new Intent(context, OpenVipActivity.class));
                    }
                });
        dialog = alertBuilder.create();
        dialog.show();
    }
}
