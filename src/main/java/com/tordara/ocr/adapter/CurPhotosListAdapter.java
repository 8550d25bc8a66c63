/*
 * Shows one row per imgPathBean: a thumbnail layout chosen by how many image paths the item holds,
 * a check mark when the item is selected, its date and a page count. One or two paths show only
 * the first image in the large slot img0. Three paths fill img1 to img3. Four or more fill img1 to
 * img4 with the first four paths. Every image loads through Glide with the launcher icon as
 * placeholder, fallback and error image.
 */
package com.tordara.ocr.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.imgPathBean;

import java.util.List;

public class CurPhotosListAdapter extends BaseQuickAdapter<imgPathBean, BaseViewHolder> {
    private Context context;

    public CurPhotosListAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, imgPathBean item) {
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher).fallback(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
        ImageView img0 = helper.getView(R.id.img0);
        ImageView img1 = helper.getView(R.id.img1);
        ImageView img2 = helper.getView(R.id.img2);
        ImageView img3 = helper.getView(R.id.img3);
        ImageView img4 = helper.getView(R.id.img4);
        // With a null list, no image view's visibility is touched, so a recycled row keeps
        // whatever its previous bind set.
        if (item.getList() != null) {

            if (item.getList().size() == 1) {
                img0.setVisibility(View.VISIBLE);
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                Glide.with(context).load(item.getList().get(0)).apply(options).into(img0);
            } else if (item.getList().size() < 3) {
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                img4.setVisibility(View.GONE);
                img0.setVisibility(View.VISIBLE);
                Glide.with(context).load(item.getList().get(0)).apply(options).into(img0);


            } else if (item.getList().size() == 3) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img4.setVisibility(View.GONE);
                img0.setVisibility(View.GONE);

                Glide.with(context).load(item.getList().get(0)).apply(options).into(img1);
                Glide.with(context).load(item.getList().get(1)).apply(options).into(img2);
                Glide.with(context).load(item.getList().get(2)).apply(options).into(img3);
            } else if (item.getList().size() >= 4) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img4.setVisibility(View.VISIBLE);
                img0.setVisibility(View.GONE);
                Glide.with(context).load(item.getList().get(0)).apply(options).into(img1);
                Glide.with(context).load(item.getList().get(1)).apply(options).into(img2);
                Glide.with(context).load(item.getList().get(2)).apply(options).into(img3);
                Glide.with(context).load(item.getList().get(3)).apply(options).into(img4);
            }
        }
        // In BaseQuickAdapter's holder, setGone with true makes the view visible and false makes
        // it gone, so the check mark shows only for selected items.
        if (item.isSelect()) {
            helper.setGone(R.id.iv_duigou,true);
        } else {
            helper.setGone(R.id.iv_duigou,false);
        }
        helper.setText(R.id.tv_time,""+item.getDate());
        // The page count is followed by "页", so 3 is shown as "3页".
        helper.setText(R.id.tv_num,item.getNumber()+"页");
    }

}
