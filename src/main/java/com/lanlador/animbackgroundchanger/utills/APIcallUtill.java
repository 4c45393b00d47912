/*
 * Runs GET requests on a shared background pool and hands each body or error to a listener on the
 * main thread, optionally showing the activity's loading sheet until the last result arrives.
 * fetch and call both go through request, which reads every URL of one batch in order on one
 * worker. get rejects any status but 200 and reads the body as UTF-8. fetch adds a cache step:
 * unless forced, it answers from the init response saved in AdPrefs, and a fresh response is saved
 * before the listener sees it.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.MyApp;
import com.lanlador.smart.background.changer.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AdPrefs;

/**
 * GETs API requests off the main thread and reports each body or error on the main thread.
 */
public class APIcallUtill {

    /**
     * Cached pool: each batch gets its own worker, so separate batches can finish in any order,
     * while the requests inside one batch stay sequential.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final BaseActivity activity;
    private final APIResponse listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once per request call, so changing it later does not affect a batch already running.
     */
    private boolean progressEnabled;

    private APIcallUtill(BaseActivity activity, APIResponse listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static APIcallUtill getInstance(BaseActivity activity, APIResponse listener) {
        return new APIcallUtill(activity, listener);
    }

    /**
     * While requests run, the activity's loading sheet shows.
     */
    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
    }

    /**
     * Reports the init response: the saved copy when this process already fetched it (and force is
     * false), otherwise the server's, which is saved with this process's random digit first.
     */
    public void fetch(boolean force) {
        final AdPrefs prefs = AdPrefs.getInstance();
        // Without force the network is skipped, and the saved response is re-serialised with Gson
        // and delivered synchronously, before fetch returns.
        if (!force && !prefs.isRandomDigitChanged()) {
            listener.onResponse(new Gson().toJson(prefs.getInitResponse()));
            return;
        }
        request(new String[]{ApiRequestBuilder.getInstance(activity).getInitRequest()}, new APIResponse() {
            @Override
            public void onResponse(String response) {
                // Saved first so that the getInitResponse call on the next line reads this
                // response, not the previous one.
                prefs.saveInitResponse(response, MyApp.randomDigit);
                prefs.setDefaultAd(prefs.getInitResponse().settings.googleAdsEnabled);
                prefs.isAdExpired();
                listener.onResponse(response);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public void call(String[] requests) {
        request(requests, listener);
    }

    private void request(final String[] requests, final APIResponse target) {
        // Captured so the show here and the dismiss below agree even if setProgressEnabled is
        // called in between.
        final boolean progress = progressEnabled;
        if (progress) {
            activity.getLoadingDialog().showLayout(R.layout.dialog_bottom_sheet);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < requests.length; i++) {
                    // Handler posts run in the order they were made, so the post for the last URL
                    // is the last callback; only it closes the sheet, before its own callback
                    // runs.
                    final boolean last = i == requests.length - 1;
                    String body = null;
                    String error;
                    try {
                        body = get(requests[i]);
                        error = null;
                    } catch (Exception e) {
                        // A failure does not stop the batch: the error is reported and the next
                        // URL is still fetched.
                        error = e.toString();
                    }
                    final String result = body;
                    final String failure = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress && last) {
                                activity.getLoadingDialog().dismiss();
                            }
                            if (failure == null) {
                                target.onResponse(result);
                            } else {
                                target.onError(failure);
                            }
                        }
                    });
                }
            }
        });
    }

    private static String get(String request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
        try {
            // Any other status becomes an error text such as "Server returned HTTP 404 Not Found".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, so each connection is released.
            connection.disconnect();
        }
    }

    public interface APIResponse {
        void onResponse(String response);

        void onError(String error);
    }
}
