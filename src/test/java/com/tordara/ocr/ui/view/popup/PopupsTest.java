/*
 * Robolectric tests of three popups, each driven by a screen's state or by an event posted on the
 * default EventBus. camera() prepares the server and permissions, builds the camera screen and
 * keeps its controller so closeScreens() can destroy it. isFirstStart() reads the first-start flag
 * from the isSingleTakePhoto cache and defaults to true when the flag was never written. The
 * consent test depends on order: refusing leaves the flag set, so the next camera screen shows the
 * popup again, and agreeing clears it for every later start.
 */
package com.tordara.ocr.ui.view.popup;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.data.bean.event.MessageEvent;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.ui.activity.CameraActivity;
import com.tordara.ocr.ui.activity.ShareTxtFileActivity;
import com.tordara.ocr.ui.utils.CacheGet;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent popup of the first start, the review popup after sending, the first-success tips. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    /**
     * Controllers of the screens each test builds; this list starts empty for every test because
     * JUnit makes a new instance per test method.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {   // they listen on EventBus, which outlives a test
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void consentPopupOnFirstStart() {
        CameraActivity camera = camera();
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) camera.findViewById(R.id.wv_agreement)).getLastLoadedUrl());
        // Refusing finishes the camera screen without recording consent.
        camera.findViewById(R.id.tv_refuse).performClick();
        assertTrue(camera.isFinishing());
        assertTrue(isFirstStart());

        camera = camera();
        camera.findViewById(R.id.tv_agree).performClick();
        assertNull(camera.findViewById(R.id.tv_agree));
        assertFalse(camera.isFinishing());
        assertFalse(isFirstStart());
        // A third camera screen opens with no consent popup.
        assertNull(camera().findViewById(R.id.tv_agree));
    }

    @Test
    public void reviewPopupAfterSendingAFile() {
        Intent intent = new Intent(MyApp.getAppContext(), ShareTxtFileActivity.class)
                .putExtra("result_share", "你好世界").putExtra("filePath", "/sdcard/PaiPai/拍拍.txt");
        ActivityController<ShareTxtFileActivity> share = Robolectric.buildActivity(ShareTxtFileActivity.class, intent).setup();
        opened.add(share);
        // no part of the app posts "发送成功" yet (the WeChat entry screen is empty): posted as it would be
        EventBus.getDefault().post(new MessageEvent("发送失败"));
        // A failure message opens no review popup.
        assertNull(share.get().findViewById(R.id.tv_comment_later));
        EventBus.getDefault().post(new MessageEvent("发送成功"));
        // The later button closes the popup. A second success opens it again, and there the go
        // button closes it and starts the market page for the app's package id.
        share.get().findViewById(R.id.tv_comment_later).performClick();
        assertNull(share.get().findViewById(R.id.tv_comment_later));

        EventBus.getDefault().post(new MessageEvent("发送成功"));
        share.get().findViewById(R.id.tv_comment_go).performClick();
        assertNull(share.get().findViewById(R.id.tv_comment_go));
        Intent market = shadowOf(share.get()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.tordara.ocr"), market.getData());
    }

    @Test
    public void firstSuccessTipsBubbleClosesByTapOrAfterFiveSeconds() {
        CameraActivity camera = camera();
        // Consent is given first, so the consent popup is not in the way.
        camera.findViewById(R.id.tv_agree).performClick();
        // no part of the app posts "识别成功" yet: posted as a recognition screen would
        EventBus.getDefault().post(new PayEvent("识别成功"));
        // getLatestPopupWindow gives the tips bubble, which is shown as a PopupWindow.
        PopupWindow bubble = shadowOf(camera.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        bubble.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(bubble.isShowing());

        // A second event shows the bubble again. Moving the clock 5100 ms passes its five-second
        // close.
        EventBus.getDefault().post(new PayEvent("识别成功"));
        bubble = shadowOf(camera.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertFalse(bubble.isShowing());
    }

    private CameraActivity camera() {
        TestSupport.server();
        TestSupport.grantPermissions();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        opened.add(camera);
        return camera.get();
    }

    /**
     * Defaults to true, so a device that never wrote the flag counts as a first start.
     */
    private static boolean isFirstStart() {
        return new CacheGet().getCacheBooleanG(MyApp.getAppContext(), "isSingleTakePhoto", "IsFirstStart", true);
    }
}
