/*
 * Base activity that sets up shared state for its subclasses. onCreate locks portrait orientation,
 * creates the cache helpers and Gson, registers the activity with the application object and makes
 * the status bar transparent with content drawn beneath it. It then inflates the layout from
 * loadView, binds views with ButterKnife and calls init. Subclasses supply loadView and may
 * override full, which runs before the window setup, and init, which runs after binding. The
 * loading popup is kept in the dialog field, so showProgressDialog and dismissProgress, both
 * posted to the UI thread, work on the same popup.
 */
package com.tordara.ocr.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.utils.CachePut;
import com.tordara.ocr.ui.view.StatusBarView;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Built from the runtime class, so each subclass logs under its own simple name after the
     * jun-> prefix.
     */
    public final String TAG = "jun->" + getClass().getSimpleName();
    public CacheGet cacheG;// 获取本地存储信息
    public CachePut cachePut;// 设置本地存储信息
    public Gson gson;
    protected Context context;
    public MyApp locationApplication;
    private AlertDialog.Builder alertDialog; // Alter 弹窗
    StatusBarView statusBar;
    /**
     * Holds only the latest loading popup; a second showProgressDialog call replaces the
     * reference, so dismissProgress then closes only the newest one.
     */
    BasePopupView dialog = null;
    private View statusBarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cacheG = new CacheGet();
        cachePut = new CachePut();
        locationApplication = (MyApp) getApplication();
        locationApplication.addActivity(this);
        // Runs before the window flags and setContentView, so a subclass can change window
        // features while that is still allowed.
        this.full();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 不管状态栏，让内容适应屏幕。
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 下列5.0需添加
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // loadView must return a layout resource id; the content view has to be set before
        // ButterKnife.bind so the bound views can be found.
        setContentView(this.loadView());
        ButterKnife.bind(this);
        alertDialog = new AlertDialog.Builder(this);
        this.gson = new Gson();
        // init runs after binding but before the statusBar lookup, so bound views are ready while
        // the statusBar field is still null.
        this.init();
        statusBar = findViewById(R.id.statusBar);
        // When the layout has no view with this id, a new StatusBarView is created so the
        // background call below has a target.
        if (statusBar == null) statusBar = new StatusBarView(this);
        statusBar.setBackgroundResource(R.mipmap.title_bg);
    }

    private void initStatusBar() {
        if (statusBarView == null) {
            // getIdentifier returns 0 when the platform has no such view, findViewById then
            // returns null and nothing is painted; a found view is cached for later calls.
            int resourceId = getResources().getIdentifier("statusBarBackground", "id", "android");
            statusBarView = getWindow().findViewById(resourceId);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.mipmap.title_bg);
        }
    }

    public abstract int loadView();

    public void init() {

    }

    protected boolean isStatusBar() {
        return true;
    }

    public void full() {
    }

    /**
     * 显示加载进度条
     *
     */
    protected void showProgressDialog(final  String text) {
            // Posting to the UI thread lets background work request the popup.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = (BasePopupView) new XPopup.Builder(context)
                            .dismissOnTouchOutside(true)
                            .asLoading(text)
                            .show();
                }
            });

    }


    /**
     * 取消加载进度条
     */
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards a dismiss that comes before any popup was shown.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 短时间吐司
     *
     * @param msg
     */
    public void showToast(String msg) {
        // Skips the toast once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 提示框。
     *
     * @param msg 要显示的内容
     */
    public void alertText(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new XPopup.Builder(context)
                        .asConfirm("提示", msg, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {}
                        })
                        .show();
            }
        });


    }



    @Override
    protected void onResume() {

        super.onResume();
        Log.e(TAG, "onResume-----");

    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.e(TAG, "onPause-----");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    /**
     * 隐藏键盘。
     */
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // With no focused view, the keyboard is left as it is.
            m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
