package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotation strings differ from the field names, e.g. "uid" for userId and "data" for
 * settings.
 */
public class AdConfigResponse {
    @agf(a = "data")
    @agd
    public AdConfig settings = new AdConfig();

    /**
     * MoreAppItem and AdConfig are inner classes, so each instance is bound to an enclosing
     * AdConfigResponse.
     */
    public class MoreAppItem implements Serializable{
        @agd
        @agf(a = "pg")
        public String packageName;

        @agd
        @agf(a = "img")
        public String imageUrl;

        /**
         * index has no annotations, unlike the other fields.
         */
        public int index;
    }

    public class AdConfig{
        @agd
        @agf(a = "uid")
        public Integer userId = 0;

        @agd
        @agf(a = "onfullscreen")
        public Boolean showOnFullscreen = true;

        @agd
        @agf(a = "onbanner")
        public Boolean showOnBanner = true;

        @agd
        @agf(a = "isValidVersion")
        public Integer validVersion = 1;

        @agd
        @agf(a = "isTest")
        public Boolean testMode = false;

        @agd
        @agf(a = "isGoogle")
        public Boolean googleAdsEnabled = false;

        @agd
        @agf(a = "moreapps")
        public List<MoreAppItem> moreApps = new ArrayList<>();

        @agd
        @agf(a = "specialhtml")
        public String specialHtml = "";

        @agd
        @agf(a = "specialhtmlratio")
        public Float specialHtmlRatio = 0.f;

        @agd
        @agf(a = "gl_banner")
        public String googleBannerId = "test";

        @agd
        @agf(a = "gl_interstitial")
        public String googleInterstitialId = "test";

        @agd
        @agf(a = "gl_native")
        public String googleNativeId = "test";

        @agd
        @agf(a = "fb_banner")
        public String facebookBannerId = "test";

        @agd
        @agf(a = "fb_interstitial")
        public String facebookInterstitialId = "test";

        @agd
        @agf(a = "fb_native")
        public String facebookNativeId = "test";

        /**
         * The default is the string "8", built from the int 8.
         */
        @agd
        @agf(a = "latestversionname")
        public String latestVersionName = String.valueOf(8);
    }
}
