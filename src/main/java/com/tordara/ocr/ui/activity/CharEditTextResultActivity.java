/*
 * Shows OCR text for one photo or a batch of photos and lets the user edit, save, copy, share it
 * as a text file or export it as a Word document. init reads the "filePath" extra and takes one of
 * three paths. "multi" with no "photoTime" uploads each image in turn through uploadOcrImg.
 * "multi" with a time reloads a stored record from curPhotoDal. Any other path uploads that one
 * image through uploadSingleOcrImg. Four lists share one index per page: imglist, ocrTextList,
 * resultList and logIdList. Each finished recognition writes all of them as JSON into one database
 * record keyed by curTime, and the editor always shows the ocrTextList entry at curEditPosition.
 */
package com.tordara.ocr.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.tordara.ocr.R;
import com.tordara.ocr.adapter.ImgListAdapter;
import com.tordara.ocr.data.Config;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.WordBean;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.db.curPhotoDal;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.data.network.down.DownloadUtil;
import com.tordara.ocr.ui.utils.DateUtil;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.FileUtil;
import com.tordara.ocr.ui.utils.LogUtil;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.StringUtils;
import com.tordara.ocr.ui.view.ResultCropPopup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uses gson, context, cachePut, showToast, showProgressDialog, dismissProgress and
 * hideSoftKeyboard without declaring them, so they are inherited members.
 */
public class CharEditTextResultActivity extends BaseActivity {
    /**
     * Taken lazily from iv's background the first time startAnim runs, and reused after that.
     */
    AnimationDrawable animationDrawable;
    @BindView(R.id.ll_loading)
    View ll_loading;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.progress_bar_h)
    ProgressBar progress_bar;
    @BindView(R.id.ll_copy_char_all)
    LinearLayout ll_copy_char_all;
    @BindView(R.id.iv_bkg)
    ImageView iv_bkg;
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_avi)
    TextView tv_avi;
    @BindView(R.id.editor)
    EditText editor;
    /**
     * Set once in init; downloadFile reads it to decide whether imglist must first be rebuilt from
     * pathList.
     */
    private boolean isMulti = false;
    /**
     * True while the loading overlay is up or a crop is being adjusted. onClick ignores every
     * click while it is set, and startAnim does nothing if it is already true.
     */
    private boolean isloading = false;
    /**
     * Chosen by the export button and read only after the download ends, to pick between
     * ShareWordVipActivity and ShareWordActivity.
     */
    private boolean isWordVip = false;
    private curPhotoDal photoDal;
    /**
     * Index of the next batch image to upload. The success and error callbacks each add exactly
     * one, then call uploadOcrImg with the new value.
     */
    private int depth = 0;
    /**
     * Selected thumbnail; stays -1 until initRvBottomImage sets it to 0. showCropView opens its
     * popup only when the clicked position already equals this, so the first tap on a thumbnail
     * selects it and a second tap opens the popup.
     */
    private int curPosition = -1;
    private ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean> singleList = new ArrayList<>();
    /**
     * Recognized word entries per page. A failed batch page gets an empty list so the indexes stay
     * aligned with ocrTextList and logIdList.
     */
    private ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> resultList = new ArrayList<>();
    /**
     * Server log id per page, or "-1" for a batch page that failed. The export buttons join these
     * with commas.
     */
    private ArrayList<String> logIdList = new ArrayList<>();
    /**
     * Millisecond timestamp string used as the record's DateUid. It arrives as "photoTime" when a
     * stored record is reopened, and each new insert assigns a fresh one.
     */
    private String curTime;
    private String result_share;
    private String filePath;
    /**
     * Image paths stored as the record's path JSON. In single mode it holds the one photo, and
     * downloadFile reads its first entry.
     */
    private List<String> pathList = new ArrayList<>();
    private ImgListAdapter imgAdapter;
    /**
     * Thumbnail data for the bottom list. Right after queryByTime it briefly holds the database
     * rows instead.
     */
    private List<imgPathBean> imglist = new ArrayList<>();
    /**
     * Joined text per page; this is what the editor shows and what saving overwrites.
     */
    private List<String> ocrTextList = new ArrayList<>();
    private String ocrTextString = "";
    private boolean isFirst = false;
    /**
     * Stored text of the page in the editor. The TextWatcher compares against it, and discarding
     * an edit restores it.
     */
    private String curOcrResult = "";
    private boolean isEditing = false;
    /**
     * True when the trimmed editor text differs from the trimmed curOcrResult.
     */
    private boolean isHaveChange = false;
    /**
     * Page index the editor currently shows; saving writes the editor text to this index.
     */
    private int curEditPosition = -1;


    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_back)
    TextView tv_back;
    @BindView(R.id.tv_right_more)
    TextView tv_right_more;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.recycleView2)
    RecyclerView recycleView2;
    @BindView(R.id.fl_top)
    FrameLayout fl_top;

    /**
     * Rebuilt on every thumbnail click, so the listener always captures the clicked position.
     */
    private ResultCropPopup popup;
    /** The recognition uploads under way; leaving the screen stops them. */
    private CompositeDisposable uploads = new CompositeDisposable();

    @Override
    public int loadView() {
        // Pan mode makes the soft keyboard shift the window instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_char_edittext_result;
    }

    @Override
    public void init() {
        super.init();
        tv_title.setText("文字识别");
        photoDal = new curPhotoDal(this);
        Intent intent = getIntent();
        String path = intent.getStringExtra("filePath");
        tv_back.setVisibility(View.GONE);
        iv_back.setImageResource(R.mipmap.ic_cha_close);
        initRichTextView();
        // "multi" means the images come as a list; any other non-null value is taken as the path
        // of one image.
        if (path != null) {
            if (path.equals("multi")) {
                ll_copy_char_all.setVisibility(View.VISIBLE);
                isMulti = true;
                recycleView2.setVisibility(View.VISIBLE);
                curTime = intent.getStringExtra("photoTime");
                LogUtil.e("ocr->", "最近页面取出 curTime:" + curTime);
                // An empty time means a fresh batch passed in as "listobj"; otherwise the stored
                // record for that time is loaded.
                if (StringUtils.isEmpty(curTime)) {
                    imglist = (ArrayList<imgPathBean>) getIntent().getSerializableExtra("listobj");
                    depth = 0;
                    // The bar's maximum is the image count; uploadOcrImg sets the progress to the
                    // index being sent, so it fills one step per image.
                    progress_bar.setMax(imglist.size());
                    progress_bar.setVisibility(View.VISIBLE);
                    initRvBottomImage();
                    uploadOcrImg(depth);

                } else {
                    // Only the first row returned is used. Its path, log id, result and text
                    // fields each hold a JSON array with one entry per page.
                    imglist = photoDal.queryByTime(curTime);
                    ArrayList<String> list = gson.fromJson(imglist.get(0).getPath(), new TypeToken<List<String>>() {
                    }.getType());
                    logIdList = gson.fromJson(imglist.get(0).getLog_id(), new TypeToken<List<String>>() {
                    }.getType());
                    resultList = gson.fromJson(imglist.get(0).getResultListJson(), new TypeToken<ArrayList<List<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>>>() {
                    }.getType());
                    Log.e("ocr ", imglist.get(0).getOcrResult());
                    ocrTextList = gson.fromJson(imglist.get(0).getOcrResult(), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (ocrTextList != null && ocrTextList.size() > 0) {
                        initResultTextView(ocrTextList, 0);
                    } else {
                        Log.e("ocr->", "resultList is null");
                    }

                    // Rebuilds one thumbnail bean per stored path and pairs each with the log id
                    // at the same index, so logIdList needs an entry for every path.
                    imglist = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        imgPathBean bean = new imgPathBean();
                        bean.setPath(list.get(i));
                        bean.setLog_id(logIdList.get(i));
                        imglist.add(bean);
                    }
                    initRvBottomImage();
                    imgAdapter.setSelectedIndex(0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }


            } else {
                isMulti = false;
                ll_copy_char_all.setVisibility(View.GONE);
                recycleView2.setVisibility(View.GONE);
                Glide.with(context).load(path).into(iv_bkg);
                // -1 marks a first single recognition. pathList is filled on the next line, before
                // the result is handled, because the response is delivered on the main thread only
                // after init returns.
                uploadSingleOcrImg(path, -1);
                pathList.add(path);
            }
        } else {
            showToast("path is null");
        }

        // The label also serves as state: tapping it while it reads 编辑 does nothing, and tapping
        // it while it reads 保存 saves.
        tv_right_more.setText("编辑");
        tv_right_more.setVisibility(View.VISIBLE);


    }

    private void initRichTextView() {
        // The large bottom padding leaves scroll room below the last line of text.
        editor.setPadding(10, 5, 10, 200);
        editor.setFocusableInTouchMode(true);
        // Tapping the title focuses the editor, and the focus listener below then switches the
        // screen into editing mode.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ocr->", " onClick editor");
                editor.setFocusable(true);
                editor.setFocusableInTouchMode(true);
                editor.requestFocus();
            }
        });

        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.e("ocr->", "onFocusChange: " + b);
                // Gaining focus shows the save label and the text back button. Losing focus only
                // restores the labels; isEditing is cleared by the save, back and discard paths
                // instead.
                if (b) {
                    tv_right_more.setText("保存");
                    tv_back.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.GONE);
                    isEditing = true;
                } else {
                    tv_right_more.setText("编辑");
                    tv_back.setVisibility(View.GONE);
                    iv_back.setVisibility(View.VISIBLE);
                }

            }
        });

        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both sides are trimmed, so edits that only add or remove whitespace at the ends
                // do not count. For example, "abc" against "abc\n" leaves isHaveChange false.
                // initResultTextView's setText also lands here and resets the flag.
                String s2 = editable.toString().trim();
                if (curOcrResult.trim().equals(s2)) {
                    isHaveChange = false;
                } else {
                    isHaveChange = true;
                    Log.e("ocr->", "isHaveChange: " + isHaveChange);
                }
            }
        });
    }

    private void initRvBottomImage() {
        // Every call builds a fresh adapter and resets the selection to the first page.
        curPosition = 0;
        imgAdapter = new ImgListAdapter(R.layout.item_img, imglist, this);
        recycleView2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycleView2.setAdapter(imgAdapter);
        imgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Switching to another page while the current one has unsaved changes asks first.
                // Confirming drops the edit and loads the tapped page.
                if (position != curEditPosition && isEditing && isHaveChange) {
                    new XPopup.Builder(context).asConfirm("提示", "是否放弃当前编辑内容？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            isEditing = false;
                            tv_right_more.setText("编辑");
                            tv_back.setVisibility(View.GONE);
                            iv_back.setVisibility(View.VISIBLE);
                            // Called before curPosition is updated, so it compares the tapped
                            // position with the previous selection.
                            showCropView(position);
                            initResultTextView(ocrTextList, position);
                            curPosition = position;
                            imgAdapter.setSelectedIndex(position);
                        }
                    }).show();
                } else {
                    tv_right_more.setText("编辑");
                    showCropView(position);
                    initResultTextView(ocrTextList, position);
                    //初始化当前选中
                    curPosition = position;
                    imgAdapter.setSelectedIndex(position);
                }

            }
        });


    }

    private void initResultTextView(List<String> data, int curResultPosition) {
        // Sets curOcrResult before setText so the TextWatcher sees matching text and clears
        // isHaveChange. An index outside data throws. For example, with ["a","b"] and index 1 the
        // editor shows "b" and curEditPosition becomes 1.
        curOcrResult = data.get(curResultPosition);
        curEditPosition = curResultPosition;
        LogUtil.e("ocr->", "curOcrResult:" + curOcrResult + " curResultPosition: " + curResultPosition);
        editor.setText(curOcrResult);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, confirming only restores the stored text and stays on screen.
        // Because that restore makes isHaveChange false, the next back press leaves.
        if (isEditing && isHaveChange) {
            new XPopup.Builder(context).asConfirm("提示", "是否放弃本次编辑内容？", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    editor.setFocusable(false);
                    editor.setText(curOcrResult);
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.iv_back, R.id.ll_copy_txt, R.id.ll_copy_char, R.id.ll_copy_char_all, R.id.ll_out_word,
            R.id.ll_out_verify_word, R.id.tv_back, R.id.tv_right_more})
    void onClick(View v) {
        if (isloading) {//识别或调整区域中，忽略点击
            return;
        }
        String logid = "";
        switch (v.getId()) {
            case R.id.iv_back:
                hideSoftKeyboard();
                onBackPressed();
                break;
            case R.id.ll_copy_txt:
                shareTxtFile();
                break;
            case R.id.ll_copy_char:
                copy_char();
                break;
            case R.id.ll_copy_char_all:
                copy_charAll();
                break;
            // Joins one log id per image in order; for example ids 11, 22 and 33 give "11,22,33".
            // It reads as many ids as imglist has entries, and requests document type "1".
            case R.id.ll_out_word:
                isWordVip = false;
                for (int i = 0; i < imglist.size(); i++) {
                    if (i == 0) {
                        logid = logIdList.get(i);
                    } else {
                        logid = logid + "," + logIdList.get(i);
                    }
                }
                Log.e("ocr->", "logid:  " + logid);
                getWordFile(logid);
                break;
            case R.id.ll_out_verify_word:
                // Same joining as above, but the request goes through getWordFileVip with type
                // "2", and the download opens the VIP share screen.
                isWordVip = true;
                for (int i = 0; i < imglist.size(); i++) {
                    if (i == 0) {
                        logid = logIdList.get(i);
                    } else {
                        logid = logid + "," + logIdList.get(i);
                    }
                }
                Log.e("ocr->", "logid:  " + logid);
                getWordFileVip(logid, "2");
                break;
            case R.id.tv_back:
                hideSoftKeyboard();
                // Cancels editing. Without changes, focus moves to fl_top so the editor loses it;
                // with changes, confirming first restores the stored text.
                if (isEditing && isHaveChange) {
                    new XPopup.Builder(context).asConfirm("提示", "是否放弃本次编辑内容？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            isEditing = false;
                            isHaveChange = false;
                            tv_right_more.setText("编辑");
                            tv_back.setVisibility(View.GONE);
                            iv_back.setVisibility(View.VISIBLE);
                            editor.setText(curOcrResult);
                            editor.setFocusable(false);
                            editor.setFocusableInTouchMode(true);
                        }
                    }).show();
                } else {
                    isEditing = false;
                    isHaveChange = false;
                    tv_right_more.setText("编辑");
                    tv_back.setVisibility(View.GONE);
                    iv_back.setVisibility(View.VISIBLE);
                    fl_top.requestFocus();
                    editor.setFocusable(false);
                    editor.setFocusableInTouchMode(true);
                }

                break;
            case R.id.tv_right_more:
                // Nothing to save unless editing mode has switched the label to 保存.
                if (tv_right_more.getText().toString().equals("编辑")) {
                    return;
                }
                isEditing = false;
                tv_right_more.setText("编辑");
                tv_back.setVisibility(View.GONE);
                iv_back.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                result_share = "";
                editor.clearFocus();
                // Writes the edited text into its page, reloads it as the page's text, then stores
                // the whole text list again as JSON in this record.
                ocrTextList.set(curEditPosition,editor.getText().toString());
                initResultTextView(ocrTextList, curEditPosition);
                String ocrTextListJson = gson.toJson(ocrTextList);
                imgPathBean bean = new imgPathBean();
                bean.setOcrResult(ocrTextListJson);
                bean.setDateUid(curTime);
                // Only the text list is written, to the record whose DateUid is curTime.
                // resultList keeps the recognized words, so copy_charAll does not include saved
                // edits.
                photoDal.updateOcrRichResult(bean);
                showToast("已保存修改");
                break;
        }
    }

    //修改识别区域
    private void showCropView(int position) {
        // The popup appears only for the already-selected page. Its listener is attached either
        // way, because the popup object is new on every call.
        popup = new ResultCropPopup(context);
        if (position == curPosition) {
            new XPopup.Builder(context).atView(tv_title)
                    .dismissOnTouchOutside(true)
                    .asCustom(popup)
                    .show();
            popup.showBigImages(imglist.get(position).getPath());
        }
        popup.setmListener(new ResultCropPopup.OnSelectedListener() {
            @Override
            public void onSelectedReCrop(String tv) {
                // The popup reports which action was picked by its label text. Adjusting hides the
                // background and sets isloading until the new crop is confirmed.
                if (tv.equals("调整识别区域")) {
                    iv_bkg.setVisibility(View.INVISIBLE);
                    isloading = true;//锁定屏幕
                    popup.showCropView(imglist.get(position).getPath());
                } else if (tv.equals("开始识别")) {

                    // The cropped image replaces the page's path, and only that page is recognized
                    // again.
                    String outputPath = popup.startCropView();
                    imglist.get(position).setPath(outputPath);
                    isloading = false;//解锁屏幕焦点
                    popup.dismiss();
                    uploadSingleOcrImg(outputPath, position);
                }
            }

            @Override
            public void onSelectedReTake() {
                popup.dismiss();
                Intent intent = new Intent();
                intent.setClass(CharEditTextResultActivity.this, CameraActivity.class);
                // Sends the whole list and the selected position to the camera. The result comes
                // back in onActivityResult under request code RETAKEPHOTO.
                intent.putExtra("listobj", (Serializable) imglist);
                intent.putExtra("curPosition", curPosition);
                startActivityForResult(intent, Config.RETAKEPHOTO);
            }

            @Override
            public void sure() {
                dismisCropView();
            }
        });
    }

    private void dismisCropView() {
        // Clears the crop lock so clicks are handled again.
        isloading = false;
        iv_bkg.setVisibility(View.INVISIBLE);
    }

    //复制多个到剪切板
    private void copy_charAll() {
        // Joins every word of every page, each preceded by "\r\n", so the text starts with a line
        // break. For example, pages ["a"] and ["b","c"] give "\r\na\r\nb\r\nc", 9 characters. The
        // 1200 limit counts these separators too.
        List<String> shareList = new ArrayList<>();
        result_share = "";
        for (int i = 0; i < resultList.size(); i++) {
            List<PpOcrResultBean.DataBean.ResultBean.WordsResultBean> singleTextList = resultList.get(i);
            for (int j = 0; j < singleTextList.size(); j++) {
                result_share = result_share + "\r\n" + singleTextList.get(j).getWords();
            }
        }
        if (result_share.length() > 1200) {
            alertText("复制的内容已超出微信限制(1200字符)， 无法正常发送给微信好友。");
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(result_share);
        showToast("复制成功，可以发给朋友们了。");
    }

    //复制单个到剪切板
    private void copy_char() {
        // Copies the stored text for the page in the editor, which includes saved edits; before any
        // page is loaded that is the empty text.
        result_share = curOcrResult;
        if (result_share.length() > 1200) {
            alertText("复制的内容已超出微信限制(1200字符)， 无法正常发送给微信好友。");
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(result_share);
        showToast("复制成功，可以发给朋友们了。");
    }

    /**
     * 分享Txt文件
     */
    private void shareTxtFile() {
        // Writes the current page's stored text to a dated .txt file under external storage, then
        // passes both the text and the full file path to the share screen.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PaiPai/";
        String fileName = "/拍拍" + DateUtil.getDate() + ".txt";
        FileUtil.writeTxtToFile(curOcrResult, filePath, fileName);
        Intent intent = new Intent();
        intent.setClass(context, ShareTxtFileActivity.class);
        intent.putExtra("result_share", curOcrResult);
        intent.putExtra("filePath", filePath + fileName);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only retakes that return data are handled. The camera's list replaces imglist and the
        // thumbnails are rebuilt around it.
        if (requestCode == Config.RETAKEPHOTO && data != null) {
            imglist = (List<imgPathBean>) data.getSerializableExtra("listobj");
            // initRvBottomImage sets the field curPosition to 0, so the returned position is put
            // back into it: the retaken page is the selected one.
            int curPosition = data.getExtras().getInt("curPosition");
            dismisCropView();
            initRvBottomImage();
            this.curPosition = curPosition;
            imgAdapter.setSelectedIndex(curPosition);
            recycleView2.scrollToPosition(curPosition);
            // Only the retaken page is sent for recognition again, at its returned position.
            uploadSingleOcrImg(imglist.get(curPosition).getPath(), curPosition);
            LogUtil.e("ocr->", "imglist.size():" + imglist.size() + " curPosition:" + curPosition);
        }
    }

    //上传图片识别 - 单张识别（position 为 -1 时为首次单张识别）
    private void uploadSingleOcrImg(String path, int position) {
        startAnim("正在识别中...");
        iv_bkg.setVisibility(View.VISIBLE);
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Sends the image as a multipart part named "file".
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        HttpMethods.getInstance()
                .getPpApi()
                .uploadFile(filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PpOcrResultBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel a request that is still pending.
                        uploads.add(d);
                    }

                    @Override
                    public void onNext(PpOcrResultBean bean) {
                        dismissProgress();
                        // A non-zero error shows the server message and changes nothing; the
                        // overlay is then cleared by onComplete or onError.
                        if (bean.getError() != 0) {
                            showToast(bean.getMsg());
                            return;
                        }
                        // Joins the words with "\r\n". While the text is still empty, the next
                        // word replaces it, so there is no leading separator: ["x","y"] gives
                        // "x\r\ny".
                        if (position != -1) {
                            String ocrString = "";
                            for (int i = 0; i < bean.getData().getResult().getWords_result().size(); i++) {
                                if (StringUtils.isEmpty(ocrString)) {
                                    ocrString = bean.getData().getResult().getWords_result().get(i).getWords();
                                } else {
                                    ocrString = ocrString + "\r\n" + bean.getData().getResult().getWords_result().get(i).getWords();
                                }
                            }
                            // Overwrites the page's entries in place, so every list must already
                            // have an entry at position.
                            resultList.set(position, bean.getData().getResult().getWords_result());
                            logIdList.set(position, bean.getData().getResult().getLog_id());
                            ocrTextList.set(position, ocrString);
                            initResultTextView(ocrTextList, position);
                            imglist.get(position).setLog_id("" + bean.getData().getResult().getLog_id());
                            // The record is replaced by deleting it and then inserting it again
                            // under the same curTime. All four lists are written fresh and the
                            // date is set to now.
                            photoDal.deleteByTime(curTime);
                            LogUtil.e("ocr->", "delete curTime:" + curTime);
                            pathList = new ArrayList<>();
                            for (int i = 0; i < imglist.size(); i++) {
                                pathList.add(imglist.get(i).getPath());
                            }
                            String logIdListJson = gson.toJson(logIdList);
                            String pathJson = gson.toJson(pathList);
                            String resultStringJson = gson.toJson(resultList);
                            String ocrTextListJson = gson.toJson(ocrTextList);
                            imgPathBean bean1 = new imgPathBean();
                            bean1.setNumber("" + pathList.size());
                            bean1.setName("");
                            bean1.setDate("" + DateUtil.getThisYearDatetime());
                            bean1.setDateUid("" + curTime);
                            bean1.setPath(pathJson);
                            bean1.setLog_id(logIdListJson);
                            bean1.setResultListJson(resultStringJson);
                            bean1.setOcrResult(ocrTextListJson);
                            photoDal.insert(bean1);
                            cachePut.putCacheBooleanG(context, "isSingleTakePhoto", "IsFirst", true);
                            LogUtil.e("ocr->", "重新插入 curTime:" + curTime);
                        } else {
                            // In this branch every word, including the first, gets a leading
                            // "\r\n": ["x","y"] gives "\r\nx\r\ny".
                            String ocrString = "";
                            imgPathBean pathBean = new imgPathBean();
                            for (int i = 0; i < bean.getData().getResult().getWords_result().size(); i++) {
                                ocrString = ocrString + "\r\n" + bean.getData().getResult().getWords_result().get(i).getWords();
                            }
                            // The first result adds the entry; a repeat single recognition
                            // replaces index 0, so this mode holds at most one page.
                            if (resultList.size() == 0) {
                                resultList.add(bean.getData().getResult().getWords_result());
                                logIdList.add(bean.getData().getResult().getLog_id());
                                ocrTextList.add(ocrString);
                            } else {
                                resultList.set(0, bean.getData().getResult().getWords_result());
                                logIdList.set(0, bean.getData().getResult().getLog_id());
                                ocrTextList.set(0, ocrString);
                            }
                            String resultStringJson = gson.toJson(resultList);
                            String logIdListJson = gson.toJson(logIdList);
                            String pathJson = gson.toJson(pathList);
                            String ocrTextListJson = gson.toJson(ocrTextList);
                            // A new time key each run means a new record is inserted; no existing
                            // record is deleted on this path.
                            curTime = "" + System.currentTimeMillis();
                            pathBean.setNumber("1");
                            pathBean.setName("");
                            pathBean.setDate("" + DateUtil.getThisYearDatetime());
                            pathBean.setDateUid("" + curTime);
                            pathBean.setPath(pathJson);
                            pathBean.setResultListJson(resultStringJson);
                            pathBean.setLog_id(logIdListJson);
                            pathBean.setOcrResult(ocrTextListJson);
                            // imglist becomes the single record bean, whose path is the JSON of
                            // pathList; downloadFile rebuilds it from pathList in single mode.
                            imglist = new ArrayList<>();
                            imglist.add(pathBean);
                            photoDal.insert(pathBean);
                            cachePut.putCacheBooleanG(context, "isSingleTakePhoto", "IsFirst", true);
                            initResultTextView(ocrTextList, 0);
                        }

                        iv_bkg.setVisibility(View.INVISIBLE);
                        // Stores the remaining free count from the response.
                        cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", bean.getData().getFree_times());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("" + e.getMessage());
                        stopAnim();
                    }

                    @Override
                    public void onComplete() {
                        stopAnim();
                    }
                });
    }


    //上传图片识别- 批量识别
    private void uploadOcrImg(int i) {
        // Runs once per image and then once more with i equal to the size, which ends the batch.
        // Each call is made from the previous response, so uploads go one at a time in order.
        startAnim("正在识别中(" + (i + 1) + "/" + imglist.size() + ")...");
        progress_bar.setProgress(i);
        LogUtil.e("ocr->", "正在识别中(" + (i + 1) + "/" + imglist.size() + ")...");
        // Every image has added exactly one entry to each list, by success or error, so logIdList
        // lines up with imglist here. The whole batch is then inserted as a single record under a
        // new curTime.
        if (i >= imglist.size()) {
            //表示识别完成
            stopAnim();
            progress_bar.setVisibility(View.GONE);
            iv_bkg.setVisibility(View.INVISIBLE);
            initResultTextView(ocrTextList, 0);
            imgAdapter.setSelectedIndex(0);
            imgAdapter.setLoadingIndex(-1);
            recycleView2.scrollToPosition(0);
            pathList = new ArrayList<>();
            for (int j = 0; j < imglist.size(); j++) {
                imglist.get(j).setLog_id(logIdList.get(j));//将识别完成的logId写入imgList 有利于编辑后单张识别
                pathList.add(imglist.get(j).getPath());
            }
            String pathJson = gson.toJson(pathList);
            String resultStringJson = gson.toJson(resultList);
            String logIdListJson = gson.toJson(logIdList);
            String ocrListJson = gson.toJson(ocrTextList);
            curTime = "" + System.currentTimeMillis();
            LogUtil.e("ocr->", "批量插入 curTime:" + curTime);
            imgPathBean bean = new imgPathBean();
            bean.setNumber("" + pathList.size());
            bean.setName("");
            bean.setDate("" + DateUtil.getThisYearDatetime());
            bean.setDateUid(curTime);
            bean.setPath(pathJson);
            bean.setLog_id(logIdListJson);
            bean.setResultListJson(resultStringJson);
            bean.setOcrResult(ocrListJson);
            photoDal.insert(bean);
            cachePut.putCacheBooleanG(context, "isSingleTakePhoto", "IsFirst", true);
            return;
        }
        // Marks the thumbnail being sent, scrolls to it and shows that image as the background.
        imgAdapter.setLoadingIndex(i);
        recycleView2.scrollToPosition(i);
        iv_bkg.setVisibility(View.VISIBLE);
        Glide.with(context).load(imglist.get(i).getPath()).into(iv_bkg);
        File file = new File(imglist.get(i).getPath());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        HttpMethods.getInstance()
                .getPpApi()
                .uploadFile(filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PpOcrResultBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        uploads.add(d);
                    }

                    @Override
                    public void onNext(PpOcrResultBean bean) {
                        try {
                            // A success appends one entry to each of the three lists. The first
                            // page goes into the editor right away, while the rest are still
                            // uploading.
                            if (bean.getError() == 0) {
                                String ocrString = "";
                                for (int i = 0; i < bean.getData().getResult().getWords_result().size(); i++) {
                                    if (StringUtils.isEmpty(ocrString)) {
                                        ocrString = bean.getData().getResult().getWords_result().get(i).getWords();
                                    } else {
                                        ocrString = ocrString + "\r\n" + bean.getData().getResult().getWords_result().get(i).getWords();
                                    }
                                }
                                ocrTextList.add(ocrString);
                                resultList.add(bean.getData().getResult().getWords_result());
                                logIdList.add(bean.getData().getResult().getLog_id());
                                if (depth == 0) {
                                    initResultTextView(ocrTextList, 0);
                                }
                                depth = depth + 1;
                                uploadOcrImg(depth);
                                cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", bean.getData().getFree_times());
                            } else {
                                // A non-zero error is a failed page, as in onError: its message
                                // shows and the batch goes on.
                                onError(new Exception(bean.getMsg()));
                            }
                        } catch (Exception e) {
                            Log.e("ocr->", "" + e.getMessage());
                            onError(e);
                        }

                    }

                    // Adds empty placeholders (no text, no words, log id "-1") so the later pages
                    // keep their indexes, marks the thumbnail as failed and moves on to the next
                    // image.
                    @Override
                    public void onError(Throwable e) {
                        showToast("" + e.getMessage());
                        String ocrString = "";
                        ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean> list = new ArrayList<>();
                        ocrTextList.add(ocrString);
                        resultList.add(list);
                        logIdList.add("-1");
                        imgAdapter.setErrorIndex(depth);
                        depth = depth + 1;
                        uploadOcrImg(depth);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    void startAnim(String msg) {
        // Skips if loading is already shown, so during a batch only the first call has any effect.
        if (isloading) {
            return;
        }

        // Consuming every touch on the overlay keeps taps from reaching the views beneath it.
        ll_loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) iv.getBackground();
        }
        // The start is posted to the view's message queue, so isloading and the visible overlay
        // are set only when that runnable runs, not when startAnim returns.
        iv.post(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(20);
                animationDrawable.start();
                isloading = true;
                ll_loading.setVisibility(View.VISIBLE);

            }
        });
    }

    void stopAnim() {
        // Needs a drawable that startAnim has already stored.
        animationDrawable.stop();
        isloading = false;
        ll_loading.setVisibility(View.GONE);
    }


    private void getWordFile(String logId) {
        // Asks the server to build a Word document from the comma-joined log ids with type "1",
        // then downloads the file named in the response.
        Observable<WordBean> observable = HttpMethods.getInstance().getPpApi().toWords(logId, "1");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WordBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Offline shows the network settings dialog instead of the progress
                        // dialog; the request itself is not cancelled here.
                        if (!NetWorkUtils.isNetworkConnected(context)) {
                            DialogUtils.showSetNetDialog(context);
                        } else {
                            showProgressDialog("生成文档中（1/2）...");
                        }

                    }

                    @Override
                    public void onNext(WordBean bean) {
                        try {
                            if (bean.getError() == 0) {
                                String url = bean.getData().getFile_name();
                                dismissProgress();
                                downloadFile(url);
                            } else {
                                showToast("" + bean.getMsg());
                            }
                        } catch (Exception e) {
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

    private void getWordFileVip(String logId, String type) {
        // Same request as getWordFile, with the document type supplied by the caller; the only
        // caller passes "2".
        Observable<WordBean> observable = HttpMethods.getInstance().getPpApi().toWords(logId, type);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WordBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (!NetWorkUtils.isNetworkConnected(context)) {
                            DialogUtils.showSetNetDialog(context);
                        } else {
                            showProgressDialog("生成文档中（1/2）...");
                        }

                    }

                    @Override
                    public void onNext(WordBean bean) {
                        try {
                            if (bean.getError() == 0) {
                                dismissProgress();
                                String url = bean.getData().getFile_name();
                                downloadFile(url);
                            } else {
                                showToast("" + bean.getMsg());
                            }
                        } catch (Exception e) {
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
    protected void onStop() {
        super.onStop();
        // The progress dialog is closed whenever the screen stops, for example while a share
        // screen is open.
        dismissProgress();
        Log.e("ocr->", "onStop--dismissProgress()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending recognition requests so their callbacks no longer touch this screen; the
        // export requests are not in this set.
        uploads.dispose();
    }

    public void downloadFile(String url) {
        // Saves the document as a .docx named with the current time under a "paipai" folder in
        // external storage.
        DownloadUtil.get().download(
                url,
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/paipai",
                "拍拍取字" + DateUtil.getDateTimeFormat(System.currentTimeMillis()) + ".docx",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog("生成文档中（2/2）...");
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        Log.e("ocr->", "下载成功。\n" + file.getAbsolutePath());
                        filePath = file.getAbsolutePath();
                        Intent intent = new Intent();
                        if (isWordVip) {
                            intent.setClass(context, ShareWordVipActivity.class);
                        } else {
                            intent.setClass(context, ShareWordActivity.class);
                        }
                        // In single mode, imglist is replaced by one bean holding the photo path
                        // from pathList, so the share screen gets a real path.
                        if (!isMulti) {
                            imgPathBean bean = new imgPathBean();
                            bean.setPath(pathList.get(0));
                            imglist = new ArrayList<>();
                            imglist.add(bean);
                            intent.putExtra("imglist", (Serializable) imglist);
                        } else {
                            intent.putExtra("imglist", (Serializable) imglist);
                        }
                        intent.putExtra("resultList", resultList);
                        intent.putExtra("imglist", (Serializable) imglist);
                        intent.putExtra("filePath", filePath);
                        startActivity(intent);
                        Log.e("ocr->", "startActivity()");

                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Only the 0 percent step is logged; other progress values are ignored.
                        if (progress == 0) {
                            Log.e("ocr->", "下载中 : " + progress + "%");
                        }
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Log.e("ocr->", "下载失败 : " + e.getLocalizedMessage());
                        dismissProgress();
                        // The toast is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("生成文档失败" + e.getMessage());
                            }
                        });

                    }
                });


    }


}
