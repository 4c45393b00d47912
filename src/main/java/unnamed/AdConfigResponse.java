/*
 * Models a JSON ad-settings response for Gson. The data object maps onto an AdConfig that holds
 * on/off flags for fullscreen and banner ads, a test-mode flag, ad unit identifiers for two
 * networks, a list of other apps to promote, an HTML snippet with its ratio and a version name.
 * Each short JSON key is bound to a longer field name by @SerializedName. @Expose marks the fields
 * that a Gson set to handle only exposed fields will read or write.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdConfigResponse {
    /**
     * When the response has no data key, settings keeps the AdConfig created here with its initial
     * values instead of being null.
     */
    @SerializedName("data")
    @Expose
    public AdConfig settings = new AdConfig();

    public class MoreAppItem implements Serializable{
        @Expose
        @SerializedName("pg")
        public String packageName;

        @Expose
        @SerializedName("img")
        public String imageUrl;

        public int index;
    }

    public class AdConfig{
        @Expose
        @SerializedName("uid")
        public Integer userId = 0;

        @Expose
        @SerializedName("onfullscreen")
        public Boolean showOnFullscreen = true;

        @Expose
        @SerializedName("onbanner")
        public Boolean showOnBanner = true;

        @Expose
        @SerializedName("isValidVersion")
        public Integer validVersion = 1;

        @Expose
        @SerializedName("isTest")
        public Boolean testMode = false;

        @Expose
        @SerializedName("isGoogle")
        public Boolean googleAdsEnabled = false;

        @Expose
        @SerializedName("moreapps")
        public List<MoreAppItem> moreApps = new ArrayList<>();

        @Expose
        @SerializedName("specialhtml")
        public String specialHtml = "";

        @Expose
        @SerializedName("specialhtmlratio")
        public Float specialHtmlRatio = 0.f;

        @Expose
        @SerializedName("gl_banner")
        public String googleBannerId = "test";

        @Expose
        @SerializedName("gl_interstitial")
        public String googleInterstitialId = "test";

        @Expose
        @SerializedName("gl_native")
        public String googleNativeId = "test";

        @Expose
        @SerializedName("fb_banner")
        public String facebookBannerId = "test";

        @Expose
        @SerializedName("fb_interstitial")
        public String facebookInterstitialId = "test";

        @Expose
        @SerializedName("fb_native")
        public String facebookNativeId = "test";

        @Expose
        @SerializedName("latestversionname")
        public String latestVersionName = String.valueOf(8);
    }
}
