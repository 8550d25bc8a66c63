/*
 * Shows each ShareWordVipBean as one text block: the words of its word results, in list order,
 * each followed by "\r\n".
 */
package com.tordara.ocr.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.ShareWordVipBean;

import java.util.List;

public class ShareWordListAdapter extends BaseQuickAdapter<ShareWordVipBean, BaseViewHolder> {
    private Context context;

    public ShareWordListAdapter(int layoutResId, List data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareWordVipBean item) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < item.getWordsResultBeans().size(); i++) {
            // Each element is cast to WordsResultBean, so the list may hold only that type. A null
            // word is appended as "null".
            stringBuilder.append(((PpOcrResultBean.DataBean.ResultBean.WordsResultBean) item.getWordsResultBeans().get(i)).getWords() + "\r\n");
        }
        helper.setText(R.id.tv_result,""+stringBuilder);

    }
}
