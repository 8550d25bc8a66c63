/*
 * Shows an exported plain-text OCR result and shares the exported file. The text comes from the
 * "result_share" intent extra, and the file path comes from "filePath". WeChat, QQ and the system
 * share route all get the file only when a path is present. While the screen is alive, a "发送成功"
 * MessageEvent opens a comment popup; EventBus registration starts in init and ends in onDestroy.
 */
package com.tordara.ocr.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lxj.xpopup.XPopup;
import com.tordara.ocr.R;
import com.tordara.ocr.adapter.ShareWordVipListAdapter;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.ShareWordVipBean;
import com.tordara.ocr.data.bean.event.MessageEvent;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.ui.utils.ShareUtils;
import com.tordara.ocr.ui.utils.StringUtils;
import com.tordara.ocr.ui.view.popup.CommentPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareTxtFileActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.ll_share_qq)
    LinearLayout ll_share_qq;
    @BindView(R.id.ll_share_wechat)
    LinearLayout ll_share_wechat;
    @BindView(R.id.ll_share_more)
    LinearLayout ll_share_more;
    @BindView(R.id.tv_result)
    TextView tv_result;

    private ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> resultList=new ArrayList<>();

    private List<imgPathBean> imglist;

    private List<ShareWordVipBean> list;
    private ShareWordVipListAdapter adapter;//会员选择word适配器；
    private String filePath; //文件路径
    private String result_share;//纯文本类容

    @Override
    public int loadView() {
        return R.layout.activity_share_txt_file;
    }

    @Override
    public void init(){
        super.init();
        tv_title.setText("导出纯文本");

        // May be null when the extra is absent; onClick checks for that before building the File.
        filePath=getIntent().getStringExtra("filePath");
        result_share=getIntent().getStringExtra("result_share");
        tv_result.setText(result_share);
        EventBus.getDefault().register(this);
    }


    /**
     * Only the exact message "发送成功" opens the popup; every other MessageEvent is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void XXX(MessageEvent messageEvent){
        //发送成功后弹出提示框
        if (messageEvent.getMessage().equals("发送成功")){
            final CommentPopup popup = new CommentPopup(context);
            new XPopup.Builder(context)
                    .atView(tv_title)
                    .dismissOnTouchOutside(false)
                    .asCustom(popup)
                    .show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls share one try, so an exception from unregToWx skips the EventBus unregister
        // and is ignored.
        try {
            ShareUtils.unregToWx(context);
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
        }
    }

    @OnClick({R.id.ll_share_wechat,R.id.iv_back,R.id.ll_share_more,R.id.ll_share_qq})
    void onClick(View view){
        Intent intent=new Intent();
        // This check runs before the switch, so with no filePath back closes the screen here and
        // every other button only shows the toast.
        if (StringUtils.isEmpty(filePath)){
            if (view.getId() == R.id.iv_back){
                finish();
                return;
            }
            showToast("文件路径为空");
            return;
        }
        // The File is used for its name in the WeChat share and as the object passed to the QQ and
        // system shares; WeChat also gets the raw path string.
        File file=new File(filePath);

        switch (view.getId()){
            case R.id.ll_share_wechat:
                // Passes the activity itself as the context, together with the path and the file's
                // base name.
                ShareUtils.sharFileToWeChatByApi(this,filePath,file.getName());
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_share_more:
                // Hands the File to ShareUtils for a share through any app able to receive it.
                ShareUtils.shareFileToAll(context,file);
                break;
            case R.id.ll_share_qq:
                ShareUtils.onShareFileToQQFriends(context,file);
                break;

            default:
                break;
        }
    }
}
