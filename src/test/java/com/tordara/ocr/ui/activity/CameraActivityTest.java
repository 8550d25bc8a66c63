/*
 * Robolectric tests that drive the camera screen from start to finish. Each test starts
 * CameraActivity through an ActivityController, presses its views, and then checks the cached
 * account values, the tray of continuous shots, the started intents and the dialogs. Two shadows
 * play the device's part. DeviceCamera counts previews and shots and answers takePicture with a
 * prepared JPEG. SystemIntents sends every started intent through a Parcel, so its extras are
 * copied as they were at the call. setUp resets the camera counters and the first-start flag
 * before each test, and tearDown walks any started screen through pause, stop and destroy.
 */
package com.tordara.ocr.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tordara.ocr.MyApp;
import com.tordara.ocr.R;
import com.tordara.ocr.TestSupport;
import com.tordara.ocr.data.bean.imgPathBean;
import com.tordara.ocr.data.db.curPhotoDal;
import com.tordara.ocr.ui.utils.CacheGet;
import com.tordara.ocr.ui.utils.CachePut;
import com.tordara.ocr.ui.view.CameraCropPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.TestAccounts;

import static com.tordara.ocr.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen's jobs, from its start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.DeviceCamera.class, CameraActivityTest.SystemIntents.class})
public class CameraActivityTest {

    /** The device's part: the camera hands the app real JPEG bytes of a page. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The bytes handed to every jpeg callback; setUp sets them from TestSupport.page before
         * each test.
         */
        static byte[] photo;
        /**
         * Static, so they are shared by every shadowed camera and must be zeroed in setUp. shots
         * counts takePicture calls and previews counts startPreview calls.
         */
        static int shots, previews;
        /**
         * The last camera whose preview started; the flash test reads its parameters to see which
         * flash mode the screen set on the device.
         */
        static Camera opened;
        /**
         * Robolectric injects the real Camera this shadow belongs to, so the callback and opened
         * get the actual object.
         */
        @RealObject
        Camera real;

        /** A back camera with a torch, as phones have. */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Takes ShadowCamera's parameters and adds flash modes through their shadow, so the
            // screen's flash button finds "torch" among the supported modes.
            Camera.Parameters parameters = super.getParameters();
            Shadow.<ShadowCamera.ShadowParameters>extract(parameters).setSupportedFlashModes("off", "on", "auto", "torch");
            return parameters;
        }

        @Implementation
        @Override
        protected void startPreview() {
            // Keeps ShadowCamera's own preview handling before counting. The flash test expects
            // previews to be 1 after a denied and then granted permission.
            super.startPreview();
            previews++;
            opened = real;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Counted before the callback, because a single shot may open the result screen from
            // inside it; shoot() then compares this count with the value it took before the press.
            shots++;
            // Delivers the JPEG at once, and only through the jpeg callback; the shutter and raw
            // callbacks are not called.
            jpeg.onPictureTaken(photo, real);
        }
    }

    /** The system's part: startActivity hands the intent over as a parcel, extras as they are then. */
    @Implements(Instrumentation.class)
    public static class SystemIntents extends ShadowInstrumentation {
        /**
         * Writes the intent to a Parcel and reads it back, so the recorded intent holds copies of
         * the extras as they were at the call, and later changes to the caller's objects do not
         * show in it.
         */
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start before reading; otherwise createFromParcel would start reading
            // at the end of the written data.
            parcel.setDataPosition(0);
            Intent sent = Intent.CREATOR.createFromParcel(parcel);
            // The copy no longer needs the parcel, so it goes back to the pool.
            parcel.recycle();
            return super.execStartActivity(who, thread, token, target, sent, requestCode, options);
        }
    }

    // Cache group name passed to every CacheGet and CachePut call in these tests.
    private static final String SP = "isSingleTakePhoto";
    private final MyApp app = (MyApp) MyApp.getAppContext();
    private final CacheGet cache = new CacheGet();
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    @Before
    public void setUp() {
        // Called first, so the server is up before the screen asks for its account.
        TestSupport.server();
        DeviceCamera.photo = TestSupport.page("Hello OCR 2026");
        DeviceCamera.shots = 0;
        DeviceCamera.previews = 0;
        // an earlier start agreed to the consent popup
        new CachePut().putCacheBooleanG(app, SP, "IsFirstStart", false);
    }

    @After
    public void tearDown() {
        // Walks the started screen through pause, stop and destroy after each test.
        if (controller != null) controller.pause().stop().destroy(); // stops the camera and its autofocus timer
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully up
        // when this returns.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        camera = controller.get();
    }

    /** Starts the screen as a device that the server holds with this free count, and waits for its account. */
    private void startWithAccount(int freeTimes) {
        // Granted before the screen starts; the flash test shows that without it the screen
        // requests the camera permission.
        TestSupport.grantPermissions();
        // The free count is set on the server for this device's id before the screen fetches its
        // account.
        TestAccounts.setFreeTimes(TestSupport.server(), app.getDeviceId_2(), freeTimes);
        start();
        TestSupport.waitForAccount();
    }

    private String text(int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    private int cached(String key) {
        return cache.getCacheIntegerG(app, SP, key);
    }

    private void click(int id) {
        press(camera.findViewById(id));
    }

    private static void press(View view) {
        view.performClick();
        waitUntil(() -> true);
    }

    /** Presses the shutter and waits until the shot lands: in the tray, or in the result screen. */
    private void shoot() {
        // Both values are taken before the press, so the wait below ends only on a change made by
        // this shot.
        int before = DeviceCamera.shots;
        List<imgPathBean> tray = snapshot();
        click(R.id.take_photo_button);
        // Exactly one takePicture per press. A refused press, as with no free shots left, leaves
        // the count unchanged.
        assertEquals(before + 1, DeviceCamera.shots);
        // A single shot opens the result screen instead of adding a page, so either a changed tray
        // or a pending started activity ends the wait. Peeking leaves the intent for the test to
        // take.
        waitUntil(() -> !snapshot().equals(tray) || shadowOf(camera).peekNextStartedActivity() != null);
    }

    private List<imgPathBean> snapshot() {
        // Before any shot the tray has no adapter. A copy is returned so that later changes to the
        // adapter's list do not alter the snapshot.
        return tray().getAdapter() == null ? new ArrayList<>() : new ArrayList<>(pages());
    }

    private void tapPicker(float fraction) {
        View picker = camera.findViewById(R.id.alivc_video_picker_view);
        // fraction picks the spot across the picker at half its height. 1/6 falls in the left
        // third and turns single mode on; 5/6 falls in the right third and turns it off.
        float x = picker.getWidth() * fraction, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up comes 50 ms later, so the pair is
        // delivered as one tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void deviceAccountIsCachedAndLoadedOnFirstStartThenOnEachResume() {
        TestSupport.grantPermissions();
        start();   // a new device: the server holds 3 free recognitions for it
        // On first start the screen caches the device id under uniqid.
        String uniqid = cache.getCacheStringG(app, SP, "uniqid");
        assertEquals(app.getDeviceId_2(), uniqid);
        // The count appears only once the account has loaded from the server, hence the wait
        // before the cache is read.
        waitUntil(() -> "3".equals(text(R.id.free_times)));
        assertEquals(3, cached("freeTimes"));
        tapPicker(1 / 6f);
        shoot();   // the first shot is taken, not refused
        assertEquals(CharEditTextResultActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // Changing the count on the server and then resuming shows the account is fetched again on
        // resume, not only on first start.
        TestAccounts.setFreeTimes(TestSupport.server(), uniqid, 7);
        controller.pause().resume();
        waitUntil(() -> "7".equals(text(R.id.free_times)));
        assertEquals(7, cached("freeTimes"));

        TestAccounts.setVip(TestSupport.server(), uniqid, 1);
        controller.pause().resume();
        // Read straight after resume, before the member account arrives: the count text is opaque
        // black (0xff000000) at this point.
        assertEquals(0xff000000, ((TextView) camera.findViewById(R.id.free_times)).getCurrentTextColor());
        waitUntil(() -> cached("vip_type") == 1);
        // Once vip_type is 1, the count text is empty.
        assertEquals("", text(R.id.free_times));
    }

    @Test
    public void singleShotIsRecognisedSavedAndCounted() {
        startWithAccount(3);
        tapPicker(1 / 6f);
        // The left-side tap stores isSingle as true.
        assertTrue(cache.getCacheBooleanG(app, SP, "isSingle", false));

        shoot();
        // A single shot spends one free recognition: 3 becomes 2.
        assertEquals("2", text(R.id.free_times));
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(CharEditTextResultActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the saved photo's path, and the file must hold the shot's bytes.
        assertTrue(new File(next.getStringExtra("filePath")).length() > 0);

        // Starting the result screen with the same intent shows the shot being recognised and
        // stored as one record.
        CharEditTextResultActivity result = Robolectric.buildActivity(CharEditTextResultActivity.class, next).setup().get();
        TextView editor = result.findViewById(R.id.editor);
        waitUntil(() -> editor.getText().toString().contains("Hello"));
        assertEquals(1, new curPhotoDal(result).queryAll().size());
        assertEquals(2, cached("freeTimes"));
    }

    private RecyclerView tray() {
        return camera.findViewById(R.id.imagelist);
    }

    private List<imgPathBean> pages() {
        return ((BaseQuickAdapter<imgPathBean, ?>) tray().getAdapter()).getData();
    }

    /** Taps a tray page and returns the edit popup it opens. */
    private CameraCropPopup openPage(int position) {
        // The view holder exists only after the RecyclerView has laid out that position, so the
        // test waits for it.
        waitUntil(() -> tray().findViewHolderForAdapterPosition(position) != null);
        press(tray().findViewHolderForAdapterPosition(position).itemView);
        ViewGroup content = camera.findViewById(android.R.id.content);
        // The popup is added as the last child of the content view, so the topmost child is the
        // one checked.
        View top = content.getChildAt(content.getChildCount() - 1);
        assertTrue(top instanceof CameraCropPopup);
        return (CameraCropPopup) top;
    }

    @Test
    public void continuousShotsCollectAndAreEditedInTheTray() {
        // isSingle is preset to true, so the assertion after the tap shows that the picker, not a
        // default, set it to false.
        new CachePut().putCacheBooleanG(app, SP, "isSingle", true);
        startWithAccount(5);
        tapPicker(5 / 6f);
        assertFalse(cache.getCacheBooleanG(app, SP, "isSingle", true));

        shoot();
        shoot();
        shoot();
        // Continuous mode collects pages in the tray, and the bottom labels switch to "取消" and
        // "一键识别".
        assertEquals(3, pages().size());
        assertEquals("取消", text(R.id.tv_bottom_left));
        assertEquals("一键识别", text(R.id.tv_bottom_right));
        // Kept to check that deleting page 0 moves the second page up to position 0.
        String second = pages().get(1).getPath();

        // delete asks first
        press(openPage(0).findViewById(R.id.ll_delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除此页吗？", shadowOf(dialog).getMessage().toString());
        // The page is removed only after the confirm dialog's positive button is pressed.
        press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, pages().size());
        assertEquals(second, pages().get(0).getPath());

        // retake: the next shot replaces the page
        press(openPage(0).findViewById(R.id.ll_retake));
        // In retake mode the left label reads "放弃重拍".
        assertEquals("放弃重拍", text(R.id.tv_bottom_left));
        shoot();
        assertEquals(2, pages().size());
        // Still two pages: the new shot took position 0 under a new path.
        assertNotEquals(second, pages().get(0).getPath());

        // "放弃重拍" cancels a retake: the next shot is added
        press(openPage(1).findViewById(R.id.ll_retake));
        // Pressing top_lift_view while retaking ends the retake, and the left label goes back to
        // "取消".
        click(R.id.top_lift_view);
        assertEquals("取消", text(R.id.tv_bottom_left));
        shoot();
        // With the retake cancelled, the shot is appended as a third page.
        assertEquals(3, pages().size());

        // crop-confirm puts the cropped file in the page's place
        String last = pages().get(2).getPath();
        press(openPage(2).findViewById(R.id.ll_crop));
        // Confirming the crop writes a new non-empty file and puts its path at the same position.
        assertNotEquals(last, pages().get(2).getPath());
        assertTrue(new File(pages().get(2).getPath()).length() > 0);

        // "取消" offers to discard all
        click(R.id.top_lift_view);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要放弃已拍摄的文档吗", shadowOf(dialog).getMessage().toString());
        // The negative button discards every page: the tray hides, empties, and the left label
        // returns to "最近".
        press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(View.GONE, tray().getVisibility());
        assertEquals(0, pages().size());
        assertEquals("最近", text(R.id.tv_bottom_left));
    }

    @Test
    public void oneTapRecognisesAllPagesIntoOneRecord() {
        startWithAccount(5);
        // Without a picker tap, both shots go to the tray, which pages() then reads.
        shoot();
        shoot();
        // the second page's file is gone before it is sent: that page alone fails
        assertTrue(new File(pages().get(1).getPath()).delete());

        // album_button sends every tray page at once. The intent's filePath is "multi" instead of
        // a path, and the camera screen's bottom label resets to "最近".
        click(R.id.album_button);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals("multi", next.getStringExtra("filePath"));
        assertEquals("最近", text(R.id.tv_bottom_left));
        CharEditTextResultActivity result = Robolectric.buildActivity(CharEditTextResultActivity.class, next).setup().get();
        ProgressBar progress = result.findViewById(R.id.progress_bar_h);
        // the bar, shown from the start, is hidden when all pages are through
        waitUntil(() -> progress.getVisibility() == View.GONE);
        // Max and progress both count pages, the failed one included: 2 of 2.
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());

        TextView editor = result.findViewById(R.id.editor);
        assertTrue(editor.getText().toString().contains("Hello"));
        RecyclerView strip = result.findViewById(R.id.recycleView2);
        waitUntil(() -> strip.findViewHolderForAdapterPosition(1) != null);
        // Only the page whose file was deleted shows its error background.
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_error_bg).getVisibility());
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_error_bg).getVisibility());
        List<imgPathBean> records = new curPhotoDal(result).queryAll();
        assertEquals(1, records.size());
        // One record holds the whole batch with number "2", and the free count drops by one, from
        // 5 to 4.
        assertEquals("2", records.get(0).getNumber());
        assertEquals(4, cached("freeTimes"));
    }

    @Test
    public void flashTogglesAndDeniedCameraShowsOverlayThatAsksAgain() {
        start(); // the camera permission is not granted yet
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is fed straight to the callback, as the system dialog would deliver it.
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ll_no_power).getVisibility());

        // The overlay's button asks again; a new request object shows that a second request was
        // made.
        click(R.id.tv_request_power);
        ShadowActivity.PermissionsRequest again = shadowOf(camera).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(Manifest.permission.CAMERA, again.requestedPermissions[0]);
        // Granted first, so the screen finds the permission held when the result arrives.
        TestSupport.grantPermissions();
        camera.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, camera.findViewById(R.id.ll_no_power).getVisibility());
        // A single preview start: the denied start never reached startPreview.
        assertEquals(1, DeviceCamera.previews);

        ImageView icon = camera.findViewById(R.id.iv_light);
        // Each press toggles. The first gives "开", the on icon and torch mode; the second gives
        // "关", the off icon and flash off.
        click(R.id.light_button);
        assertEquals("开", text(R.id.tv_light));
        assertEquals(R.mipmap.bd_ocr_light_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Read from the camera that ran the preview, so the mode was set on the device and not
        // only in the labels.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, DeviceCamera.opened.getParameters().getFlashMode());
        click(R.id.light_button);
        assertEquals("关", text(R.id.tv_light));
        assertEquals(R.mipmap.bd_ocr_light_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, DeviceCamera.opened.getParameters().getFlashMode());
    }

    @Test
    public void noFreeShotLeftOffersMembershipInsteadOfShooting() {
        startWithAccount(0);
        assertEquals("0", text(R.id.free_times));
        // With zero free shots and no membership, the press never reaches takePicture; a dialog
        // offers membership instead.
        click(R.id.take_photo_button);
        assertEquals(0, DeviceCamera.shots);
        Button open = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("开通会员", open.getText().toString());
        press(open);
        assertEquals(OpenVipActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        // a member shoots without free shots
        TestAccounts.setVip(TestSupport.server(), cache.getCacheStringG(app, SP, "uniqid"), 1);
        // Resuming reloads the account, and vip_type 1 then lets a shot through although the free
        // count is 0.
        controller.pause().resume();
        waitUntil(() -> cached("vip_type") == 1);
        shoot();
        assertEquals(1, pages().size());
    }

    @Test
    public void firstBackPressOnlyWarns() {
        TestSupport.grantPermissions();
        start();
        camera.onBackPressed(); // once only: a second press calls System.exit
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }
}
