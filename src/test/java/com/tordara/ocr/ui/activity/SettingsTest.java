/*
 * Robolectric tests that reach the settings screen the way a person does and check what it shows
 * and what it opens. settings() builds the camera screen, accepts the first-start consent popup if
 * it appears, waits for the account to load, taps the settings button and builds setActivity from
 * the started intent. Both controllers go into opened, so closeScreens() destroys them after the
 * test. Account state is set on the test server by device id, and results are read from views,
 * toasts, dialogs, the isSingleTakePhoto cache and the server's stored feedback.
 */
package com.tordara.ocr.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.view.SeparatorPhoneEditView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.TestAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the screens it opens: login, logout, feedback, agreement, invoice, free count. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads the isSingleTakePhoto preferences the app writes, such as precision, phone and cookie.
     */
    private static final CacheGet CACHE = new CacheGet();
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty every time
     * and needs no clearing.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {   // they listen on EventBus, which outlives a test
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void settingsShowAccountStateAndChoosers() {
        // This is the device id the server account is keyed on. A free count of 2 then shows both
        // as 2 and as two uses left in the chooser.
        String uniqid = ((MyApp) MyApp.getAppContext()).getDeviceId_2();
        TestAccounts.setFreeTimes(TestSupport.server(), uniqid, 2);
        // Whatever fails, finally returns the shared server account to a new device's state, so
        // later tests do not start as VIP or with 2 free uses.
        try {
            setActivity set = settings().get();
            assertEquals("当前版本V1.0", text(set, R.id.tv_version));
            assertEquals("立即登录", text(set, R.id.tv_login));
            assertEquals("VIP会员请登录后恢复特权", text(set, R.id.tv_info));
            assertEquals("2", text(set, R.id.tv_free_times));
            assertEquals("普通", text(set, R.id.tv_jingdu));
            assertEquals("未启用", text(set, R.id.tv_export_high));

            // non-VIP high precision: asked to open membership, the choice is not kept
            click(set, R.id.rl_chose_jingdu);
            click(set, R.id.rl_height);
            // For a non-VIP, the high-precision row opens a dialog whose positive button starts
            // the VIP screen.
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("开通会员即可感受极其便捷的校对体验", shadowOf(ask).getMessage().toString());
            press(ask, DialogInterface.BUTTON_POSITIVE);
            assertStarted(set, OpenVipActivity.class);
            // The cache still holds precision 1, so the high choice was not stored.
            assertEquals(1, CACHE.getCacheIntegerG(MyApp.getAppContext(), "isSingleTakePhoto", "precision"));
            // the count chooser shows what is left; its second row opens membership, as does proofread mode
            click(set, R.id.rl_chose_times);
            assertEquals("剩余2次", text(set, R.id.tv_times));
            click(set, R.id.rl_low);
            assertStarted(set, OpenVipActivity.class);
            click(set, R.id.rl_chose_jiaoyan);
            click(set, R.id.rl_height);
            assertStarted(set, OpenVipActivity.class);

            // After the account turns VIP, a fresh camera and settings pair is opened so that
            // settings reads the new state as it starts.
            TestAccounts.setVip(TestSupport.server(), uniqid, 1);
            set = settings().get();
            assertEquals("不限", text(set, R.id.tv_free_times));
            assertEquals("超精度", text(set, R.id.tv_jingdu));
            assertEquals("已启用", text(set, R.id.tv_export_high));
            assertEquals(View.INVISIBLE, set.findViewById(R.id.iv_jingdu).getVisibility());
            click(set, R.id.rl_chose_jingdu);   // VIP: no chooser opens
            // rl_height is absent, which shows no chooser popup was added.
            assertEquals(null, set.findViewById(R.id.rl_height));
        } finally {
            TestAccounts.setVip(TestSupport.server(), uniqid, 0);
            TestAccounts.setFreeTimes(TestSupport.server(), uniqid, 3);   // as a new device starts
        }
    }

    @Test
    public void loginBySmsCodeThenLogout() {
        ActivityController<setActivity> set = settings();
        click(set.get(), R.id.tv_login);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                assertStarted(set.get(), LoginActivity.class)).setup().get();
        SeparatorPhoneEditView phone = login.findViewById(R.id.et_phone);
        for (char digit : "16612345678".toCharArray()) {   // typed at the cursor, as a keyboard does
            phone.getText().insert(phone.getSelectionStart(), String.valueOf(digit));
        }
        // The field groups the eleven digits 3-4-4 as they are typed.
        assertEquals("166 1234 5678", phone.getText().toString());
        // A number starting with 166 is refused with an error line.
        click(login, R.id.iv_login);
        assertEquals("您输入的手机号有误", text(login, R.id.tv_login_info));
        phone.setText("13412340007");   // a 134 number is taken too
        // Any edit hides the error row again.
        assertEquals(View.GONE, login.findViewById(R.id.rl_info).getVisibility());
        phone.setText("18712340007");
        // getPhoneCode gives the bare digits, without display spaces.
        assertEquals("18712340007", phone.getPhoneCode());
        assertEquals(View.GONE, login.findViewById(R.id.rl_info).getVisibility());

        // A valid number requests a code, and the test waits for the code field to show.
        click(login, R.id.iv_login);
        EditText codeView = login.findViewById(R.id.verificationcodeview);
        TestSupport.waitUntil(() -> codeView.isShown());
        String sms = ShadowToast.getTextOfLatestToast();   // the app shows the server's answer: the code
        // The toast must be exactly six digits, which the code edits below rely on.
        assertTrue(sms, sms.matches("\\d{6}"));
        assertEquals("验证手机号", text(login, R.id.tv_title));
        assertTrue(login.findViewById(R.id.ll_regetCode).isShown());
        TextView resend = login.findViewById(R.id.tv_regetcode);
        assertTrue(resend.getText().toString().startsWith("重新发送("));
        // The resend link counts down and is not clickable; moving the main looper's clock on by
        // 60 seconds ends the countdown.
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isClickable());

        View loginButton = login.findViewById(R.id.bt_login);
        // Five of the six digits keep the login button disabled.
        codeView.setText(sms.substring(0, 5));
        assertFalse(loginButton.isEnabled());
        // a new phone: the server asks to confirm; cancel stays, a wrong code shows the server's message
        codeView.setText(sms.charAt(0) == '9' ? "0" + sms.substring(1) : "9" + sms.substring(1));
        assertTrue(loginButton.isEnabled());
        // Each login press shows the new-account confirmation, and its negative button leaves the
        // login screen open.
        AlertDialog confirm = pressLogin(login);
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(login.isFinishing());
        confirm = pressLogin(login);
        // Confirming with the wrong code shows the server's error in the info line.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> text(login, R.id.tv_login_info).equals("验证码错误或已失效"));
        codeView.setText(sms);
        // With the right code and a confirmation, the login finishes and stores the phone and a
        // cookie.
        press(pressLogin(login), DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(login::isFinishing);
        assertEquals("18712340007", CACHE.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "phone"));
        assertFalse(CACHE.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "CookieKey").isEmpty());

        // Pausing and resuming reruns onResume, so settings redraws with the logged-in phone.
        set.pause().resume();
        assertEquals("已登录：18712340007", text(set.get(), R.id.tv_info));
        click(set.get(), R.id.tv_login);   // "退出登录"
        TestSupport.waitUntil(() -> text(set.get(), R.id.tv_login).equals("立即登录"));
        // Logout empties the cookie in the cache.
        assertEquals("", CACHE.getCacheStringG(MyApp.getAppContext(), "isSingleTakePhoto", "CookieKey"));
    }

    @Test
    public void feedbackIsCheckedThenStoredByTheServer() {
        setActivity set = settings().get();
        click(set, R.id.rl_suggest);
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class,
                assertStarted(set, SuggestActivity.class)).setup().get();
        // The count is taken before submitting, because the shared server may already hold
        // feedback from earlier tests.
        int stored = TestSupport.server().feedback().size();
        // An empty message is refused with a toast.
        click(suggest, R.id.commit_suggest);
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());
        ((EditText) suggest.findViewById(R.id.et_msg)).setText("希望支持竖排文字");
        ((EditText) suggest.findViewById(R.id.et_phone)).setText("13800138000");
        click(suggest, R.id.commit_suggest);
        // The wait needs both the new entry and the success toast.
        TestSupport.waitUntil(() -> TestSupport.server().feedback().size() > stored
                && "留言成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
        List<String[]> all = TestSupport.server().feedback();
        assertEquals(stored + 1, all.size());
        // Each stored entry is the phone followed by the message.
        assertEquals("13800138000|希望支持竖排文字", String.join("|", all.get(stored)));
    }

    @Test
    public void agreementPageFromTheAppsAssets() throws Exception {
        setActivity set = settings().get();
        click(set, R.id.tv_xieyi);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                assertStarted(set, WebViewActivity.class)).setup().get();
        assertEquals("用户协议", text(page, R.id.tv_title));
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The asset itself is shipped in the app and is not empty.
        assertTrue(page.getAssets().open("agreement.html").available() > 0);
        click(page, R.id.iv_back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void invoiceScreenOpensAndCloses() {
        setActivity set = settings().get();
        click(set, R.id.rl_invoice);
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class,
                assertStarted(set, InvoiceActivity.class)).setup().get();
        assertEquals("开发票", text(invoice, R.id.tv_title));
        click(invoice, R.id.iv_back);
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void hiddenFreeCountEditIsCheckedThenRefusedByTheServer() {
        setActivity set = settings().get();
        // The trigger is hidden, but performClick still runs its listener, which is how the test
        // reaches this edit.
        assertEquals(View.GONE, set.findViewById(R.id.tv_right_more).getVisibility());
        // Each pair is an input and the toast it must produce: empty, non-numeric, then a number
        // the server refuses.
        for (String[] input : new String[][]{{"", "请输入修改次数"}, {"5次", "请输入数字"},
                {"5", "免费次数由服务器管理，客户端不能修改"}}) {
            click(set, R.id.tv_right_more);
            ViewGroup content = set.findViewById(android.R.id.content);
            // Because find returns the last match, these are the popup's field and confirm button.
            find(content, EditText.class, null).setText(input[0]);
            find(content, TextView.class, "确定").performClick();
            TestSupport.waitUntil(() -> input[1].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The camera screen as the app opens it (consent agreed, account loaded), then its settings button. */
    private ActivityController<setActivity> settings() {
        // The server and permissions are prepared before setup() runs the camera screen's
        // start-up.
        TestSupport.server();
        TestSupport.grantPermissions();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        opened.add(camera);
        View agree = camera.get().findViewById(R.id.tv_agree);   // the consent popup of the first start
        if (agree != null) {
            agree.performClick();
        }
        // the account, which the screen asks for as it starts (null: it has come already)
        View loading = find(camera.get().findViewById(android.R.id.content), TextView.class, "加载中...");
        // loading is looked up only once. If it is null, the account has already come and there is
        // nothing to wait for.
        TestSupport.waitUntil(() -> loading == null || !loading.isShown());
        // The settings button starts setActivity, and that intent builds the second controller.
        click(camera.get(), R.id.top_right_view);
        ActivityController<setActivity> set = Robolectric.buildActivity(setActivity.class,
                assertStarted(camera.get(), setActivity.class)).setup();
        opened.add(set);
        return set;
    }

    /**
     * Remembers the dialog shown before, presses login and waits for a different one, so an
     * earlier dialog cannot pass. The message check makes every press confirm the new-account
     * prompt.
     */
    private static AlertDialog pressLogin(LoginActivity login) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(login, R.id.bt_login);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号尚未注册，继续登录将创建新账号", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started intent, checks its target class and returns it so the caller can build
     * that screen. If no intent is waiting, the call fails with NullPointerException.
     */
    private static Intent assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last view of that type (and text) in the tree: a popup lies over the screen. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Children are searched first, and a later match replaces an earlier one; the view itself
        // is taken only if no descendant matched. When text is given, every view of the requested
        // type must be a TextView, or the cast throws.
        T found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T f = find(((ViewGroup) view).getChildAt(i), type, text);
                found = f != null ? f : found;
            }
        }
        if (found == null && type.isInstance(view)
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            found = type.cast(view);
        }
        return found;
    }
}
