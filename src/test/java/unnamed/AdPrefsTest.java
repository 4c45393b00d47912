/*
 * Tests AdPrefs on real SharedPreferences under Robolectric: an init JSON response saved and read
 * back through Gson's serialized names, frame response parsing, the twelve-hour ad timer, the
 * random-digit check and the token default. Each test gets a new AdPrefs from setUp;
 * saveInitResponse is also expected to copy ad ids into static MyApp fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.lanlador.animbackgroundchanger.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPrefsTest {
    /**
     * Uses the JSON keys, which are read back under the Java names such as userId, showOnBanner
     * and packageName.
     */
    private static final String INIT = "{\"data\":{\"uid\":7,\"onbanner\":false,\"onfullscreen\":true,"
            + "\"isGoogle\":true,\"gl_banner\":\"gb\",\"fb_interstitial\":\"fi\","
            + "\"moreapps\":[{\"pg\":\"a.b\",\"img\":\"x.png\"}]}}";

    private AdPrefs prefs;

    @Before
    public void setUp() {
        prefs = new AdPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initResponseIsStoredAndReadBySerializedNames() {
        // Before anything is saved the response is expected to carry the default banner id "test".
        assertEquals("test", prefs.getInitResponse().settings.googleBannerId);

        prefs.saveInitResponse(INIT, MyApp.randomDigit);
        AdConfigResponse.AdConfig settings = prefs.getInitResponse().settings;
        assertEquals(7, (int) settings.userId);
        assertFalse(settings.showOnBanner);
        assertTrue(settings.googleAdsEnabled);
        assertEquals("a.b", settings.moreApps.get(0).packageName);
        // the application picks up the ids of the newly saved response
        assertEquals("gb", MyApp.googleBannerId);
        assertEquals("fi", MyApp.facebookInterstitialId);
    }

    @Test
    public void frameResponseParsesBySerializedNames() {
        FrameResponse response = new Gson().fromJson("{\"data\":{\"page\":2,\"cateid\":3,\"fileurl\":\"f/\","
                + "\"thumburl\":\"t/\",\"items\":[{\"catid\":3,\"title\":\"Sea\",\"thumb\":\"a.png\","
                + "\"file\":\"a.zip\",\"type\":0,\"credit\":\"me\"}]}}", FrameResponse.class);
        FrameItem item = response.data.items.get(0);
        assertEquals(3, (int) response.data.categoryId);
        assertEquals("Sea", item.title);
        // The URL builders are expected to join base and name directly, "f/" plus "a.zip" giving
        // "f/a.zip".
        assertEquals("f/a.zip", item.buildFileUrl(response.data.fileUrl));
        assertEquals("t/a.png", item.buildThumbUrl(response.data.thumbUrl));
    }

    @Test
    public void adsComeBackTwelveHoursAfterTheLastChange() {
        assertTrue(prefs.isAdActive());
        prefs.setAdActive(false);
        assertFalse(prefs.isAdExpired());
        assertFalse(prefs.isAdActive());

        // Writes "adtime" into the "ahr" preferences one second beyond 43200001 ms, twelve hours
        // and one millisecond, in the past, after which the ad counts as expired and active again.
        RuntimeEnvironment.getApplication().getSharedPreferences("ahr", Context.MODE_PRIVATE).edit()
                .putLong("adtime", System.currentTimeMillis() - 43200001L - 1000L).commit();
        assertTrue(prefs.isAdExpired());
        assertTrue(prefs.isAdActive());
    }

    @Test
    public void randomDigitAndTokenDefaults() {
        // True until a response is saved with the current MyApp.randomDigit and true again after
        // clearRandomDigit; the token defaults to the string "null".
        assertTrue(prefs.isRandomDigitChanged());
        prefs.saveInitResponse("{}", MyApp.randomDigit);
        assertFalse(prefs.isRandomDigitChanged());
        prefs.clearRandomDigit();
        assertTrue(prefs.isRandomDigitChanged());

        assertEquals("null", prefs.getToken());
        prefs.setToken("abc");
        assertEquals("abc", prefs.getToken());
    }
}
