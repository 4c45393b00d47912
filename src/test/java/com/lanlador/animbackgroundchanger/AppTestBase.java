/*
 * Keeps Robolectric tests independent. Before and after each test, resetStatics clears library and
 * app singletons held in static fields. Before each test, a PicassoProvider is also set up under
 * the app's authority. waitUntil lets a test poll work done on real threads while advancing the
 * main looper, and writePng makes solid-colour PNG fixtures.
 */
package com.lanlador.animbackgroundchanger;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AdPrefs;

/**
 * Resets the process-wide singletons (Picasso, Universal Image Loader, AdPrefs) that outlive a test
 * in Robolectric's sandbox, and creates Picasso's provider as Android would at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpSingletons() throws Exception {
        resetStatics();
        // The PicassoProvider context cleared in resetStatics is set again only when this provider
        // is created, so this must run after the reset.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanlador.smart.background.changer.com.squareup.picasso");
    }

    @After
    public void tearDownSingletons() throws Exception {
        resetStatics();
    }

    private static void resetStatics() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Picasso refuses to shut down the instance still held as its singleton, so the field is
        // cleared before shutdown is called on the old instance.
        Picasso old = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (old != null) {
            old.shutdown();
        }
        Field context = PicassoProvider.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Dropping the AdPrefs instance keeps the next test from seeing this test's object.
        AdPrefs.instance = null;
    }

    /** Real threads finish the work; Handler delays run on Robolectric's clock, advanced here. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds, each sleeping 10 ms of real time and advancing the looper clock
        // by 250 ms: at most about 2 seconds real and 50 seconds of simulated time. On timeout it
        // returns without failing, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    public static File writePng(File dir, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect; the file holds width by
            // height pixels of the one colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
