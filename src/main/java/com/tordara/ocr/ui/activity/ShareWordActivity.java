/*
 * Lists exported Word OCR results and shares the exported document. The "resultList" extra holds
 * one list of recognized word entries per result; each is wrapped in a ShareWordVipBean and shown
 * as one row of a vertical RecyclerView. The file at "filePath" is sent through WeChat, QQ or the
 * system share. A "发送成功" MessageEvent opens a comment popup, with EventBus registration running
 * from init to onDestroy.
 */
package com.tordara.ocr.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.tordara.ocr.R;
import com.tordara.ocr.adapter.ShareWordListAdapter;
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

public class ShareWordActivity extends BaseActivity{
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
    @BindView(R.id.recycleView)
    RecyclerView recycleView;

    private ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> resultList=new ArrayList<>();
    private List<imgPathBean> imglist;
    private List<ShareWordVipBean> list;
    private ShareWordListAdapter adapter;//会员选择word适配器；
    private String filePath; //文件路径

    @Override
    public int loadView() {
        return R.layout.activity_share_word_vip;
    }

    @Override
    public void init(){
        super.init();
        tv_title.setText("导出Word文档");

        // Unchecked cast of the serialized extra. If the extra is absent this is null and
        // resultList.size() below throws, so callers must always supply it.
        resultList= (ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>>) getIntent().getSerializableExtra("resultList");
         // May be null; onClick handles that case before any share.
         filePath=getIntent().getStringExtra("filePath");
        list=new ArrayList<>();
        // One bean per inner list, in order: three inner lists give three rows, each holding that
        // list's word entries.
        for (int i = 0; i < resultList.size(); i++) {
            ShareWordVipBean bean= new ShareWordVipBean();
            bean.setWordsResultBeans(resultList.get(i));
            list.add(bean);
        }
        //初始化列表
        initRecycleView(list);
        // Registers after the list is built, so an exception above skips the registration.
        EventBus.getDefault().register(this);
    }

    //初始化适应recycleView的adapter
    private void initRecycleView(List<ShareWordVipBean> list){
        // The adapter keeps the list built in init; row layout is item_text_word.
        adapter=new ShareWordListAdapter(R.layout.item_text_word,list,context);
        adapter.openLoadAnimation(3);
        // Rows are stacked vertically from the top (reverseLayout is false).
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        recycleView.setAdapter(adapter);
        //设置RecyclerView的点击事件,
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // 为RecyclerView的子布局设置点击事件
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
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
        // The File supplies the base name for WeChat and is the object given to the QQ and system
        // shares.
        File file=new File(filePath);

        switch (view.getId()){
            case R.id.ll_share_wechat:
                // WeChat gets both the path string and the file's base name.
                ShareUtils.sharFileToWeChatByApi(context,filePath,file.getName());
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_share_more:
                ShareUtils.shareFileToAll(context,file);
                break;
            case R.id.ll_share_qq:
                ShareUtils.onShareFileToQQFriends(context,file);
                break;

            default:
                break;
        }
    }

    /**
     * Same handling as the plain-text share screen: only "发送成功" opens the comment popup.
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
        // Both cleanup calls share one try; an exception from unregToWx skips the EventBus
        // unregister and is ignored.
        try {
            ShareUtils.unregToWx(context);
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
        }
    }


}
