/*
 * Persists ad state in a private SharedPreferences file: whether ads are active and when that flag
 * last changed, which network comes first, an async flag, the cached init response as JSON with
 * its random digit, and a token. init must run before getInstance, which returns null until then.
 * The ad classes read all of this through that shared instance. Each setter commits synchronously,
 * so the value is on disk when the call returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlador.animbackgroundchanger.MyApp;

import java.util.Date;

public class AdPrefs {
    private final static String PREFS_NAME = "ahr";

    private final String adActiveKey = "adactive";
    private final String adTimeKey = "adtime";
    private final String defaultAdKey = "defaultad";
    private final String asyncStatusKey = "asyncstatus";
    private final String initResponseKey = "initresponse";
    private final String randomDigitKey = "randomdigit";
    private final String tokenKey = "token";

    private Context context;
    private SharedPreferences prefs;
    /**
     * Set only by init; a second init with another context keeps the first instance.
     */
    public static AdPrefs instance;

    public AdPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AdPrefs(context);
        }
    }

    public static AdPrefs getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stamps the current wall-clock time in milliseconds. It is called only from setAdActive, so
     * the stamp marks the last change of the active flag in either direction.
     */
    private void saveAdTime() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(adTimeKey, new Date().getTime());
        editor.commit();
    }

    // re-enables ads once 12 hours have passed since the last change
    public boolean isAdExpired() {
        // With no stamp saved, the default 0 makes diff equal the current epoch time, so a first
        // check counts as expired and turns ads on.
        long adTimeCol = prefs.getLong(adTimeKey, 0);
        long dateTimeO = new Date().getTime();
        long diff = dateTimeO - adTimeCol;
        // 43,200,000 ms = 12 × 60 × 60 × 1000. Expiring calls setAdActive(true), which also
        // refreshes the stamp, so the next expiry is 12 hours after this check.
        if (diff > 43200000) {
            setAdActive(true);
            return true;
        } else return false;
    }

    public void setAdActive(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(adActiveKey, flag);
        editor.commit();
        // Any change, including re-enabling, restarts the window that isAdExpired measures.
        saveAdTime();
    }

    public boolean isAdActive() {
        // Defaults to true, so ads run until something turns them off.
        return prefs.getBoolean(adActiveKey, true);
    }

    public void setDefaultAd(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(defaultAdKey, flag);
        editor.commit();
    }

    public boolean isDefaultAd() {
        return prefs.getBoolean(defaultAdKey, false);
    }

    public void setAsyncStatus(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(asyncStatusKey, flag);
        editor.commit();
    }

    public boolean isAsyncStatus() {
        return prefs.getBoolean(asyncStatusKey, false);
    }

    public void saveInitResponse(String responseData, int digit) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(initResponseKey, responseData);
        // Stored next to the response so that isRandomDigitChanged can later tell whether this
        // cached response matches the current MyApp.randomDigit.
        editor.putInt(randomDigitKey, digit);
        editor.commit();
    }

    public void clearRandomDigit() {
        SharedPreferences.Editor editor = prefs.edit();
        // After removal, isRandomDigitChanged reads -1 and reports a change unless
        // MyApp.randomDigit itself is -1.
        editor.remove(randomDigitKey);
        editor.commit();
    }

    /**
     * Returns an empty AdConfigResponse when nothing has been saved yet.
     */
    public AdConfigResponse getInitResponse() {
        String responseData = prefs.getString(initResponseKey, "");
        if (TextUtils.isEmpty(responseData)) {
            return new AdConfigResponse();
        }
        // Gson rebuilds the object from the stored JSON; a malformed string makes fromJson throw.
        Gson gson = new Gson();
        return gson.fromJson(responseData, new TypeToken<AdConfigResponse>() {
        }.getType());
    }

    public boolean isRandomDigitChanged() {
        // A missing entry reads as -1.
        return prefs.getInt(randomDigitKey, -1) != MyApp.randomDigit;
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(tokenKey, token);
        editor.commit();
    }

    public String getToken() {
        // The default is the four-letter string "null", not a null reference, so a missing token
        // never comes back as null.
        return prefs.getString(tokenKey, "null");
    }
}
