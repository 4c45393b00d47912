package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.lanlador.smart.background.changer.R;

import org.json.JSONObject;

import unnamed.AdPrefs;

/**
 * Builds the API server's requests (base URL: the string resource api_base_url) and the device
 * parameters that go with them.
 */
public class ApiRequestBuilder {
    private final Context context;

    private ApiRequestBuilder(Context context) {
        // The application context, so a builder never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static ApiRequestBuilder getInstance(Context context) {
        return new ApiRequestBuilder(context);
    }

    /**
     * The device parameters as JSON, Base64-encoded so that they fit in a query string.
     */
    public String getEncryptedParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("pg", context.getPackageName());
            params.put("os", Build.VERSION.SDK_INT);
            params.put("model", Build.MODEL);
            // Without an AdPrefs instance, the token sent is the literal string "null".
            params.put("token", AdPrefs.getInstance() != null ? AdPrefs.getInstance().getToken() : "null");
            // URL_SAFE uses '-' and '_', and NO_PADDING with NO_WRAP drops '=' and newlines, so
            // the value goes into the query unescaped.
            return Base64.encodeToString(params.toString().getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            // On failure, data= is sent empty.
            return "";
        }
    }

    public String getInitRequest() {
        return context.getString(R.string.api_base_url) + "init?data=" + getEncryptedParams();
    }

    public String getItemsRequest(int page, int categoryId) {
        // page and cateid are appended as plain numbers after data.
        return context.getString(R.string.api_base_url) + "items?data=" + getEncryptedParams()
                + "&page=" + page + "&cateid=" + categoryId;
    }
}
