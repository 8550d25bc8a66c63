/*
 * Shows each ShareWordVipBean as the words of its word results, one per line in list order, next
 * to its image. The image is loaded through Glide with the launcher icon as placeholder, fallback
 * and error image.
 */
package com.tordara.ocr.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.ShareWordVipBean;

import java.util.List;

public class ShareWordVipListAdapter extends BaseQuickAdapter<ShareWordVipBean, BaseViewHolder> {
    private Context context;

    public ShareWordVipListAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareWordVipBean item) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < item.getWordsResultBeans().size(); i++) {
            // Each element is cast to WordsResultBean, so the list must hold only that type. A
            // null word is appended as "null". Each word ends with "\r\n", so the text has a
            // trailing line break.
            stringBuilder.append(((PpOcrResultBean.DataBean.ResultBean.WordsResultBean) item.getWordsResultBeans().get(i)).getWords() + "\r\n");
        }
        helper.setText(R.id.tv_result,""+stringBuilder);

        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher).fallback(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
        ImageView logoview = helper.getView(R.id.iv_img);
        // The image is requested from the bean's path with centre crop. A failed load shows the
        // error image in place of the picture.
        Glide.with(context).load(item.getImgPath()).apply(options).into(logoview);
    }
}
