package com.zenrabex.qkk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part for tests and the start command: one stand-in API server on loopback for the whole
 * run, the app's server settings pointed at it, and a wait that lets the main looper and the network run.
 */
public final class TestHost {
    private static StubServer server;

    private TestHost() {
    }

    /** Starts the stand-in server once and points the app's settings at it (before the app reads them). */
    public static synchronized StubServer server() {
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        // Each Robolectric sandbox (one per configuration) has its own copy of this class and so its own
        // server, while the settings are the JVM's: point them at this sandbox's server on every call.
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("qkk.urlHost", base + "/app");
        System.setProperty("qkk.mdUrl", base + "/qkk-log/log/user");
        System.setProperty("qkk.ossEndpoint", base);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Draws a window's decor view into target/screens/NAME.png (needs native graphics). */
    public static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
