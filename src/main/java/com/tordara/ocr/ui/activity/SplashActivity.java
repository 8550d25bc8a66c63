/*
 * Full-screen launch screen that starts the statistics service under a channel name, then asks for
 * storage, phone-state and camera permissions. Whether they are granted or denied, it opens
 * CameraActivity 2000 ms after the answer and closes itself. Pending launches are cleared in
 * onDestroy.
 */
package com.tordara.ocr.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tordara.ocr.R;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.utils.LogUtil;

import java.util.List;

public class SplashActivity extends BaseActivity {
    private long startTime;
    /** Opens the camera screen 2000 ms after the permission answer, unless the splash is gone. */
    private Handler handler = new Handler();
    private boolean isNetConnect = true;

    private CacheGet cacheGet;

    @Override
    public void full() {
        super.full();
        // requestWindowFeature must run before any content view is set, so this override has to
        // run before the layout from loadView is applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public int loadView() {
        return R.layout.activity_splash;
    }

    @Override
    public void init() {
        super.init();
        // The channel is set before start so the session is reported under it.
        StatService.setAppChannel(this, "_360", true);
        StatService.start(this);
        startTime = System.currentTimeMillis();
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .permission(Permission.READ_PHONE_STATE)
                .permission(Permission.READ_EXTERNAL_STORAGE,Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Granted and denied paths schedule the same launch, so the app continues
                        // even when some permissions are refused.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginMainUI();
                            }
                        },2000);

                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginMainUI();
                            }
                        },2000);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delayed launch so that leaving the splash within the 2000 ms does not open
        // the camera screen afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * ak/sk方式获取token
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
                cachePut.putCacheStringG(context, "isSingleTakePhoto", "token", token);
                long endTime = System.currentTimeMillis();
                long dis = endTime - startTime;
                if (dis < 3000) {
                    SystemClock.sleep(3000 - dis);
                }
                loginMainUI();
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                LogUtil.e("jun->", "" + error.getMessage());
                alertText("AK，SK方式获取token失败" + error.getMessage());
            }
        }, getApplicationContext(), "YOUR_API_KEY",
                "YOUR_SECRET_KEY");
    }


    private void loginMainUI() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
        // Finishing the splash means Back from the camera screen does not return here.
        finish();
    }
}
