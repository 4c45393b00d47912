/*
 * Exercises the banner ad loader on a ShareActivity built by Robolectric, where the banner is
 * placed into the screen's ad container. Each test sets the test-fill switches of the two ad
 * networks and the ad preferences, then calls show(). That helper registers a listener that
 * appends "ready" or "hidden" to a shared buffer, and idles the main looper so the load callbacks
 * have run before anything is asserted. The fill switches are static, so tearDown clears both
 * after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.lanlador.animbackgroundchanger.AppTestBase;
import com.lanlador.animbackgroundchanger.ShareActivity;
import com.lanlador.smart.background.changer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The banner of the share screen's ad container. */
public class BannerAdTest extends AppTestBase {
    private ShareActivity activity;
    private RelativeLayout container;
    /**
     * The buffer is only appended to, so a test that calls show() twice sees both outcomes joined,
     * such as "hiddenhidden".
     */
    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() {
        // The extra points at a file that does not exist; these tests only use the screen's ad
        // container.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("argimgfile", new File("none.png"));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the container is looked up.
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the screen's own banner finds no fill
        container = activity.findViewById(R.id.ad_added_parent);
    }

    @After
    public void tearDown() {
        // The switches are static and would leak a filled network into the next test if they were
        // not reset here.
        AdRequest.setTestFill(false);
        com.facebook.ads.AdSettings.setTestFill(false);
    }

    /**
     * Builds a new BannerAd on the activity, records its listener callbacks into heard and returns
     * the banner so a test can drive it further.
     */
    private BannerAd show() {
        BannerAd banner = new BannerAd(activity);
        banner.setAdStateListener(new BannerAd.AdStateListener() {
            @Override
            public void onAdReady() {
                heard.append("ready");
            }

            @Override
            public void onAdHidden() {
                heard.append("hidden");
            }
        });
        banner.showAd();
        // Without this idle the posted load results would not have been delivered, and heard would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return banner;
    }

    @Test
    public void withNoFillFromEitherNetworkNothingIsAdded() {
        show();
        // With neither switch set, only onAdHidden arrives and no view is attached.
        assertEquals("hidden", heard.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theOtherNetworkFillsInAndAClickTurnsAdsOff() {
        AdRequest.setTestFill(true); // only Google fills; Facebook is tried first
        BannerAd banner = show();
        assertEquals("ready", heard.toString());
        assertEquals(2, container.getChildCount()); // the banner and its "Ad" label
        // The Google view sits first even though the other network is tried first, because only
        // Google fills in this test.
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // A click on the banner turns the ad-active preference off.
        container.getChildAt(0).performClick();
        assertFalse(AdPrefs.getInstance().isAdActive());
        // After that click, onResume hides the banner view itself, and hideAd then hides the whole
        // container.
        banner.onResume();
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        banner.hideAd();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void googleIsTriedFirstWhenItIsTheDefault() {
        // Google is made the default but only the Facebook network fills, so the Facebook view is
        // the one that ends up in the container.
        AdPrefs.getInstance().setDefaultAd(true);
        com.facebook.ads.AdSettings.setTestFill(true);
        show();
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void inactiveAdsOrADisabledBannerLoadNothing() {
        // With ads switched off, Google's fill is ignored: nothing is attached and the listener
        // hears hidden.
        AdPrefs.getInstance().setAdActive(false);
        AdRequest.setTestFill(true);
        show();
        assertEquals(0, container.getChildCount());
        assertEquals("hidden", heard.toString());

        AdPrefs.getInstance().setAdActive(true);
        // Ads are active again, but the saved init response sets onbanner to false, so the banner
        // still loads nothing.
        AdPrefs.getInstance().saveInitResponse("{\"data\":{\"onbanner\":false}}", 0);
        show();
        assertEquals(0, container.getChildCount());
    }
}
