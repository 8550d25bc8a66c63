/*
 * Drives album import end to end under Robolectric. gallery writes drawn pages into the MediaStore
 * provider. camera opens CameraActivity with the first-start flag cleared and a chosen free count
 * on the server. pick runs the PictureSelectorActivity that a screen launched for a result, ticks
 * rows and delivers its result back. Each test then follows the started intents into
 * CharEditTextResultActivity or CurPhotosActivity and checks the records in curPhotoDal and the
 * views on screen. Taps go through click, which idles the main looper, and background network or
 * database work is awaited with TestSupport.waitUntil.
 */
package com.tordara.ocr.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.db.curPhotoDal;
import com.tordara.ocr.ui.utils.CachePut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.TestAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album import from the camera screen and the Recent screen. The device's images
 * live in Robolectric's MediaStore provider; the picker stand-in lists them and is pressed through.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraImportRecognisesPickedPagesCappedAtFreeCount() {
        Map<String, String> gallery = gallery("Hello OCR 2026", "Second page 42", "Third page 77");
        ActivityController<CameraActivity> controller = camera(2);
        CameraActivity camera = controller.get();

        // nothing picked: nothing opens
        click(camera.findViewById(R.id.album_button));
        // Confirming with no rows ticked returns a result that starts no screen.
        pick(camera);
        assertNull(shadowOf(camera).getNextStartedActivity());

        // a non-VIP with 2 free recognitions can tick only 2 of the 3 images
        click(camera.findViewById(R.id.album_button));
        // The picker's limit equals the free count of 2. The third tick is refused with a toast,
        // and the result carries two pages.
        pick(camera, 0, 1, 2);
        assertEquals("你最多可以选择2张图片", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(CharEditTextResultActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<imgPathBean> pages = (List<imgPathBean>) next.getSerializableExtra("listobj");
        assertEquals(2, pages.size());
        // The gallery map is a HashMap with no order, so only membership of each path is checked.
        assertTrue(gallery.containsKey(pages.get(0).getPath()) && gallery.containsKey(pages.get(1).getPath()));

        // batch recognition of the picked pages: first page in the editor, one record of 2 pages
        CharEditTextResultActivity result = Robolectric.buildActivity(CharEditTextResultActivity.class, next).setup().get();
        curPhotoDal dal = new curPhotoDal(app);
        // Recognition runs in the background and stores a single record for the batch, whose
        // number is the page count "2".
        TestSupport.waitUntil(() -> dal.queryAll().size() == 1);
        assertEquals("2", dal.queryAll().get(0).getNumber());
        assertEquals(2, ((RecyclerView) result.findViewById(R.id.recycleView2)).getAdapter().getItemCount());
        String first = ((TextView) result.findViewById(R.id.editor)).getText().toString();
        // Only the first word of the first page's drawn text must appear in the editor: for
        // example "Hello" from "Hello OCR 2026".
        assertTrue(first, first.contains(gallery.get(pages.get(0).getPath()).split(" ")[0]));

        // back on the camera screen with no free recognitions left: the VIP dialog, no picker
        refresh(controller);
        click(camera.findViewById(R.id.album_button));
        assertNull(shadowOf(camera).getNextStartedActivity());
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您今日的免费识别次数已用完，开通会员尽享无限次识别。", shadowOf(vip).getMessage().toString());
    }

    @Test
    public void recentScreenListsOpensDeletesImportsAndShowsStats() {
        gallery("Hello OCR 2026");
        // a record of an earlier recognition, stored as the result screen stores one
        imgPathBean old = new imgPathBean();
        old.setNumber("1");
        old.setName("");
        old.setDate("2025-03-01 09:30");
        old.setDateUid("1740792600000");
        // Paths, log ids, result lists and texts are JSON arrays with one entry per page, matching
        // number "1".
        old.setPath("[\"/sdcard/old.jpg\"]");
        old.setLog_id("[\"999\"]");
        old.setResultListJson("[[{\"words\":\"Old notes\"}]]");
        old.setOcrResult("[\"Old notes\"]");
        curPhotoDal dal = new curPhotoDal(app);
        dal.insert(old);

        ActivityController<CameraActivity> camera = camera(3);
        ActivityController<CurPhotosActivity> controller = recent(camera.get());
        CurPhotosActivity recent = controller.get();
        assertEquals(1, rows(recent).getChildCount());
        assertEquals("2025-03-01 09:30", text(rows(recent).getChildAt(0), R.id.tv_time));
        assertEquals("1页", text(rows(recent).getChildAt(0), R.id.tv_num));

        // "导入": the screen stays for the picked image, which goes to recognition
        click(recent.findViewById(R.id.tv_input));
        // 导入 launches the picker from the Recent screen itself without finishing that screen.
        assertFalse(recent.isFinishing());
        pick(recent, 0);
        Intent next = shadowOf(recent).getNextStartedActivity();
        assertEquals(CharEditTextResultActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CharEditTextResultActivity.class, next).setup();
        TestSupport.waitUntil(() -> dal.queryAll().size() == 2);
        // queryAll lists the new record first, the same order the grid shows after the reload
        // below.
        String newUid = dal.queryAll().get(0).getDateUid();
        String newText = dal.queryAll().get(0).getOcrResult();
        assertTrue(newText, newText.contains("2026"));

        // back on the screen, the new record leads the grid; tapping it opens it by its time key
        controller.pause().resume();
        TestSupport.waitUntil(() -> rows(recent).getChildCount() == 2);
        click(rows(recent).getChildAt(0));
        Intent open = shadowOf(recent).getNextStartedActivity();
        // The record is opened by its dateUid, sent as the photoTime extra.
        assertEquals(newUid, open.getStringExtra("photoTime"));
        CharEditTextResultActivity shown = Robolectric.buildActivity(CharEditTextResultActivity.class, open).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.editor)).getText().toString().contains("2026"));

        // select mode: a tap ticks and unticks; delete the ticked old record after confirming
        click(recent.findViewById(R.id.tv_right_more));
        assertEquals("取消", text(recent.getWindow().getDecorView(), R.id.tv_right_more));
        View oldRow = rows(recent).getChildAt(1);
        // Two taps leave the row unticked and a third ticks it again. The ticked state is then
        // read from a freshly fetched row.
        click(oldRow);
        click(oldRow);
        assertEquals(View.GONE, oldRow.findViewById(R.id.iv_duigou).getVisibility());
        click(oldRow);
        assertEquals(View.VISIBLE, rows(recent).getChildAt(1).findViewById(R.id.iv_duigou).getVisibility());
        click(recent.findViewById(R.id.rl_delete_img));
        // The confirm text counts the ticked records. Confirming deletes only the old record,
        // leaves select mode and hides the delete bar.
        assertNotNull(find(recent.getWindow().getDecorView(), "删除1条识别记录"));
        click(find(recent.getWindow().getDecorView(), "确定"));
        assertEquals(1, dal.queryAll().size());
        assertEquals(newUid, dal.queryAll().get(0).getDateUid());
        assertEquals("选择", text(recent.getWindow().getDecorView(), R.id.tv_right_more));
        assertEquals(View.GONE, recent.findViewById(R.id.rl_delete_img).getVisibility());

        // "拍照" closes the screen; opened again, it shows the account's usage from /api/user
        click(recent.findViewById(R.id.tv_takePhoto));
        // 拍照 finishes the Recent screen. Opening it again from the camera screen loads the usage
        // figures anew.
        assertTrue(recent.isFinishing());
        CurPhotosActivity again = recent(camera.get()).get();
        assertEquals("1分钟", text(again.getWindow().getDecorView(), R.id.tv_word_time));
        // The word count is only required to be a positive integer followed by 个, since its value
        // depends on the recognised text.
        assertTrue(text(again.getWindow().getDecorView(), R.id.tv_word_count).matches("[1-9][0-9]*个"));
    }

    @Test
    @Config(shadows = CameraActivityTest.DeviceCamera.class)
    public void continuousShotAfterAnImportStartsItsOwnTray() {
        gallery("Hello OCR 2026");
        CameraActivityTest.DeviceCamera.photo = TestSupport.page("Second page 42");
        CameraActivity camera = camera(3).get();
        click(camera.findViewById(R.id.album_button));
        pick(camera, 0);
        assertNotNull(shadowOf(camera).getNextStartedActivity());

        // After an import, a shot starts a new tray holding only that shot, so the count is 1 and
        // not 2. The DeviceCamera shadow from CameraActivityTest supplies the drawn page as the
        // photo.
        click(camera.findViewById(R.id.take_photo_button));   // the screen starts in continuous mode
        RecyclerView tray = camera.findViewById(R.id.imagelist);
        // The tray's adapter is attached only after the shot is processed, so the test waits for
        // it.
        TestSupport.waitUntil(() -> tray.getAdapter() != null);
        assertEquals(1, tray.getAdapter().getItemCount());
    }

    @Test
    public void recentScreenShowsRecordsAddedWhileItWasOpen() {
        curPhotoDal dal = new curPhotoDal(app);
        dal.insert(record("1", "[\"/sdcard/a.jpg\"]"));
        ActivityController<CurPhotosActivity> controller = recent(camera(3).get());
        // This record is inserted after the screen opened, so it shows only after the resume
        // reload, at the head of the grid.
        dal.insert(record("3", "[\"/sdcard/b.jpg\",\"/sdcard/c.jpg\",\"/sdcard/d.jpg\"]"));
        controller.pause().resume();
        TestSupport.waitUntil(() -> rows(controller.get()).getChildCount() == 2);
        View added = rows(controller.get()).getChildAt(0);
        assertEquals("3页", text(added, R.id.tv_num));
        // A three-page record shows the img3 view and hides img0.
        assertEquals(View.VISIBLE, added.findViewById(R.id.img3).getVisibility());
        assertEquals(View.GONE, added.findViewById(R.id.img0).getVisibility());
    }

    /** A record as the result screen stores one, of this many pages at these paths. */
    private static imgPathBean record(String number, String paths) {
        // dateUid is set equal to number, which keeps these records distinct because each call
        // uses a different number.
        imgPathBean bean = new imgPathBean();
        bean.setNumber(number);
        bean.setDate("2025-03-01 09:30");
        bean.setDateUid(number);
        bean.setPath(paths);
        return bean;
    }

    /** The camera screen after consent, its account's free count set and loaded from /api/user. */
    private ActivityController<CameraActivity> camera(int freeTimes) {
        TestSupport.server();
        TestSupport.grantPermissions();
        // The first-start flag is cleared before the screen is built, so the screen opens past the
        // first-start step.
        new CachePut().putCacheBooleanG(app, "isSingleTakePhoto", "IsFirstStart", false);
        // The free count is set on the server account for MyApp's getDeviceId_2 before the screen
        // loads it. The free_times view must then show exactly that number.
        TestAccounts.setFreeTimes(TestSupport.server(), ((MyApp) app).getDeviceId_2(), freeTimes);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        TestSupport.waitForAccount();
        assertEquals("" + freeTimes, text(camera.get().getWindow().getDecorView(), R.id.free_times));
        return camera;
    }

    /** Leaves and comes back to the screen; waits for the /api/user it asks for on resume. */
    private static void refresh(ActivityController<? extends Activity> screen) {
        screen.pause().resume();
        // The screen shows "加载中..." while its request is pending, so waiting until no shown view
        // has that text means the reload is done.
        TestSupport.waitUntil(() -> find(screen.get().getWindow().getDecorView(), "加载中...") == null);
    }

    /** The Recent screen, opened by the camera screen's "最近" button, its usage loaded. */
    private static ActivityController<CurPhotosActivity> recent(CameraActivity camera) {
        click(camera.findViewById(R.id.top_lift_view));
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(CurPhotosActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CurPhotosActivity> recent = Robolectric.buildActivity(CurPhotosActivity.class, intent).setup();
        TestSupport.waitUntil(() -> find(recent.get().getWindow().getDecorView(), "加载中...") == null);
        return recent;
    }

    /** Images on the device (in Robolectric's MediaStore), each a drawn page; path -> its text. */
    private Map<String, String> gallery(String... texts) {
        // The fake MediaStore provider is registered on each call before rows are inserted.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        Map<String, String> pages = new HashMap<>();
        for (String text : texts) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "page.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The provider assigns each inserted image a DATA path. The drawn JPEG is written
            // there, creating parent folders, so the picker lists a real file; the map records
            // path -> text.
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), TestSupport.page(text));
                pages.put(file.getPath(), text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return pages;
    }

    /** The picker the screen opened: ticks these rows, presses "确定", hands its answer back. */
    private static void pick(Activity caller, int... rows) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // Reading the same request from the started-activity queue consumes it, so later
        // getNextStartedActivity checks see only what the result starts.
        assertEquals(request.intent, shadowOf(caller).getNextStartedActivity());
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        // The picker's list is the second child of the first child under the content root.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int row : rows) {
            // Rows are clicked by position in the visible list, so row indexes match the order the
            // picker shows the images.
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        }
        click(find(picker.getWindow().getDecorView(), "确定"));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the caller as if the system returned
        // them, which triggers the caller's result handling.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A tap, then the main looper runs (ButterKnife ignores a tap until its previous one is done). */
    private static void click(View view) {
        // performClick returns true only when a click listener handled the tap, so this also
        // checks that the view is wired.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView rows(CurPhotosActivity recent) {
        return recent.findViewById(R.id.recycleView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown view whose text is this, or null. */
    private static View find(View view, String text) {
        // The search is depth-first and returns the first match. Hidden views and their whole
        // subtrees are skipped, so text that is not shown is never matched.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
