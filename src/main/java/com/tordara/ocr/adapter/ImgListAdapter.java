/*
 * Renders a strip of captured images and overlays progress state on them. Four pieces of adapter
 * state drive this: the selected index, the loading index, the retake index and a list of error
 * positions. Each setter stores its value and calls notifyDataSetChanged, so every bound row
 * re-evaluates its highlight, scan lines, mask, triangle and error background in convert. The
 * indices are compared against layout positions, and -1 means that state is off. Error positions
 * only accumulate.
 */
package com.tordara.ocr.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.imgPathBean;

import java.util.ArrayList;
import java.util.List;

public class ImgListAdapter extends BaseQuickAdapter<imgPathBean, BaseViewHolder> {
    private Context context;
    /**
     * Layout position that gets the blue background and the bottom bar, or -1 for none.
     */
    private int selectedIndex = -1;
    /**
     * Rows at or before this position are unmasked and rows after it are masked.
     */
    private int curLoadingIndex = -1;//当前下标的item显示正在加载界面
    /**
     * When set, this row shows the triangle unmasked and every other row is masked.
     */
    private int curReTakeIndex = -1;

    //记录错误的position
    List<Integer> errPositionList = new ArrayList<>();


    public ImgListAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, imgPathBean item) {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher).fallback(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
        ImageView logoview = helper.getView(R.id.iv_img);
        Glide.with(context).load(item.getPath()).apply(options).into(logoview);


        if (selectedIndex == helper.getLayoutPosition()) {//当前点击选中的item设置背景标识
            helper.setBackgroundRes(R.id.ll_bg, R.color.blue);
            helper.setGone(R.id.rl_bottom, true);
            RelativeLayout view = helper.getView(R.id.rl_bottom);
            // mutate gives this view its own drawable state, so the alpha change does not spread
            // to other views sharing the same background. 150 of 255 is roughly 59% opaque.
            view.getBackground().mutate().setAlpha(150);//透明度0-透明， 255不透明
        } else {
            helper.setGone(R.id.rl_bottom, false);
            helper.setBackgroundRes(R.id.ll_bg, R.color.transparent);
        }
        ImageView iv_scan_line = helper.getView(R.id.iv_scan_line);
        ImageView iv_scan_line1 = helper.getView(R.id.iv_scan_line1);
        ImageView iv_mb = helper.getView(R.id.iv_mb);
        ImageView iv_sanjiao = helper.getView(R.id.iv_sanjiao);

        //是否错误背景显示
        FrameLayout fl_error_bg = helper.getView(R.id.fl_error_bg);
        //重拍错误的时候，就显示，否则就隐藏。
        if (isHavaErrorPosition(helper.getLayoutPosition())) {
            fl_error_bg.setVisibility(View.VISIBLE);
        } else {
            fl_error_bg.setVisibility(View.GONE);
        }


        ///识别的时候
        if (curLoadingIndex != -1) {
            // Example with loading index 2: positions 0 to 2 lose the mask, 3 and beyond keep it,
            // and only position 2 runs both scan lines.
            if (helper.getLayoutPosition() <= curLoadingIndex) {
                iv_mb.setVisibility(View.GONE);
            } else {
                iv_mb.setVisibility(View.VISIBLE);
            }

            if (curLoadingIndex == helper.getLayoutPosition()) {
                iv_scan_line.setVisibility(View.VISIBLE);
                startLoading(iv_scan_line);

                iv_scan_line1.setVisibility(View.VISIBLE);
                startLoading(iv_scan_line1);
            } else {
                iv_scan_line.setVisibility(View.GONE);
                iv_scan_line1.setVisibility(View.GONE);
            }
        } else {
            iv_scan_line.setVisibility(View.GONE);
            iv_scan_line1.setVisibility(View.GONE);
        }

///重拍的时候
        if (curReTakeIndex != -1) {
            // This block runs after the loading block, so when both indices are set, the retake
            // rule decides the mask. Rows before the loading index are masked again unless they
            // are the retake row.
            if (curReTakeIndex == helper.getLayoutPosition()) {
                iv_sanjiao.setVisibility(View.VISIBLE);
                iv_mb.setVisibility(View.GONE);
            } else {
                iv_sanjiao.setVisibility(View.GONE);
                iv_mb.setVisibility(View.VISIBLE);
            }
        } else {
            // With no retake the triangle goes. The mask is cleared only when loading is not
            // active either, since loading sets it above.
            iv_sanjiao.setVisibility(View.GONE);
            if (curLoadingIndex == -1) {
                iv_mb.setVisibility(View.GONE);
            }
        }


    }

    //判断是否有存在这个位置的错误。
    private boolean isHavaErrorPosition(int layoutPosition) {
        if (errPositionList.size() == 0) {
            return false;
        }
        // get returns an Integer that is unboxed for ==, so positions are compared by value.
        // Duplicate entries change nothing.
        for (int i = 0; i < errPositionList.size(); i++) {
            if (layoutPosition == errPositionList.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slides the view right by 70dp over 2 seconds, restarting from the start forever. Fill-after
     * keeps the end position between runs.
     */
    private void startLoading(ImageView imageView) {
        // The distance is a fixed 70dp converted to pixels. It is not measured from the screen.
        int screenWidth = dip2px(70);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Each rebind of the loading row builds a new animation, so every notifyDataSetChanged
        // restarts the sweep from its start.
        imageView.setAnimation(translateAnimation);
        translateAnimation.startNow();
    }

    /**
     * Like the other setters, this rebinds every row instead of just the two affected ones.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectedReTakeIndex(int selectedIndex) {
        this.curReTakeIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setLoadingIndex(int selectedIndex) {
        this.curLoadingIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setErrorIndex(int selectedIndex) {
        // Positions are only added, and duplicates are allowed. Nothing here removes a position.
        this.errPositionList.add(selectedIndex);
        notifyDataSetChanged();
    }

    //将dp转成px
    public int dip2px(float dipValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel. At density 3.0, 70dp gives
        // 210.5, which truncates to 210.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


}
