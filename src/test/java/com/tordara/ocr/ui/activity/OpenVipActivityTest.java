/*
 * Robolectric tests of the VIP purchase path and of the payment events that the camera, VIP,
 * settings and share screens react to. Most tests begin with camera(), which builds the camera
 * screen and waits for its account, then build further screens from the intents it starts. start()
 * records every controller so leave() can destroy them after each test, so that no screen from one
 * test answers events posted in the next. Payment results are simulated by posting PayEvent
 * objects on the default EventBus, with the server account first changed through TestAccounts.
 * click() drives the UI, and shown() searches the whole window so that popup contents are found
 * too.
 */
package com.tordara.ocr.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.data.bean.PpOcrResultBean;
import com.tordara.ocr.data.bean.event.PayEvent;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.network.HttpMethods;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.view.popup.VipPopup;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.TestAccounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest {

    /** The camera's VIP button, plan, pay popup, an order from /api/pay, both SDKs answer unpaid. */
    @Test
    public void vipButtonPlanAndBothPayChannelsEndUnpaid() {
        // The first click starts the VIP screen. getNextStartedActivity takes that intent off the
        // camera's queue, and start() builds the real screen from it.
        CameraActivity camera = camera();
        click(camera, R.id.top_right_vip);
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(OpenVipActivity.class.getName(), intent.getComponent().getClassName());
        OpenVipActivity vip = start(OpenVipActivity.class, intent);

        // Pressing continue with no plan chosen only toasts; the pay popup, whose pay button would
        // otherwise be found in the window, stays closed.
        click(vip, R.id.bt_continue);
        assertEquals("请选择要开通的会员类型", ShadowToast.getTextOfLatestToast());
        assertNull(vip.findViewById(R.id.bt_pay_now));

        // Choosing the year plan swaps the selection images; bg() compares the resource that each
        // image background was created from.
        click(vip, R.id.ll_vip_year);
        assertEquals(R.mipmap.ic_vip_type_sel, bg(vip, R.id.iv_vip_year_sel));
        assertEquals(R.mipmap.ic_vip_type_no_sel, bg(vip, R.id.iv_vip_mouth_sel));
        click(vip, R.id.bt_continue);
        // The year plan is priced 108 here, and the month plan 18 below.
        assertEquals("支付金额:108", text(vip, R.id.tv_price));
        click(vip, R.id.rl_zfb);
        // Paying with Alipay closes the popup at once, before the SDK answers.
        click(vip, R.id.bt_pay_now);
        assertNull(vip.findViewById(R.id.bt_pay_now));
        // the Alipay SDK answers unpaid (resultStatus 5000): its PayEvent gives the failure toast
        TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付宝支付失败"));
        // The failure toast ends with an empty error text here; the camera test sets errInfo to
        // 6001 and sees it appended.
        assertEquals("支付宝支付失败: ", ShadowToast.getTextOfLatestToast());
        // After the failure the order-loading text is gone and the VIP screen stays open, so
        // another plan can be tried.
        assertNull(shown(vip, "获取订单中..."));
        assertFalse(vip.isFinishing());

        click(vip, R.id.ll_vip_mouth);
        assertEquals(R.mipmap.ic_vip_type_sel, bg(vip, R.id.iv_vip_mouth_sel));
        click(vip, R.id.bt_continue);
        assertEquals("支付金额:18", text(vip, R.id.tv_price));
        click(vip, R.id.rl_wx);
        click(vip, R.id.bt_pay_now);
        // WeChat gives no toast, so the test waits for the loading text to disappear and then
        // checks that the SDK registered its refresh receiver.
        TestSupport.waitUntil(() -> shown(vip, "获取订单中...") == null);
        boolean wx = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Because of |=, the flag stays true once any receiver's filter carries the action.
            wx |= w.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        }
        assertTrue("registered with the WeChat SDK", wx);
        assertNull("no error dialog", ShadowAlertDialog.getLatestAlertDialog());

        // no payment completed: the account on the server is still not VIP
        assertEquals(0, HttpMethods.getInstance().getPpApi().getUserData().blockingFirst().getData().getVip_type());
    }

    /** The VIP screen's own answers: cancel toast, any other message refreshes the account, Alipay success closes it. */
    @Test
    public void vipScreenPayEvents() {
        CameraActivity camera = camera();
        click(camera, R.id.top_right_vip);
        OpenVipActivity vip = start(OpenVipActivity.class, shadowOf(camera).getNextStartedActivity());

        // A cancel message only gets its own toast.
        EventBus.getDefault().post(new PayEvent("用户取消订单"));
        assertEquals("取消订单", ShadowToast.getTextOfLatestToast());

        // The server account becomes VIP type 2 first. The refresh event then makes the screen
        // reload it and show the result popup.
        TestAccounts.setVip(TestSupport.server(), uniqid(), 2);
        EventBus.getDefault().post(new PayEvent("刷新"));
        TestSupport.waitUntil(() -> vip.findViewById(R.id.tv_vip_sub_title) != null);
        assertEquals("您已成为拍拍取字VIP会员。", text(vip, R.id.tv_vip_sub_title));
        // The refreshed vip_type is also written to the isSingleTakePhoto cache.
        assertEquals(2, new CacheGet().getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "vip_type"));
        click(vip, R.id.rl_sure); // "登录绑定": a device account is asked to log in
        // Tapping the button closes the result popup.
        assertNull(vip.findViewById(R.id.tv_vip_sub_title));
        assertEquals(LoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());

        // An Alipay success posted to the VIP screen finishes it.
        EventBus.getDefault().post(new PayEvent("zfbSuccess"));
        assertTrue(vip.isFinishing());
    }

    /** A closed camera or VIP screen takes no more payment events. */
    @Test
    public void closedScreensLeaveTheEventBus() {
        CameraActivity camera = camera();
        click(camera, R.id.top_right_vip);
        OpenVipActivity vip = start(OpenVipActivity.class, shadowOf(camera).getNextStartedActivity());
        // leave() is called here directly and again by @After. Because it clears the list, the
        // second call has nothing left to destroy.
        leave();
        assertFalse(EventBus.getDefault().isRegistered(camera));
        assertFalse(EventBus.getDefault().isRegistered(vip));
    }

    /** Camera screen: Alipay failure toast; a success refreshes the account, shows the result, blanks the free count. */
    @Test
    public void cameraPayEvents() {
        CameraActivity camera = camera();
        // errInfo is appended after the fixed failure text, so 6001 gives exactly the asserted
        // toast.
        PayEvent fail = new PayEvent("zfbFail");
        fail.setErrInfo("6001");
        EventBus.getDefault().post(fail);
        assertEquals("支付宝支付失败: 6001", ShadowToast.getTextOfLatestToast());

        TestAccounts.setVip(TestSupport.server(), uniqid(), 1);
        EventBus.getDefault().post(new PayEvent("zfbSuccess"));
        TestSupport.waitUntil(() -> camera.findViewById(R.id.tv_vip_title) != null);
        assertEquals("恭喜！", text(camera, R.id.tv_vip_title));
        // A VIP has no free count, so the free-count text is blank.
        assertEquals("", text(camera, R.id.free_times));
        click(camera, R.id.top_right_vip); // a VIP is told so instead of opening the VIP screen
        assertNull(shadowOf(camera).getNextStartedActivity());
        // Instead of a new screen, a popup with this text shows; it is found by searching the
        // whole window.
        assertNotNull(shown(camera, "您已是Vip用户\r\n现在可以无限次数拍照取字"));
    }

    /** Settings: a success shows the result, then the screen redraws as VIP. */
    @Test
    public void settingsPayEvents() {
        CameraActivity camera = camera();
        click(camera, R.id.top_right_view);
        // The settings button starts setActivity, which at first shows the not-logged-in label.
        setActivity set = start(setActivity.class, shadowOf(camera).getNextStartedActivity());
        assertEquals("立即登录", text(set, R.id.tv_login));

        TestAccounts.setVip(TestSupport.server(), uniqid(), 2);
        // After the success event, the test waits for the free count to read unlimited and then
        // checks the result title and the precision label.
        EventBus.getDefault().post(new PayEvent("zfbSuccess"));
        TestSupport.waitUntil(() -> "不限".equals(text(set, R.id.tv_free_times)));
        assertEquals("恭喜！", text(set, R.id.tv_vip_title));
        assertEquals("超精度", text(set, R.id.tv_jingdu));
    }

    /** Proofread share screen: sharing is VIP-only ("开通会员" opens the VIP screen) until a success refreshes the account. */
    @Test
    public void proofreadSharePayEvents() throws Exception {
        camera();
        // The temporary .docx gives the screen a real file path. page.jpg is only named in the
        // same folder; it is not created.
        File docx = File.createTempFile("proofread", ".docx");
        imgPathBean page = new imgPathBean();
        page.setPath(new File(docx.getParentFile(), "page.jpg").getPath());
        ArrayList<imgPathBean> pages = new ArrayList<>(Collections.singletonList(page));
        // There is one inner result list per page, so one page needs one empty list.
        ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> results = new ArrayList<>();
        results.add(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWordVipActivity.class)
                .putExtra("imglist", pages).putExtra("resultList", results).putExtra("filePath", docx.getPath());
        ShareWordVipActivity share = start(ShareWordVipActivity.class, intent);

        click(share, R.id.ll_share_more);
        // For a non-VIP, the share dialog's negative button starts the VIP screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        TestAccounts.setVip(TestSupport.server(), uniqid(), 3);
        EventBus.getDefault().post(new PayEvent("zfbSuccess"));
        // After VIP type 3 and a success, the test waits for the result popup before sharing
        // again.
        TestSupport.waitUntil(() -> share.findViewById(R.id.tv_vip_title) != null);
        click(share, R.id.ll_share_more);
        // As a VIP, the same button now starts a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    /** VipPopup (no screen opens it yet): shown over a screen it offers the plans and reports the one chosen. */
    @Test
    public void vipPopupReportsChosenPlan() {
        CameraActivity camera = camera();
        VipPopup popup = new VipPopup(camera);
        // A two-slot array holds the type and the price, because the lambda can only change state
        // through an effectively final reference.
        int[] chosen = new int[2];
        popup.setmListener((type, price) -> {
            chosen[0] = type;
            chosen[1] = price;
        });
        // XPopup shows the popup over the camera window. Idling the main looper lets it finish
        // showing, so its views can be found.
        new XPopup.Builder(camera).asCustom(popup).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("成为VIP会员，尊享5大特权", text(camera, R.id.tv_info));

        View bar = camera.findViewById(R.id.bubbleSeekBae);
        // A down and an up at the bar's centre pick the plan under it; with this layout that is
        // type 2, priced 178.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        click(camera, R.id.bt_pay);
        // Pressing pay closes the popup and reports the chosen plan to the listener.
        assertNull(camera.findViewById(R.id.bt_pay));
        assertArrayEquals(new int[]{2, 178}, chosen);
    }

    /**
     * Controllers of every screen opened through start(), in order, so that leave() can take each
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens that a test opened, as leaving them does. */
    @After
    public void leave() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
    }

    /**
     * setup() creates, starts and resumes the screen from the intent; the controller is kept for
     * leave().
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The start of every run: the camera screen, which caches the device's uniqid and loads its account. */
    private CameraActivity camera() {
        // The server and the granted permissions are prepared before the screen is built, because
        // setup() runs its whole start-up in one go.
        TestSupport.server();
        TestSupport.grantPermissions();
        CameraActivity camera = start(CameraActivity.class, null);
        TestSupport.waitForAccount();
        return camera;
    }

    /**
     * Reads the uniqid that the camera screen cached, so it depends on camera() having run first
     * in the test.
     */
    private static String uniqid() {
        return new CacheGet().getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "uniqid");
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the window.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap at a person's pace: ButterKnife lets the next click through only after a posted reset. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the click's posted work before the next step looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource id the view's background drawable was created from, read through its
     * Robolectric shadow.
     */
    private static int bg(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The shown text view with this text, over the whole window (popups included). */
    static TextView shown(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first match. A view that is not shown, through itself or
     * an ancestor, is skipped with its whole subtree, so hidden popups never match.
     */
    private static TextView find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
