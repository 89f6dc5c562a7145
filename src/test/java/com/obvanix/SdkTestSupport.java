package com.obvanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkserver.SdkServer;

/** What the SDK's tests share: the game, other settings, the server and waiting for its answer. */
public class SdkTestSupport {
    /** The game's activity, with the SDK's settings built, on a device with an id. */
    public static Activity game() {
        Activity game = Robolectric.setupActivity(Activity.class);
        PlatformConfig.build(game);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return game;
    }

    /** The SDK server's stand-in, running while a test class runs. */
    public static ExternalResource server() {
        return new ExternalResource() {
            private HttpServer server;

            @Override
            protected void before() throws IOException {
                server = SdkServer.start(SdkServer.PORT);
            }

            @Override
            protected void after() {
                server.stop(0);
            }
        };
    }

    /** The context with assets whose common.properties is the given text. */
    public static Context withProperties(Context base, String properties) throws IOException {
        File apk = File.createTempFile("common", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/common.properties"));
            out.write(properties.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /** Runs the main looper until done holds, as the server's answers arrive on other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
