/*
 * Shows the stored recognition records as a two-column grid, lets the user mark records and delete
 * them, and hands either a tapped record or newly picked gallery images to
 * CharEditTextResultActivity. init sets the title and loads the user's statistics from the network
 * into the two counters, while onResume re-reads every record from curPhotoDal and rebuilds the
 * grid. Selection mode is held jointly by isDeleteing and the text of tv_right_more, which onClick
 * reads to decide which way to toggle. Deleting removes records by their date uid and then reloads
 * the screen through notifyData.
 */
package com.tordara.ocr.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.adapter.CurPhotosListAdapter;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PpOcrResultBean.DataBean.ResultBean.WordsResultBean;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.db.curPhotoDal;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.camera.PermissionCallback;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CurPhotosActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_word_count)
    TextView tv_word_count;
    @BindView(R.id.tv_word_time)
    TextView tv_word_time;
    @BindView(R.id.ll_nodata)
    LinearLayout ll_nodata;
    @BindView(R.id.rl_delete_img)
    RelativeLayout rl_delete_img;
    @BindView(R.id.tv_right_more)
    TextView tv_right_more;

    /**
     * Grid adapter, created anew by each initRecycleView call over imglist.
     */
    private CurPhotosListAdapter adapter;
    private curPhotoDal photoDal;
    /**
     * Result of the last database query; its beans are added by reference into imglist.
     */
    private ArrayList<imgPathBean> curlist;
    /**
     * List the adapter shows and the item click listener indexes by position, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<imgPathBean> imglist;
    /**
     * True while in selection mode, where tapping an item flips its selection instead of opening
     * the record.
     */
    private boolean isDeleteing = false;
    /**
     * After initRecycleView this holds only the result lists parsed for the last record; each
     * record keeps its own copy through setResultList.
     */
    private ArrayList<ArrayList<WordsResultBean>> resultList = new ArrayList<>();

    @Override
    public int loadView() {
        return R.layout.activity_cur_photos;
    }

    @Override
    public void init() {
        super.init();
        tv_title.setText("最近");
        initUserdata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyData();
    }

    /**
     * Reloads every record from the database, shows either the grid or the empty view, and always
     * leaves selection mode.
     */
    private void notifyData() {
        photoDal = new curPhotoDal(this);
        if (imglist != null) {
            imglist.clear();
        } else {
            imglist = new ArrayList<>();
        }
        // queryAll supplies the full record set each time, so a deleted record disappears on the
        // next reload.
        curlist = photoDal.queryAll();
        for (int i = 0; i < curlist.size(); i++) {
            imglist.add(curlist.get(i));
        }
        Log.e("jun->", "imglist:" + imglist.size());
        if (imglist.size() > 0) {
            recycleView.setVisibility(View.VISIBLE);
            ll_nodata.setVisibility(View.GONE);
            // Every resume builds the adapter again, so records added since the last one get
            // their paths and results parsed too.
            initRecycleView();
        } else {
            recycleView.setVisibility(View.GONE);
            ll_nodata.setVisibility(View.VISIBLE);
        }
        // Selection mode ends: the label is reset to "选择", which onClick compares against to
        // decide the current mode, and the delete bar goes.
        tv_right_more.setVisibility(View.VISIBLE);
        tv_right_more.setText("选择");
        isDeleteing = false;
        rl_delete_img.setVisibility(View.GONE);
    }

    /**
     * Each record stores its image paths and recognition results as JSON strings, which are parsed
     * onto the bean before the adapter sees it; a path string such as ["a.jpg","b.jpg"] becomes a
     * list of two paths.
     */
    private void initRecycleView() {
        for (int i = 0; i < imglist.size(); i++) {
            ArrayList<String> list = gson.fromJson(imglist.get(i).getPath(), new TypeToken<List<String>>() {
            }.getType());
            resultList = gson.fromJson(imglist.get(i).getResultListJson(), new TypeToken<ArrayList<List<WordsResultBean>>>() {
            }.getType());
            imglist.get(i).setList(list);
            imglist.get(i).setResultList(resultList);
        }

        adapter = new CurPhotosListAdapter(R.layout.item_nine_grid, imglist, context);
        // Two columns per row.
        recycleView.setLayoutManager(new GridLayoutManager(this, 2));
        recycleView.setAdapter(adapter);

        // In selection mode a tap flips the record's isSelect flag and redraws the grid; otherwise
        // the result screen opens in "multi" mode with the record's date uid under "photoTime".
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isDeleteing) {//原是删除状态
                    if (imglist.get(position).isSelect()) {
                        imglist.get(position).setSelect(false);
                    } else {
                        imglist.get(position).setSelect(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, CharEditTextResultActivity.class);
                    intent.putExtra("filePath", "multi");
                    intent.putExtra("photoTime", imglist.get(position).getDateUid());
                    startActivity(intent);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * Dispatches the toolbar, bottom buttons and delete bar clicks.
     */
    @OnClick({R.id.iv_back, R.id.tv_right_more, R.id.tv_takePhoto, R.id.tv_input, R.id.rl_delete_img})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_input:
                // The gallery is launched and this screen stays until the picked images arrive in
                // onActivityResult below.
                openPhotos();
                break;
            // Returns to the previous screen, just as the back arrow does.
            case R.id.tv_takePhoto:
                finish();
                break;
            case R.id.tv_right_more:
                // The label decides the mode: "选择" enters selection mode, shows the delete bar and
                // switches the label to "取消"; any other label leaves the mode.
                if (tv_right_more.getText().toString().equals("选择")) {
                    rl_delete_img.setVisibility(View.VISIBLE);
                    isDeleteing = true;
                    tv_right_more.setText("取消");
                } else {
                    isDeleteing = false;
                    tv_right_more.setText("选择");
                    rl_delete_img.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_delete_img:
                // Collects the date uid of each selected record; these uids are the keys
                // deleteByTime removes by. With three records selected the popup title reads
                // "删除3条识别记录".
                ArrayList<String> deleteImgList = new ArrayList<>();
                for (int i = 0; i < imglist.size(); i++) {
                    if (imglist.get(i).isSelect()) {
                        deleteImgList.add(imglist.get(i).getDateUid());
                    }
                }

                // The popup is kept in popupView so the confirm listener can dismiss it.
                popupView = new XPopup.Builder(context)
                        .asConfirm("删除" + deleteImgList.size() + "条识别记录", "这些识别记录将从手机中删除。",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Each record is deleted one by one before notifyData
                                        // re-queries the database, so the grid rebuilt afterwards
                                        // no longer contains them.
                                        for (int i = 0; i < deleteImgList.size(); i++) {
                                            photoDal.deleteByTime(deleteImgList.get(i));
                                        }
                                        dismissProgress();
                                        isDeleteing = false;
                                        rl_delete_img.setVisibility(View.GONE);
                                        popupView.dismiss();
                                        notifyData();
                                    }
                                })
                        .show();
                break;
        }
    }

    /**
     * Opens the multi-image gallery picker, but only once storage read permission is held.
     */
    private void openPhotos() {
        int permission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without the permission on API 16 and above, only the request is made and the gallery
        // stays closed; onRequestPermissionsResult has no branch for this code, so the picker
        // opens only on a later tap.
        if (permission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_EXTERNAL_STORAGE);
        } else {
            // Allows up to 99 images. Request code CHOOSE_REQUEST must match the check in onActivityResult.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(99)
                    .minSelectNum(0)
                    .imageSpanCount(4)
                    .selectionMode(2)
                    .previewImage(true)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/tordara/img")
                    .compress(true)
                    .isGif(false)
                    .openClickSound(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Settings dialog kept so showToSettingDialog can tell whether one is already showing.
     */
    private AlertDialog dialog;
    /**
     * Request codes that tell camera and storage permission answers apart in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;
    private BasePopupView popupView;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CHOOSE_REQUEST is the request code passed to forResult in openPhotos.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            // Only a non-empty selection starts recognition. Each picked image becomes a bean
            // holding just its path, in a list of its own: the field imglist is the grid's list.
            if (selectList.size() > 0) {
                ArrayList<imgPathBean> imglist = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    imgPathBean bean = new imgPathBean();
                    bean.setPath(selectList.get(i).getPath());
                    imglist.add(bean);
                }

                // The result screen is started through an explicit component name with the
                // new-task flag, passing "multi" and the path-only beans under "listobj".
                Intent intent = new Intent("android.intent.action.MAIN");
                ComponentName comp = new ComponentName("com.tordara.ocr", "com.tordara.ocr.ui.activity.CharEditTextResultActivity");
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("filePath", "multi");
                intent.putExtra("listobj", imglist);
                startActivity(intent);
            }
        }
    }

    /**
     * Media chosen in the last gallery pick.
     */
    private List<LocalMedia> selectList;

    /**
     * Only the camera request code is handled: an empty result or a denial shows the
     * camera-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),
                        R.string.camera_permission_required, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests camera permission under PERMISSIONS_REQUEST_CAMERA, so a denial reaches the toast
     * in onRequestPermissionsResult; it returns false.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public boolean onRequestPermission() {
            ActivityCompat.requestPermissions(CurPhotosActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
    };

    /**
     * Loads word count and time saved for the header, but only when the cached "uniqid" value is
     * present; otherwise the settings dialog is shown and no request is made.
     */
    private void initUserdata() {
        String imei = cacheG.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "uniqid");
        if (StringUtils.isEmpty(imei)) {
            showToSettingDialog();
            return;
        }
        // The request runs on the io scheduler and its callbacks on the main thread, so the views
        // can be set directly in onNext.
        Observable<LoginBean> observable = HttpMethods.getInstance().getPpApi().getUserData();
        observable
                .subscribeOn(Schedulers.io())               //子线程访问网络
                .observeOn(AndroidSchedulers.mainThread())  //回调到主线程
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Without a network connection the network dialog is shown and no progress
                        // dialog appears, though the request still proceeds.
                        if (!NetWorkUtils.isNetworkConnected(context)) {
                            DialogUtils.showSetNetDialog(context);
                            return;
                        }
                        showProgressDialog("加载中...");
                    }

                    @Override
                    public void onNext(LoginBean bean) {
                        try {
                            // Error code 0 means success; the save time is shown with "分钟" and the
                            // word count with "个", for example 12 becomes "12分钟".
                            if (bean.getError() == 0) {
                                tv_word_time.setText(bean.getData().getSave_time() + "分钟");
                                tv_word_count.setText(bean.getData().getWord_count() + "个");
                            } else {
                                showToast("" + bean.getMsg());
                            }
                        } catch (Exception e) {
                            DialogUtils.ShowMsgDialog(context, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both onError and onComplete dismiss the progress dialog opened in
                        // onSubscribe, so it closes whichever way the request ends.
                        dismissProgress();
                        showToast("" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

    /**
     * Returns early when the dialog is already showing, so repeated calls never stack dialogs; it
     * cannot be cancelled by tapping outside or pressing back.
     */
    private void showToSettingDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("请还没授予软件相关权限，请前往设置。")
                .setCancelable(false)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Here dialog is the activity field, since the listener's own parameter is
                        // named dialogInterface; the user is then sent to the app's permission
                        // settings.
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(context);
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

}
