/*
 * Robolectric test that the splash screen, with permissions granted, starts the camera screen
 * after a delay and finishes itself. The main looper's clock is moved in two steps: at 1900 ms
 * nothing has started, and at 2100 ms the camera intent is present, so the delay falls within that
 * window.
 */
package com.tordara.ocr.ui.activity;

import android.content.Intent;
import android.os.Looper;

import com.tordara.ocr.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchOpensCameraScreenAfterTwoSecondsAndFinishes() {
        // the person at the phone grants what the splash asks for
        TestSupport.grantPermissions();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Building the camera screen from that intent checks that it can start from it.
        Robolectric.buildActivity(CameraActivity.class, next).setup();
    }
}
