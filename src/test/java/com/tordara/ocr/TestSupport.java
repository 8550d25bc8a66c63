package com.tordara.ocr;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;

import com.tordara.ocr.ui.utils.CacheGet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in on the port of the app's own setting, the person at
 * the phone granting permissions, waiting for background work, and pages of drawn text to
 * recognise.
 */
public final class TestSupport {
    private static StubServer server;
    private static Font font;

    private TestSupport() {
    }

    /** The server stand-in, started once for the whole run on the port that server_url names. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication()
                    .getString(R.string.server_url)).getPort());
        }
        return server;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper until the condition holds: network and file work end on it. */
    public static void waitUntil(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out");
                }
                main.idle();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        main.idle();
    }

    /** Waits for the device account that the camera screen asks the server for when it starts. */
    public static void waitForAccount() {
        waitUntil(() -> !new CacheGet().getCacheStringG(RuntimeEnvironment.getApplication(),
                "isSingleTakePhoto", "userId").isEmpty());
    }

    /** A JPEG photo of a page: each line drawn large, black on white, for the server's real OCR. */
    public static byte[] page(String... lines) {
        try {
            if (font == null) {
                font = Font.createFont(Font.TRUETYPE_FONT,
                        new File("/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc")).deriveFont(48f);
            }
            BufferedImage image = new BufferedImage(900, 120 + 90 * lines.length, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.BLACK);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 60, 110 + 90 * i);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
