/*
 * Runs the document-camera screen: each capture is either sent straight to
 * CharEditTextResultActivity (single mode) or added to a horizontal tray of thumbnails that "一键识别"
 * later sends as one list (continuous mode). When started with a "curPosition" extra, the screen
 * instead replaces one item of the caller's list and hands the list back through setResult. The
 * flags isMuLiDoing, isModifying and isReTake, with the index notiftItemPosition, decide what
 * takePictureCallback does with each new picture and what the bottom-left button means. A free-use
 * quota (vip_type, freeTimes) is loaded from the cache in onResume and refreshed from the server
 * in initUserdata. Non-members lose one count per shot and get a membership dialog at zero.
 * Payment runs through Pay, and EventBus PayEvent messages arriving in payResult trigger another
 * user-data request.
 */
package com.tordara.ocr.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.adapter.ImgListAdapter;
import com.tordara.ocr.data.Config;
import com.tordara.ocr.data.bean.LoginBean;
import com.tordara.ocr.data.bean.PayBean;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.camera.Camera1Control;
import com.tordara.ocr.ui.camera.CameraThreadPool;
import com.tordara.ocr.ui.camera.CameraView;
import com.tordara.ocr.ui.camera.PermissionCallback;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.utils.CachePut;
import com.tordara.ocr.ui.utils.DialogUtils;
import com.tordara.ocr.ui.utils.FileUtil;
import com.tordara.ocr.ui.utils.LogUtil;
import com.tordara.ocr.ui.utils.NetWorkUtils;
import com.tordara.ocr.ui.utils.PayUtils;
import com.tordara.ocr.ui.utils.StringUtils;
import com.tordara.ocr.ui.view.BaseScrollPickerView;
import com.tordara.ocr.ui.view.CameraCropPopup;
import com.tordara.ocr.ui.view.CustomLinearLayoutManager;
import com.tordara.ocr.ui.view.StringScrollPicker;
import com.tordara.ocr.ui.view.popup.ChosePayTypePopup;
import com.tordara.ocr.ui.view.popup.CustomPopWindow;
import com.tordara.ocr.ui.view.popup.OpenVipResultPopup;
import com.tordara.ocr.ui.view.popup.WebViewPopup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends BaseActivity {

    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    /**
     * Request code for the phone-state permission; a single granted result in
     * onRequestPermissionsResult reads imei again.
     */
    private static final int REQUEST_PHONE_STATE = 1045;
    @BindView(R.id.album_button)
    LinearLayout album_button;
    @BindView(R.id.top_right_view)
    ImageView take_setting;
    @BindView(R.id.top_lift_view)
    LinearLayout take_cur;
    @BindView(R.id.alivc_video_picker_view)
    StringScrollPicker mPickerView;
    @BindView(R.id.camera_view)
    CameraView cameraView;
    @BindView(R.id.contentView)
    FrameLayout contentView;
    @BindView(R.id.crop_view)
    CropImageView cropView1;
    @BindView(R.id.free_times)
    TextView tv_free_times;
    @BindView(R.id.ll_retake_photo1)
    LinearLayout ll_retake_photo1;
    @BindView(R.id.rl_bottom)
    RelativeLayout rl_bottom;
    @BindView(R.id.rightTopView)
    LinearLayout rightTopView;
    @BindView(R.id.ll_delete1)
    LinearLayout ll_delete1;
    @BindView(R.id.pop_layout)
    LinearLayout pop_layout;
    @BindView(R.id.ll_crop)
    LinearLayout ll_crop;
    @BindView(R.id.light_button)
    LinearLayout light_button;
    @BindView(R.id.bt_tips)
    Button bt_tips;
    @BindView(R.id.imagelist)
    RecyclerView recyclerView;
    @BindView(R.id.iv_light)
    ImageView iv_light;
    @BindView(R.id.tv_light)
    TextView tv_light;
    @BindView(R.id.iv_bottom_right)
    ImageView iv_bottom_right;
    @BindView(R.id.iv_bottom_left)
    ImageView iv_bottom_left;
    @BindView(R.id.tv_bottom_right)
    TextView tv_bottom_right;
    @BindView(R.id.tv_bottom_left)
    TextView tv_bottom_left;
    @BindView(R.id.top_right_vip)
    ImageView top_right_vip;
    @BindView(R.id.ll_no_power)
    RelativeLayout ll_no_power;
    /**
     * 0 means a non-member. Any other value lifts the free-count checks in onClick and
     * openAlbumOrStartOcr. It is loaded from the cache in onResume and again after each successful
     * initUserdata.
     */
    private int vip_type;
    /**
     * Tray index that the next photo or crop result should replace, with -1 meaning none. The crop
     * popup's retake choice sets it, and takePictureCallback reads it and resets it to -1.
     */
    private int notiftItemPosition = -1;
    private ImgListAdapter adapter;
    /**
     * Backs ImgListAdapter, so it must stay the same list object that the adapter was built with.
     * In continuous mode it is the tray; in modifying mode it is the list passed in as "listobj".
     * showSinglePhoto empties it.
     */
    private List<imgPathBean> imglist;
    public CacheGet cacheG;
    public CachePut cachePut;
    /**
     * Picker choice saved under "isSingle": true is single-shot recognition, false is continuous
     * shooting.
     */
    private boolean isSingleTakePhoto;
    private File outputFile;
    private String outputPath;
    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True while the tray is in use (set by showMultPhoto, cleared by showSinglePhoto). It
     * switches the album button between opening the gallery and sending the tray, and sets what
     * the top-left button does.
     */
    private boolean isMuLiDoing = false;
    private boolean isTakingPhotos = false;
    /**
     * Local count of remaining free recognitions shown in tv_free_times. Each non-member shot that
     * is not a retake lowers it by one.
     */
    private int freeTimes = 0;
    /**
     * Given to the camera control in init; asks for CAMERA under PERMISSIONS_REQUEST_CAMERA, and
     * onRequestPermissionsResult handles the answer.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public boolean onRequestPermission() {
            ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
    };
    private CameraCropPopup cropPopup;
    /**
     * Cached flag "IsFirstStart", true when no value is stored; while true, onCreate shows the
     * WebViewPopup.
     */
    private boolean isFirst = true;
    /**
     * Tray layout manager; setmCanVerticalScroll(false) is applied while a retake is pending and
     * set back to true when it ends.
     */
    private CustomLinearLayoutManager layout;
    private List<LocalMedia> selectList;
    /**
     * Index read from the "curPosition" extra; any value other than -1 puts the screen into
     * modifying mode.
     */
    private int needNotifyPosition = -1;
    /**
     * True when the screen was opened to replace one item of a list passed in by the caller.
     */
    private boolean isModifying = false;
    /**
     * True from the crop popup's retake choice until the replacement photo arrives or the retake
     * is cancelled. While it is set, tray clicks are ignored and no free count is taken.
     */
    private boolean isReTake = false;
    /**
     * Chooses among three outcomes for each capture: replace needNotifyPosition and return the
     * list (modifying), open the result screen (single), or update the tray (continuous). Example:
     * tray of 2 with notiftItemPosition -1 appends a third item and notifies insertion at index 2.
     */
    private CameraView.OnTakePictureCallback takePictureCallback = new CameraView.OnTakePictureCallback() {
        @Override
        public void onPictureTaken(final Bitmap bitmap, final String path) {
            // The whole outcome is posted to the main-thread handler, so list and view changes
            // happen on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isTakingPhotos = false;
                    if (isModifying) {
                        imgPathBean bean = new imgPathBean();
                        bean.setPath(path);
                        // Uses set, not add, so the list keeps its size and the caller gets the
                        // same positions back.
                        imglist.set(needNotifyPosition, bean);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(needNotifyPosition);
                                cameraView.getCameraControl().pause();
                            }
                        });
                        // The activity finishes right after setResult, so the caller's
                        // onActivityResult receives the list.
                        Intent intent = new Intent();
                        intent.putExtra("listobj", (Serializable) imglist);
                        intent.putExtra("curPosition", needNotifyPosition);
                        // The caller gets the whole list plus the changed index under result code
                        // RETAKEPHOTO.
                        setResult(Config.RETAKEPHOTO, intent);
                        finish();
                        dismissProgress();
                    } else {
                        if (isSingleTakePhoto) {
                            // In single mode the preview is paused and only the saved file path is
                            // passed on.
                            cameraView.getCameraControl().pause();
                            Intent intent = new Intent();
                            intent.setClass(context, CharEditTextResultActivity.class);
                            intent.putExtra("filePath", path);
                            startActivity(intent);
                            dismissProgress();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //重拍托盘区域的图片
                                    if (notiftItemPosition != -1) {
                                        Log.e("dev->", "重拍托盘区域的图片" + notiftItemPosition);
                                        // Retake branch: replaces the chosen tray item and unlocks
                                        // the layout's scrolling. It then resets the index to -1
                                        // and clears the adapter's highlight.
                                        isReTake = false;
                                        dismissProgress();
                                        imgPathBean bean = new imgPathBean();
                                        bean.setPath(path);
                                        imglist.set(notiftItemPosition, bean);
                                        layout.setmCanVerticalScroll(true);
                                        adapter.notifyItemChanged(notiftItemPosition);
                                        notiftItemPosition = -1;
                                        adapter.setSelectedReTakeIndex(notiftItemPosition);
                                        showMultPhoto();
                                    } else {
                                        dismissProgress();
                                        // imglist is null when the activity was started without a
                                        // "listobj" extra.
                                        if (imglist == null) {
                                            imglist = new ArrayList<>();
                                        }
                                        imgPathBean bean = new imgPathBean();
                                        bean.setPath(path);
                                        imglist.add(bean);
                                        // Only the first photo needs initRecycleView, which
                                        // creates the adapter. Later photos notify an insertion at
                                        // the last index and scroll to it. Example: size 4 inserts
                                        // at 3 and scrolls to 3.
                                        if (imglist.size() > 1) {
                                            adapter.notifyItemInserted(imglist.size() - 1);
                                            recyclerView.scrollToPosition(imglist.size() - 1);
                                            showMultPhoto();
                                            showTakePicture();
                                        } else {
                                            initRecycleView();
                                            showMultPhoto();
                                            showTakePicture();
                                        }
                                    }

                                }
                            });
                        }
                    }
                }
            });
        }
    };

    @Override
    public int loadView() {
        return R.layout.pp_take_picture;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Preview height is width × 4 / 3, and the bottom bar takes the rest of the screen.
        // Example: 1080 × 2340 gives a preview of 1440 and a bottom bar of 900.
        super.onCreate(savedInstanceState);

        //<editor-fold desc="对状态栏处理并按比例设置预览区域和底部区域的高度">
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //动态计算比例
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = getScreenWidth() * 4 / 3;
        int contentHeight = params.height;
        contentView.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = rl_bottom.getLayoutParams();
        params1.height = getScreenHight() - contentHeight;
        rl_bottom.setLayoutParams(params1);

        //</editor-fold>
        EventBus.getDefault().register(CameraActivity.this);
        isFirst = cacheG.getCacheBooleanG(MyApp.getAppContext(), "isSingleTakePhoto", "IsFirstStart", true);
        if (isFirst) {
            showXieYi();
        }

    }

    private void showXieYi() {
        // The popup ignores outside touches; its refuse callback closes this activity.
        WebViewPopup popup = new WebViewPopup(context);
        new XPopup.Builder(context)
                .atView(rl_bottom)
                .dismissOnTouchOutside(false)
                .asCustom(popup)
                .show();

        popup.setmListener(new WebViewPopup.OnSelectedRefuse() {
            @Override
            public void onRefuse() {
                CameraActivity.this.finish();
            }
        });
    }

    private int getScreenWidth() {
        // Both size helpers read the default display's metrics from the window service.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private int getScreenHight() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    @Override
    public void init() {
        super.init();
        setOrientation(getResources().getConfiguration());
        cacheG = new CacheGet();
        cachePut = new CachePut();
        initParams();
        cameraView.getCameraControl().setPermissionCallback(permissionCallback);
        Intent intent = getIntent();
        // May be null when the extra is missing; in this method it is only dereferenced when
        // curPosition is given.
        imglist = (ArrayList)getIntent().getSerializableExtra("listobj");
        needNotifyPosition = intent.getIntExtra("curPosition", -1);
        if (needNotifyPosition != -1) {
            isModifying = true;
            initRecycleView();
            adapter.setSelectedReTakeIndex(needNotifyPosition);
            showReSetPhotoUi();
            // In modifying mode the tip button is hidden and the bottom bar becomes the single
            // "放弃重拍" action.
            bt_tips.setVisibility(View.GONE);
            LogUtil.e("dev->", "imglist.size():" + imglist.size() + " curPosition:" + needNotifyPosition);
        }

        setViewListener();
        // Background alpha runs from 0 to 255, so 80 is about one third opaque.
        bt_tips.getBackground().setAlpha(80);//0~255透明度值
    }

    private void setViewListener() {
        // Picker index 0 is single-shot and index 1 is continuous. The saved choice defaults to
        // false, so continuous mode is selected when nothing is stored.
        List<String> strings = new ArrayList<>(2);
        strings.add("单张识别");
        strings.add("连续拍摄");
        mPickerView.setData(strings);
        mPickerView.setCenterItemBackground(getResources().getDrawable(R.drawable.ic_dot3));

        isSingleTakePhoto = cacheG.getCacheBooleanG(this, "isSingleTakePhoto", "isSingle", false);
        if (isSingleTakePhoto) {
            mPickerView.setSelectedPosition(0);
        } else {
            mPickerView.setSelectedPosition(1);
        }
        mPickerView.setOnSelectedListener(new BaseScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(BaseScrollPickerView baseScrollPickerView, int position) {
                // Each new choice is written to the cache at once, so the next launch starts in
                // the same mode.
                if (position == 0) {
                    cachePut.putCacheBooleanG(CameraActivity.this, "isSingleTakePhoto", "isSingle", true);
                    isSingleTakePhoto = true;
                } else {
                    cachePut.putCacheBooleanG(CameraActivity.this, "isSingleTakePhoto", "isSingle", false);
                    isSingleTakePhoto = false;
                }
            }
        });
    }

    private void initRecycleView() {
        // Builds a new adapter over imglist each time it runs, so the tray shows whatever list
        // imglist refers to at that moment.
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new ImgListAdapter(R.layout.item_img, imglist, this);
        adapter.openLoadAnimation(3);

        layout = new CustomLinearLayoutManager(this);//自定义实现recycleview屏蔽上放滑动
        //设置为横向滑动
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        layout.setReverseLayout(false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(adapter);
        //设置点击
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                // Tray clicks are ignored in modifying mode and while a retake is pending, so the
                // crop popup cannot open over them.
                if (isModifying || isReTake) {
                    return;
                }
                showCropView(imglist.get(position).getPath(), view, position);
            }
        });
    }

    /**
     * One handler for the flash, top-left, settings, shutter, album, membership and
     * permission-request buttons, dispatched on view id.
     */
    @OnClick({R.id.light_button, R.id.top_lift_view, R.id.top_right_view, R.id.take_photo_button, R.id.album_button, R.id.top_right_vip, R.id.tv_request_power})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_request_power:
                // Asks again from the no-permission panel; the answer is handled in
                // onRequestPermissionsResult like the first request.
                ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
                break;
            case R.id.album_button:
                openAlbumOrStartOcr();
                break;
            case R.id.light_button: {
                // The flash toggles between off and torch; any mode other than off is switched off.
                if (cameraView.getCameraControl().getFlashMode() == Camera1Control.FLASH_MODE_OFF) {
                    cameraView.getCameraControl().setFlashMode(Camera1Control.FLASH_MODE_TORCH);
                } else {
                    cameraView.getCameraControl().setFlashMode(Camera1Control.FLASH_MODE_OFF);
                }
                updateFlashMode();
            }
            break;
            case R.id.take_photo_button:

                bt_tips.setVisibility(View.GONE);

                // Retakes are free. Otherwise a non-member with freeTimes 0 gets the membership
                // dialog and no photo is taken. Example: 3 remaining becomes 2 on screen before
                // the shot starts.
                if (!isReTake) {
                    //没有免费次数就弹出框提示，开通会员
                    if (vip_type == 0) {
                        if (freeTimes == 0) {
                            showToBeVipDialog();
                            return;
                        } else {
                            freeTimes--;
                            tv_free_times.setText("" + freeTimes);
                        }
                    }
                }

                startTakePhotos();
                break;
            case R.id.top_lift_view: {
                // In continuous mode the label decides the action: "放弃重拍" cancels a pending retake
                // and clears the highlight, while any other label asks before discarding the tray.
                if (isMuLiDoing) {
                    rightTopView.setVisibility(View.GONE);
                    //点击多拍的取消按钮
                    if (tv_bottom_left.getText().toString().equals("放弃重拍")) {
                        if (isReTake) {
                            //调用取消重拍的方法
                            isReTake = false;
                            dismisCropView();
                            layout.setmCanVerticalScroll(true);
                            tv_bottom_left.setText("取消");
                            notiftItemPosition = -1;
                            adapter.setSelectedReTakeIndex(notiftItemPosition);
                            cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "freeTimes");
                            tv_free_times.setText("" + freeTimes);
                        }

                    } else {

                        showDeleteMuilPhoto();
                    }
                } else {

                    // Outside continuous mode, the "放弃重拍" label only appears in modifying mode,
                    // where this closes the screen without setting a result.
                    if (tv_bottom_left.getText().toString().equals("放弃重拍")) {
                        finish();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // Both the recent-photos and settings screens are opened by explicit package
                    // and class names, in a new task.
                    ComponentName comp = new ComponentName("com.tordara.ocr",
                            "com.tordara.ocr.ui.activity.CurPhotosActivity");
                    intent.setComponent(comp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            break;
            case R.id.top_right_view: {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName comp = new ComponentName("com.tordara.ocr",
                        "com.tordara.ocr.ui.activity.setActivity");
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case R.id.top_right_vip:
                openVipView(v);
                break;
            default:
                break;
        }
    }

    private void startTakePhotos() {
        // Every shot gets the path from FileUtil.getSaveFile; the progress dialog stays up until
        // takePictureCallback dismisses it.
        outputPath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
        outputFile = new File(outputPath);
        isTakingPhotos = true;
        showProgressDialog("拍摄中...");
        cameraView.takePicture(outputFile, takePictureCallback);
    }

    private void openVipView(View view) {
        // Non-members go to OpenVipActivity; members only get a message saying the count is
        // unlimited.
        if (vip_type == 0) {
            startActivity(new Intent(context, OpenVipActivity.class));
        } else {
            alertText("您已是Vip用户\r\n现在可以无限次数拍照取字");
        }
    }

    private void openAlbumOrStartOcr() {
        //没有选中多拍就打开图库，否则启动文字识别
        if (!isMuLiDoing) {
            // When read access is missing, it requests access and returns. No case handles
            // PERMISSIONS_EXTERNAL_STORAGE in onRequestPermissionsResult, so the user taps again
            // after granting.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= 16) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_EXTERNAL_STORAGE);
                return;
            }
            //没有免费次数就弹出框提示，开通会员
            if (vip_type == 0) {
                if (freeTimes <= 0) {
                    showToBeVipDialog();
                    return;
                }
            }
            // Multi-select gallery limited to freeTimes for non-members, for example at most 3
            // images with 3 left, and unlimited for members. The result arrives in
            // onActivityResult under CHOOSE_REQUEST.
            PictureSelector
                    .create(CameraActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(vip_type == 0 ? freeTimes : Integer.MAX_VALUE)
                    .minSelectNum(0)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/exampleapp/img")
                    .compress(true)
                    .minimumCompressSize(2000)
                    .isGif(false)
                    .openClickSound(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // Continuous mode: sends the tray under the "multi" path marker, then switches back to
            // single-mode UI.
            Intent intent = new Intent();
            intent.setClass(context, CharEditTextResultActivity.class);
            intent.putExtra("filePath", "multi");
            intent.putExtra("listobj", (Serializable) imglist);
            startActivity(intent);
            //还原成单次识别
            showSinglePhoto();


        }
    }

    private void showChosePayTypePopup(final int payType, final int price) {
        // The popup ignores outside touches; payMode 2 sends "alipay", 1 sends "wxpay", and any
        // other mode sends nothing, with the popup dismissed in every case.
        final ChosePayTypePopup popup = new ChosePayTypePopup(this, 1, price);
        new XPopup.Builder(this)
                .atView(top_right_vip)
                .dismissOnTouchOutside(false)
                .asCustom(popup)
                .show();
        popup.setmListener(new ChosePayTypePopup.OnSelectedListener() {
            @Override
            public void onSelectedZFB() {

            }

            @Override
            public void onSelectedWX() {

            }

            @Override
            public void onSelectedPay(int payMode) {
                if (payMode == 2) {
                    Pay("" + payType, "alipay", "" + price);
                } else if (payMode == 1) {
                    Pay("" + payType, "wxpay", "" + price);
                }

                popup.dismiss();
            }
        });
    }

    private void Pay(final String vip_type, final String pay_type, String price) {
        // The request runs on the io scheduler and delivers on the main thread. onSubscribe checks
        // the network and shows progress, and onNext starts the payment matching pay_type. This
        // method does not read the payment outcome; payResult reacts to PayEvent messages.
        Observable<PayBean> observable = HttpMethods.getInstance().getPpApi().pay(vip_type, pay_type, price);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (!NetWorkUtils.isNetworkConnected(context)) {
                            DialogUtils.showSetNetDialog(context);
                            return;
                        }
                        showProgressDialog("获取订单中...");
                    }

                    @Override
                    public void onNext(PayBean value) {

                        try {
                            // Only error code 0 starts a payment; other codes do nothing here, and
                            // any exception while reading the response is shown in a message
                            // dialog.
                            if (value.getError() == 0) {
                                PayUtils payUtils = new PayUtils();
                                if (pay_type.equals("wxpay")) {
                                    payUtils.regToWx(CameraActivity.this.context);
                                    payUtils.startPayByWX(value.getData().getRaw().getAppid(), value.getData().getRaw().getNoncestr(), value.getData().getRaw().getPackageX(), value.getData().getRaw().getPrepayid(), value.getData().getRaw().getTimestamp(), value.getData().getRaw().getSign(), value.getData().getRaw().getPartnerid());

                                } else {
                                    payUtils.initZFB(value.getData().getOrderinfo() + "", CameraActivity.this);
                                }
                            }
                        } catch (Exception ex) {
                            DialogUtils.ShowMsgDialog(context, ex.getMessage());
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showToast(e.getMessage() + "");
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }

    /**
     * 显示裁剪窗口
     *
     * @param path
     * @param view
     * @param position
     */
    private void showCropView(String path, View view, final int position) {

        // Opens the crop popup for one tray item and stops the camera while it is up. The popup
        // cannot be closed by outside touches or back, so its delete, retake and confirm callbacks
        // are the only ways out; each leads to dismisCropView (delete only after confirming),
        // which restarts the camera.
        Log.e("dev->", "showCropView-------");
        cropPopup = new CameraCropPopup(context);
        new XPopup.Builder(context).atView(view).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(cropPopup).show();
        cameraView.getCameraControl().pause();
        cropPopup.setMinimumWidth(getScreenWidth());
        cropPopup.showCropView(path);

        cropPopup.setmListener(new CameraCropPopup.OnSelectedListener() {
            @Override
            public void onDelete() {
                showDelete("删除此页吗？", position);
            }

            @Override
            public void onSelectedReTake() {
                // Records the item to replace, locks the layout's scrolling, highlights the item
                // and relabels the left button. The next shutter press then replaces this index
                // without using a free count.
                notiftItemPosition = position;
                isReTake = true;
                dismisCropView();
                layout.setmCanVerticalScroll(false);
                adapter.setSelectedReTakeIndex(position);
                tv_bottom_left.setText("放弃重拍");
            }

            @Override
            public void onSure(String path) {
                // Replaces the item with the cropped image's path and clears the index again, so
                // later shots append as usual.
                notiftItemPosition = position;
                imgPathBean bean = new imgPathBean();
                bean.setPath(path);
                imglist.set(notiftItemPosition, bean);
                adapter.notifyItemChanged(notiftItemPosition);
                notiftItemPosition = -1;
                dismisCropView();
            }
        });
        cameraView.stop();
    }

    private void dismisCropView() {
        // Restarts and resumes the preview stopped by showCropView. The album button stays hidden
        // while a retake is pending.
        cameraView.start();
        cropPopup.dismiss();
        if (isReTake)
            album_button.setVisibility(View.GONE);
        else
            album_button.setVisibility(View.VISIBLE);
        cameraView.getCameraControl().resume();

        cropView1.setVisibility(CropImageView.INVISIBLE);
        pop_layout.setVisibility(View.INVISIBLE);
        rightTopView.setVisibility(View.VISIBLE);
        light_button.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the four confirmation dialogs; each returns early while a previous one is still
     * showing, so only one is up at a time.
     */
    private AlertDialog dialog;

    private void showDelete(String strMsg, final int position) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提醒")
                .setMessage(strMsg).setCancelable(false);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                // Removes by the index captured when the crop popup opened, then closes the popup
                // and resumes the preview.
                imglist.remove(position);
                adapter.notifyItemRemoved(position);
                showTakePicture();
                dismisCropView();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {


            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showDeleteMuilPhoto() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提醒")
                .setMessage("要放弃已拍摄的文档吗").setCancelable(false);
        // "继续拍摄" only closes the dialog; "全部放弃" empties the tray and returns to single-mode UI.
        builder.setPositiveButton("继续拍摄", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setNegativeButton("全部放弃", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                showSinglePhoto();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showToBeVipDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提醒")
                .setMessage("您今日的免费识别次数已用完，开通会员尽享无限次识别。").setCancelable(false);
        // Non-cancellable; "开通会员" goes through openVipView, which opens OpenVipActivity for
        // non-members.
        builder.setPositiveButton("开通会员", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                //已经开启开通会员页面
                openVipView(tv_free_times);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showToSettingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提醒")
                .setMessage("请还没授予软件相关权限，请前往设置。").setCancelable(false);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setNegativeButton("前往设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // Opens the app's permission settings page through XXPermissions.
                XXPermissions.startPermissionActivity(context);
            }
        });

        dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped on every pause and started again in onResume.
        cameraView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //<editor-fold desc="恢复界面的创建的时候获取的VIP值和vip免费次数">
        try {
            vip_type = cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_type");
            freeTimes = cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "freeTimes");
        } catch (Exception ex) {
            Log.e("dev->", ex.getMessage());
            freeTimes = 0;
        }
        if (vip_type == 0) {
            if (freeTimes == 0) {
                tv_free_times.setTextColor(0xffff0000);
            } else {
                tv_free_times.setTextColor(0xff000000);
            }
            tv_free_times.setText("" + freeTimes);
        } else {
            tv_free_times.setText("");
        }
        //</editor-fold>

        cameraView.start();

        // When no id is held yet, it is read and cached as "uniqid", then user data is requested
        // with it on this same pass.
        if (StringUtils.isEmpty(imei)) {
            imei = getIMEIString();
            cachePut.putCacheStringG(context, "isSingleTakePhoto", "uniqid", imei);
            initUserdata();
            Log.e("dev->", "onResume 获取imei 请求个人信息");
        } else {
            initUserdata();
            Log.e("dev->", "onResume imei is null 请求个人信息");
        }
    }

    private void initParams() {

        // No overlay mask on the preview, then the flash icon and label are synced with the
        // camera's current mode.
        cameraView.setMaskType(CameraView.MASK_TYPE_NONE, CameraActivity.this);
        updateFlashMode();//更新灯的状态
    }

    private void showTakePicture() {
        // Resumes the preview after a pause, for example after the first tray photo.
        cameraView.getCameraControl().resume();//恢复预览模式
        updateFlashMode();//更新灯的状态
    }

    private void updateFlashMode() {//更新灯的状态
        int flashMode = cameraView.getCameraControl().getFlashMode();
        // Only torch mode counts as on; every other mode shows the off icon and "关".
        if (flashMode == Camera1Control.FLASH_MODE_TORCH) {
            iv_light.setImageResource(R.mipmap.bd_ocr_light_on);
            tv_light.setText("开");
        } else {
            iv_light.setImageResource(R.mipmap.bd_ocr_light_off);
            tv_light.setText("关");
        }
    }

    private void showSinglePhoto() {
        // Resets to single-mode UI: empties the tray, hides it and shows the picker again. For
        // non-members the count shown is realFreeTimes, the last value received from the server.
        isMuLiDoing = false;
        rightTopView.setVisibility(View.VISIBLE);
        imglist.clear();
        recyclerView.setVisibility(View.GONE);
        mPickerView.setVisibility(View.VISIBLE);
        iv_bottom_right.setBackgroundResource(R.mipmap.ic_import);
        tv_bottom_right.setText("导入");
        iv_bottom_left.setBackgroundResource(R.mipmap.ic_recent);
        tv_bottom_left.setText("最近");

        if (vip_type != 0) {
            tv_free_times.setText("");
        } else {
            tv_free_times.setText("" + realFreeTimes);
        }
    }

    private void showMultPhoto() {
        //开始回调连续照相
        isMuLiDoing = true;
        mPickerView.setVisibility(View.GONE);
        iv_bottom_left.setBackgroundResource(R.drawable.bd_ocr_cancel);
        tv_bottom_left.setText("取消");
        iv_bottom_right.setBackgroundResource(R.drawable.bd_ocr_confirm);
        tv_bottom_right.setText("一键识别");
        iv_bottom_right.setVisibility(View.VISIBLE);
        tv_bottom_right.setVisibility(View.VISIBLE);
        album_button.setVisibility(View.VISIBLE);
    }

    private void showReSetPhotoUi() {
        // Modifying-mode UI: only the left "放弃重拍" button and the shutter remain in the bottom bar.
        mPickerView.setVisibility(View.GONE);
        iv_bottom_right.setVisibility(View.GONE);
        tv_bottom_right.setVisibility(View.GONE);
        iv_bottom_left.setBackgroundResource(R.drawable.bd_ocr_cancel);
        tv_bottom_left.setText("放弃重拍");
    }

    /**
     * Set only from the server response in initUserdata.
     */
    private int realFreeTimes = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the camera view so captures keep the right rotation.
        setOrientation(newConfig);
    }

    private void setOrientation(Configuration configuration) {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        int orientation = CameraView.ORIENTATION_PORTRAIT;
        // Portrait maps to portrait. Landscape maps to horizontal at display rotation 0 or 90 and
        // to invert at 180 or 270.
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = CameraView.ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = CameraView.ORIENTATION_HORIZONTAL;
                } else {
                    orientation = CameraView.ORIENTATION_INVERT;
                }
                break;
            default:
                cameraView.setOrientation(CameraView.ORIENTATION_PORTRAIT);
                break;
        }
        cameraView.setOrientation(orientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                break;
            case PictureConfig.CHOOSE_REQUEST://从图库选择图片后跳转到识别页面
                // Each chosen image uses its compressed path when one exists and its original path
                // otherwise.
                selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList.size() > 0) {
                    // A list of its own: the field imglist is the continuous-shot tray's.
                    List<imgPathBean> imglist = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        imgPathBean bean = new imgPathBean();
                        if (!StringUtils.isEmpty(selectList.get(i).getCompressPath())) {
                            bean.setPath(selectList.get(i).getCompressPath());
                        } else {
                            bean.setPath(selectList.get(i).getPath());
                        }

                        imglist.add(bean);
                    }

                    // Launched in a new task with the "multi" path marker, the same form the tray
                    // uses.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClass(context, CharEditTextResultActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("filePath", "multi");
                    intent.putExtra("listobj", (Serializable) imglist);
                    startActivity(intent);
                }
                break;
            // Reads back the list and the retaken index sent with setResult(RETAKEPHOTO, ...).
            case Config.RETAKEPHOTO://重新拍摄图片
                imglist = (List<imgPathBean>) data.getSerializableExtra("listobj");
                Bundle bd = data.getExtras();
                int curPosition = bd.getInt("curPosition");
                LogUtil.e("dev->", "imglist.size():" + imglist.size() + " curPosition:" + curPosition);
                break;
        }
    }

    /**
     * Request codes for camera and storage permissions; only the camera code and
     * REQUEST_PHONE_STATE have cases below.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA: {
                // An empty or denied result shows the no-permission panel; a grant refreshes the
                // camera control and hides the panel.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraView.getCameraControl().refreshPermission();
                    ll_no_power.setVisibility(View.GONE);
                } else {
                    ll_no_power.setVisibility(View.VISIBLE);
                }
                break;
            }
            case REQUEST_PHONE_STATE: {
                // Requires exactly one granted result before reading the id again.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imei = getIMEIString();
                }
                break;
            }
        }
    }

    private void doClear() {
        // Cancels the camera's pending autofocus timer when the activity is destroyed.
        CameraThreadPool.cancelAutoFocusTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doClear();
        EventBus.getDefault().unregister(this);

    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Back never simply closes this screen; it goes through the double-press check in exit.
        exit();
    }

    /**
     * 双击返回键退出程序
     */
    public void exit() {
        // A second press within 2000 ms quits. Example: first press at 10000, second at 11500
        // gives a gap of 1500, so finish and System.exit end the process; a second press at 12500
        // only shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Device id sent for user data; onResume fills it and saves it as "uniqid", and initUserdata
     * reloads it from that key.
     */
    String imei = "";

    public String getIMEIString() {
        // Reads the id from locationApplication.getDeviceId_2.
        return locationApplication.getDeviceId_2();
    }

    /**
     * Set by a successful payment event so that the next successful initUserdata shows
     * OpenVipResultPopup exactly once, then is cleared.
     */
    private boolean isOpengViping = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayEvent messageEvent) {
        // Handles events on the main thread. "支付成功" and "zfbSuccess" mark a new membership and
        // refresh. "zfbFail" shows the error text, "识别成功" shows the tips popup, and any other
        // message just refreshes user data.
        Log.e("dev->", "开始请求用户信息" + messageEvent.getMessage());
        if (messageEvent.getMessage().equals("支付成功")) {
            isOpengViping = true;
            initUserdata();
        } else if (messageEvent.getMessage().equals("zfbSuccess")) {
            isOpengViping = true;
            initUserdata();
        } else if (messageEvent.getMessage().equals("zfbFail")) {
            Log.e("dev->", "支付宝支付失败: " + messageEvent.getErrInfo());
            showToast("支付宝支付失败: " + messageEvent.getErrInfo());

        } else if (messageEvent.getMessage().equals("识别成功")) {

            showFirstTips();
        } else {
            initUserdata();
        }
    }

    /**
     * 请求用户信息，缓存VIP状态和免费次数等数据并刷新免费次数显示
     */
    private void initUserdata() {
        Log.e("okhttp", "开始请求用户信息");
        // The id comes from the cached "uniqid". When it is empty, the settings dialog is shown
        // and no request is made.
        imei = cacheG.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "uniqid");
        if (StringUtils.isEmpty(imei)) {
            showToSettingDialog();
        } else {
            Observable<LoginBean> observable = HttpMethods.getInstance().getPpApi().getUserData();
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LoginBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (!NetWorkUtils.isNetworkConnected(context)) {
                                DialogUtils.showSetNetDialog(context);
                                return;
                            }
                            showProgressDialog("加载中...");
                        }

                        @Override
                        public void onNext(LoginBean value) {
                            dismissProgress();
                            try {
                                // Code 0 stores the account fields in the cache and re-reads
                                // vip_type from it, so the screen and later onResume calls use the
                                // same values.
                                if (value.getError() == 0) {
                                    freeTimes = value.getData().getFree_times();
                                    realFreeTimes = freeTimes;
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", value.getData().getFree_times());

                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "userId", value.getData().getId());
                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "vip_expired_date", value.getData().getVip_expired_date());
                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "uniqid", value.getData().getUniqid());
                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "phone", value.getData().getPhone());
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "vip_type", value.getData().getVip_type());
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "precision", value.getData().getPrecision());
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "export_high", value.getData().getExport_high());
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "status", value.getData().getStatus());
                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "CookieKey", value.getData().getCookiekey());

                                    vip_type = cacheG.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_type");
                                    if (vip_type == 0) {
                                        tv_free_times.setText("" + freeTimes);
                                    } else {
                                        tv_free_times.setText("");
                                    }

                                    if (isOpengViping) {
                                        isOpengViping = false;
                                        OpenVipResultPopup popup = new OpenVipResultPopup(context, value.getData().getVip_type(), value.getData().getPhone());
                                        new XPopup.Builder(context)
                                                .atView(tv_light)
                                                .dismissOnTouchOutside(false)
                                                .asCustom(popup)
                                                .show();
                                    }
                                } else if (value.getError() == 1001) {
                                    // Code 1001 clears the cached login and quota data and opens
                                    // LoginActivity. "uniqid" and "vip_expired_date" are kept, so
                                    // the next request still has an id to send.
                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "CookieKey", "");
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "freeTimes", 0);

                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "userId", "");
                                    cachePut.putCacheStringG(context, "isSingleTakePhoto", "phone", "");
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "vip_type", 0);
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "precision", 0);
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "export_high", 0);
                                    cachePut.putCacheInterG(context, "isSingleTakePhoto", "status", 0);
                                    startActivity(new Intent(context, LoginActivity.class));
                                    showToast(value.getMsg() + "");
                                }
                            } catch (Exception ex) {
                                DialogUtils.ShowMsgDialog(context, ex.getMessage());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
                            showToast(e.getMessage() + "");
                        }

                        @Override
                        public void onComplete() {
                            dismissProgress();
                        }
                    });
        }
    }

    private void showFirstTips() {
        // Places the tips popup above iv_bottom_left, shifted left by a fifth of its width. The y
        // offset of −(anchor height + popup height) − 10 puts its bottom 10 px above the anchor's
        // top; for example, an anchor of 60 and a popup of 200 give −270.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.custom_attach_tips_popup, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(
                this).setView(contentView).create();
        popWindow.showAsDropDown(iv_bottom_left,
                -popWindow.getWidth()/5,
                -(iv_bottom_left.getHeight() + popWindow.getHeight())-10);
        contentView.findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.iv_close) {
                            popWindow.dissmiss();
                        }
                    }
                });

        // A local Handler, separate from the field, closes the popup after 5000 ms unless the
        // close icon closed it first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popWindow.dissmiss();
            }
        }, 5000);
    }
}
