/*
 * Robolectric tests for the result screen, CharEditTextResultActivity, and for the share and
 * camera screens it opens. The result screen is opened with a single photo path or with a batch of
 * pages, as the camera screen opens it. photo() writes rendered pages as JPEG files for the test
 * server to recognise. recognise() holds every io-scheduler task behind a latch until one frame
 * has passed, so each test sees the loading overlay appear and then go. The tests then edit, save,
 * copy, export, re-crop or retake pages, and check the stored record, the clipboard, toasts,
 * dialogs and started intents. setUp caches the device id and the first-start flag and gives the
 * account 10 free recognitions.
 */
package com.tordara.ocr.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.db.curPhotoDal;
import com.tordara.ocr.ui.utils.CachePut;
import com.tordara.ocr.ui.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import stubs.server.TestAccounts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The result screen and the screens it opens, on photos recognised by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CharEditTextResultActivityTest.PageCamera.class)
public class CharEditTextResultActivityTest {
    /** The phone's camera: a shot gives the JPEG of the page in front of it. */
    @Implements(Camera.class)
    public static class PageCamera extends ShadowCamera {
        /**
         * The bytes given to every jpeg callback; empty until a test sets a page, as the retake
         * step does.
         */
        static byte[] page = new byte[0];
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the jpeg callback at once with the page; the shutter and raw callbacks are not
            // called.
            jpeg.onPictureTaken(page, real);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CharEditTextResultActivity screen;
    /**
     * The ll_loading overlay. recognise() checks that it is visible after the first frame and then
     * waits for it to hide.
     */
    private View loading;
    private EditText editor;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.grantPermissions();
        // what the camera screen caches before it opens the result screen
        String uniqid = ((MyApp) app).getDeviceId_2();
        // The same cache group and key the camera screen writes, so the result screen finds the
        // device id.
        new CachePut().putCacheStringG(app, "isSingleTakePhoto", "uniqid", uniqid);
        TestAccounts.setFreeTimes(TestSupport.server(), uniqid, 10);
        new CachePut().putCacheBooleanG(app, "isSingleTakePhoto", "IsFirstStart", false);
    }

    private static String photo(String... lines) throws Exception {
        // Writes the rendered page to the file that FileUtil.getSaveFile returns, and gives back
        // its absolute path, the form the intents carry.
        File f = FileUtil.getSaveFile(RuntimeEnvironment.getApplication());
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(TestSupport.page(lines));
        }
        return f.getAbsolutePath();
    }

    /** The camera screen's batch intent. */
    private static Intent batch(String... paths) {
        ArrayList<imgPathBean> list = new ArrayList<>();
        for (String p : paths) {
            // One imgPathBean per path, in the given order, with only its path set.
            list.add(new imgPathBean());
            list.get(list.size() - 1).setPath(p);
        }
        // filePath "multi" marks a batch; the pages go under listobj as a Serializable ArrayList.
        return new Intent().putExtra("filePath", "multi").putExtra("listobj", list);
    }

    /** Opens the result screen as the camera screen does; the photos are recognised at once. */
    private void open(Intent intent) {
        // The screen is built inside recognise(), so the recognition it starts during setup is
        // held by the latch.
        recognise(() -> {
            screen = Robolectric.buildActivity(CharEditTextResultActivity.class,
                    intent.setClass(app, CharEditTextResultActivity.class)).setup().get();
            loading = screen.findViewById(R.id.ll_loading);
            editor = screen.findViewById(R.id.editor);
        });
    }

    /**
     * Does what starts a recognition. The server's answer waits until the screen has drawn a
     * frame, as on a phone (here frames wait for the clock): the overlay is up, then goes.
     */
    private void recognise(Runnable start) {
        // Released only after one main-looper frame, so no server call can finish before the
        // overlay has been seen.
        CountDownLatch frame = new CountDownLatch(1);
        // Each io-scheduler task gets its own thread, which waits on the latch before it runs. The
        // handler is installed before start runs, so the screen's io work is scheduled through it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(r -> new Thread(() -> {
            try {
                frame.await();
            } catch (InterruptedException ignored) {
            }
            r.run();
        }).start()));
        try {
            start.run();
        } finally {
            // In finally, so RxJava's default schedulers come back even if start throws; tasks
            // already scheduled keep waiting on their latch.
            RxJavaPlugins.reset();
        }
        // One frame, a check that the overlay is up, then the latch opens and the test waits for
        // the answers to hide it.
        frame();
        assertEquals(View.VISIBLE, loading.getVisibility());
        frame.countDown();
        TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
    }

    private static void frame() {
        // Advances the main looper's clock by 50 ms and runs every task due by then; frames here
        // wait on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A tap; ButterKnife takes the next tap only after the main looper has run. */
    private static void tap(View v) {
        // performClick returns true only when a click listener ran, so a tap on a view without one
        // fails the test.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView shown(Activity a, String text) {
        // Gives back a visible TextView under the activity's decor view whose trimmed text equals
        // the given text, or null.
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // isShown needs the view and all its ancestors to be visible, so hidden views with the
        // same text are skipped.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            // Children are tried from last to first, so among several matches the one drawn on top
            // is returned.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private void edit(String text) {
        editor.requestFocus();
        // Focusing the editor turns the right button into "保存"; this is checked before the text
        // changes.
        assertEquals("保存", ((TextView) screen.findViewById(R.id.tv_right_more)).getText().toString());
        editor.setText(text);
    }

    private imgPathBean record() {
        return new curPhotoDal(app).queryAll().get(0);
    }

    private String clip() {
        // String.valueOf turns an empty clipboard (null) into "null", so comparisons fail instead
        // of throwing.
        return String.valueOf(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    private void tapPage(int position) {
        RecyclerView strip = screen.findViewById(R.id.recycleView2);
        // One frame first, so the strip has laid out its view holders.
        frame();
        tap(strip.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void singlePhotoIsRecognisedEditedSavedAndLeft() throws Exception {
        // an earlier record that this page's save must leave alone
        imgPathBean other = new imgPathBean();
        // A record with its own dateUid "1"; it is later read back by that value to show the save
        // left it unchanged.
        other.setDateUid("1");
        other.setOcrResult("[\"earlier\"]");
        new curPhotoDal(app).insert(other);

        open(new Intent().putExtra("filePath", photo("Hello OCR 2026")));
        assertTrue(editor.getText().toString().contains("Hello OCR 2026"));
        assertTrue(record().getOcrResult().contains("Hello OCR 2026"));

        edit("Hello edited");
        tap(screen.findViewById(R.id.iv_back));
        // Back with unsaved edits asks first, and "取消" keeps the screen open.
        assertNotNull(shown(screen, "是否放弃本次编辑内容？"));
        tap(shown(screen, "取消"));
        assertFalse(screen.isFinishing());

        edit("Hello edited");
        tap(screen.findViewById(R.id.tv_right_more));
        assertEquals("已保存修改", ShadowToast.getTextOfLatestToast());
        // The saved text is stored as a JSON array, one entry per page.
        assertEquals("[\"Hello edited\"]", record().getOcrResult());
        assertEquals("[\"earlier\"]", new curPhotoDal(app).queryByTime("1").get(0).getOcrResult());
        // an edit dropped after the save goes back to the saved text
        edit("Hello dropped");
        tap(screen.findViewById(R.id.tv_back));
        // tv_back followed by "确定" drops the edit and restores the last saved text instead of
        // leaving.
        tap(shown(screen, "确定"));
        assertEquals("Hello edited", editor.getText().toString());

        tap(screen.findViewById(R.id.ll_copy_char));
        assertEquals("Hello edited", clip());

        tap(screen.findViewById(R.id.iv_back));
        // With no unsaved edit, back finishes the screen without asking.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedSingleRecognitionLeavesTheScreenUsable() throws Exception {
        String gone = photo("Hello OCR 2026");
        // Deleting the file makes the upload fail; the overlay still goes, so open() returns.
        new File(gone).delete();
        open(new Intent().putExtra("filePath", gone));   // the overlay goes when the upload fails
        // With no result, copy still reports success.
        tap(screen.findViewById(R.id.ll_copy_char));
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.ll_out_word));
        // The export is refused with a toast, which arrives after asynchronous work, hence the
        // wait.
        TestSupport.waitUntil(() -> "缺少识别记录".equals(ShadowToast.getTextOfLatestToast()));
        tap(screen.findViewById(R.id.iv_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void batchPagesAreCopiedOneOrAllWithinTheLimit() throws Exception {
        open(batch(photo("Hello OCR 2026"), photo("你好世界")));
        // Copy-all joins the text of every page.
        tap(screen.findViewById(R.id.ll_copy_char_all));
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
        assertTrue(clip().contains("Hello OCR 2026") && clip().contains("你好世界"));

        // switching page with unsaved edits asks first; "取消" keeps the edit
        edit("Page one edited");
        tapPage(1);
        // Switching pages with unsaved edits asks first.
        assertNotNull(shown(screen, "是否放弃当前编辑内容？"));
        tap(shown(screen, "取消"));
        assertEquals("Page one edited", editor.getText().toString());
        edit("Page one edited");
        tap(screen.findViewById(R.id.tv_right_more));
        // Only page one's entry changes in the saved array.
        assertEquals("[\"Page one edited\",\"你好世界\"]", record().getOcrResult());

        // copy all still holds every page after a save
        tap(screen.findViewById(R.id.ll_copy_char_all));
        assertTrue(clip().contains("Hello OCR 2026") && clip().contains("你好世界"));

        tapPage(1);
        assertEquals("你好世界", editor.getText().toString());
        tap(screen.findViewById(R.id.ll_copy_char));
        assertEquals("你好世界", clip());

        StringBuilder longText = new StringBuilder();
        while (longText.length() <= 1200) longText.append("0123456789");
        edit(longText.toString());
        tap(screen.findViewById(R.id.tv_right_more));
        tap(screen.findViewById(R.id.ll_copy_char));
        // Copying more than 1200 characters shows this warning and leaves the clipboard as it was:
        // the second page's text from before.
        assertNotNull(shown(screen, "复制的内容已超出微信限制(1200字符)， 无法正常发送给微信好友。"));
        assertEquals("你好世界", clip());
    }

    @Test
    public void savedTextIsExportedAsTxtAndShared() throws Exception {
        open(new Intent().putExtra("filePath", photo("Hello OCR 2026")));
        edit("Hello saved text");
        tap(screen.findViewById(R.id.tv_right_more));
        // The text export opens ShareTxtFileActivity with the path of the file it wrote.
        tap(screen.findViewById(R.id.ll_copy_txt));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareTxtFileActivity.class.getName(), next.getComponent().getClassName());
        File txt = new File(next.getStringExtra("filePath"));
        // The file lives under external storage and holds the saved text as UTF-8.
        assertTrue(txt.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertEquals("Hello saved text", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));

        Activity share = Robolectric.buildActivity(ShareTxtFileActivity.class, next).setup().get();
        assertEquals("Hello saved text", ((TextView) share.findViewById(R.id.tv_result)).getText().toString());
        tap(share.findViewById(R.id.ll_share_wechat));
        // The apps these two share buttons need are not installed under Robolectric, so each tap
        // only shows a toast.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        tap(share.findViewById(R.id.ll_share_qq));
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        tap(share.findViewById(R.id.ll_share_more));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The third share button starts a chooser around a send intent whose stream is the file's
        // Uri.
        assertEquals(Uri.fromFile(txt), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Intent exportTo(int button, Class<?> shareScreen) throws Exception {
        tap(screen.findViewById(button));
        // The export finishes asynchronously, so the test waits for the started activity.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(shareScreen.getName(), next.getComponent().getClassName());
        // the downloaded .docx holds the recognised lines
        try (ZipFile docx = new ZipFile(next.getStringExtra("filePath"))) {
            // A .docx is a zip archive; its body is word/document.xml, read whole through the \A
            // delimiter.
            String body = new Scanner(docx.getInputStream(docx.getEntry("word/document.xml")), "UTF-8").useDelimiter("\\A").next();
            assertTrue(body.contains("Hello OCR 2026"));
        }
        // The export's progress text is gone once the share screen has been started.
        assertNull(shown(screen, "生成文档中（1/2）..."));
        return next;
    }

    @Test
    public void batchIsExportedAsWordAndProofreadWordWhoseSharingNeedsVip() throws Exception {
        // the second page's picture is gone and the third is empty, which the server refuses:
        // both pages are marked and the batch goes on to its end
        String gone = photo("你好世界");
        new File(gone).delete();
        String empty = photo("第三页");
        // Truncating the file to zero length gives the empty page.
        new FileOutputStream(empty).close();
        open(batch(photo("Hello OCR 2026"), gone, empty));
        // The record still counts all three pages.
        assertEquals("3", record().getNumber());
        // One frame, so the strip lays out its view holders before they are read.
        frame();
        RecyclerView strip = screen.findViewById(R.id.recycleView2);
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_error_bg).isShown());
        assertTrue(strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_error_bg).isShown());

        Intent word = exportTo(R.id.ll_out_word, ShareWordActivity.class);
        Activity wordScreen = Robolectric.buildActivity(ShareWordActivity.class, word).setup().get();
        frame();
        assertNotNull(shown(wordScreen, "Hello OCR 2026"));

        Intent proof = exportTo(R.id.ll_out_verify_word, ShareWordVipActivity.class);
        Activity proofScreen = Robolectric.buildActivity(ShareWordVipActivity.class, proof).setup().get();
        // Toasts are cleared, so the null check below sees only what the share tap shows.
        ShadowToast.reset();
        tap(proofScreen.findViewById(R.id.ll_share_wechat));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Without membership, the share tap shows this dialog and no toast.
        AlertDialog vip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("开通会员即可感受极其便捷的校对体验", shadowOf(vip).getMessage().toString());
        // The negative button leads to OpenVipActivity; the looper is idled so the click's work
        // runs.
        vip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OpenVipActivity.class.getName(), shadowOf(proofScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageIsReCroppedOrRetakenAndRecognisedAgain() throws Exception {
        open(batch(photo("Hello OCR 2026"), photo("你好世界")));
        // Paths and log ids are stored comma-joined, one per page, in page order.
        String[] before = record().getPath().split(",");
        String[] logIds = record().getLog_id().split(",");

        // a tap on the selected page opens its popup; "调整识别区域" shows the crop frame
        tapPage(0);
        tap(screen.findViewById(R.id.ll_reCrop));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crop_view).getVisibility());
        assertEquals("开始识别", ((TextView) screen.findViewById(R.id.tv_start_ocr)).getText().toString());
        // Tapped again, ll_reCrop starts recognition of the cropped picture, and the crop view is
        // removed from the layout.
        recognise(() -> tap(screen.findViewById(R.id.ll_reCrop)));
        assertNull(screen.findViewById(R.id.crop_view));
        // the picture is cropped at half size: its text is read again less sharply
        assertTrue(editor.getText().toString().contains("OCR"));
        String[] after = record().getPath().split(",");
        // Only page 0 gets a new path and log id; page 1 keeps its path.
        assertNotEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
        assertNotEquals(logIds[0], record().getLog_id().split(",")[0]);

        // retake the second page with the camera
        tapPage(1);
        // The first tap selects page 1, and the second opens its popup.
        tapPage(1);
        tap(screen.findViewById(R.id.ll_reTake));
        ShadowActivity.IntentForResult retake = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), retake.intent.getComponent().getClassName());
        // The camera screen returns the same value, 2001, as its result code.
        assertEquals(2001, retake.requestCode);
        // Set before the camera screen starts, so its shot yields the new page.
        PageCamera.page = TestSupport.page("Retake 42");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, retake.intent).setup().get();
        frame();
        tap(camera.findViewById(R.id.take_photo_button));
        // Started for a retake, the camera screen finishes after one shot instead of opening the
        // result screen.
        TestSupport.waitUntil(camera::isFinishing);
        assertEquals(2001, shadowOf(camera).getResultCode());
        // Delivering the result starts recognition, so it goes through recognise().
        recognise(() -> shadowOf(screen).receiveResult(retake.intent, 2001, shadowOf(camera).getResultIntent()));
        assertTrue(editor.getText().toString().contains("Retake 42"));
        // Still one record, updated in place with both pages' text.
        assertEquals(1, new curPhotoDal(app).queryAll().size());
        assertTrue(record().getOcrResult().contains("OCR") && record().getOcrResult().contains("Retake 42"));
        assertNotEquals(before[1], record().getPath().split(",")[1]);
        // the retaken page stays the selected one: a tap on it opens its popup
        assertNull(screen.findViewById(R.id.ll_reTake));
        tapPage(1);
        assertNotNull(screen.findViewById(R.id.ll_reTake));
    }
}
