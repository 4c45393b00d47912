/*
 * Checks that InterstitialAdLoader runs a follow-up action either at once or only after an ad has
 * been shown. Each test sets the ad preferences and the networks' test-fill switches, loads, idles
 * the main looper so the load result arrives, and then calls showThen with an action that sets
 * finished. tearDown destroys the loader and clears the static fill switches.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.lanlador.animbackgroundchanger.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdLoaderTest extends AppTestBase {

    private final AtomicBoolean finished = new AtomicBoolean();
    private InterstitialAdLoader loader;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // AdPrefs must be initialised before the loader is built and before the tests call
        // AdPrefs.getInstance().
        AdPrefs.init(context);
        loader = new InterstitialAdLoader(context);
    }

    @After
    public void tearDown() {
        loader.destroy();
        AdRequest.setTestFill(false);
        com.facebook.ads.AdSettings.setTestFill(false);
    }

    private void loadThenShow() {
        loader.loadIfEnabled();
        shadowOf(Looper.getMainLooper()).idle();
        // showThen is called only after the idle, so the outcome of the load is already known.
        loader.showThen(() -> finished.set(true));
    }

    @Test
    public void withoutFillTheActionRunsAtOnce() {
        loadThenShow();

        // With no fill the action runs inside showThen itself.
        assertTrue(finished.get());
    }

    @Test
    public void aFilledAdIsShownBeforeTheAction() {
        AdPrefs.getInstance().setDefaultAd(true);
        AdRequest.setTestFill(true);

        loadThenShow();
        // With Google the default and filling, the action does not run inside showThen; it runs
        // only once the next idle has completed the ad.
        assertFalse(finished.get());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finished.get());
    }

    @Test
    public void adsOffLoadNothing() {
        // With ads switched off, fill from both networks is ignored, and the action runs at once.
        AdPrefs.getInstance().setAdActive(false);
        AdRequest.setTestFill(true);
        com.facebook.ads.AdSettings.setTestFill(true);

        loadThenShow();

        assertTrue(finished.get());
    }
}
