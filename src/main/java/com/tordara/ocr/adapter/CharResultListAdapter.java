/*
 * Binds OCR word results into rows holding an editable field, and reports focus gains and real
 * edits to the single listener set through setEditTextListener. Each bind tags the field with the
 * row's adapter position and swaps out the text watcher left by the previous bind, so a recycled
 * field stops reporting for the item it used to show. That listener should be set before rows get
 * focus or edits, because both callbacks call it directly.
 */
package com.tordara.ocr.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tordara.ocr.R;
import com.tordara.ocr.data.bean.PpOcrResultBean;

import java.util.List;

public class CharResultListAdapter extends BaseQuickAdapter<PpOcrResultBean.DataBean.ResultBean.WordsResultBean, BaseViewHolder> {
    /**
     * Receives both callbacks. It is null until setEditTextListener runs.
     */
    private CharResultListAdapter.EditTextListener editTextListener;

    public CharResultListAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PpOcrResultBean.DataBean.ResultBean.WordsResultBean item) {

        // Concatenating with "" turns a null word into the text "null" instead of failing.
        helper.setText(R.id.tv_item, "" + item.getWords());
        // Registers the field with BaseQuickAdapter's child-click handling, in addition to the
        // listeners added below.
        helper.addOnClickListener(R.id.tv_item);
        EditText et_comment = helper.getView(R.id.tv_item);
        // The tag keeps the position this view was bound for. Below it is compared as a boxed
        // Integer by value.
        et_comment.setTag(helper.getAdapterPosition()); //防止重复刷新
        // A new focus listener replaces the previous one on every bind. Only gaining focus reaches
        // the listener; losing focus just logs.
        et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editTextListener.hasFocus();
                    Log.e("jun->", "tv_item 此处为得到焦点时的处理内容");
                } else {
                    Log.e("jun->", "tv_item 此处为失去焦点时的处理内容");
                }
            }
        });

        // A recycled view drops the watcher of its earlier bind, which still holds that bind's item.
        TextWatcher old = (TextWatcher) et_comment.getTag(R.id.tv_item);
        if (old != null) {
            et_comment.removeTextChangedListener(old);
        }
        // This watcher captures the item and holder of this bind.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //通过tag解決佈局複用后，下面監聽重複回調的問題
                if (et_comment.getTag().equals(helper.getAdapterPosition())) {
                    // Only real edits are reported. For example, words "abc " and field text "abc"
                    // trim to the same value, so no callback is made.
                    if (!et_comment.getText().toString().trim().equals(item.getWords().trim())) {
                        Log.e("jun->", " afterTextChanged" + et_comment.getText().toString().trim() + " :: " + item.getWords().trim() + " :: " + helper.getAdapterPosition());
                        editTextListener.afterTextChanged();
                    }
                }
            }
        };
        et_comment.addTextChangedListener(watcher);
        // Stored under the field's own id, separate from the position tag, so the next bind of
        // this view can find and remove it.
        et_comment.setTag(R.id.tv_item, watcher);
    }

    public void setEditTextListener(EditTextListener editTextListener) {
        this.editTextListener = editTextListener;
    }

    public interface EditTextListener {
        void afterTextChanged();
        void hasFocus();
    }
}
