/*
 * Runs the launch screen: it stores the messaging token in AdPrefs, subscribes to a broadcast
 * topic, starts an initial API fetch, and makes sure fonts and frames have been extracted before
 * moving on. prepareAssets starts an extraction task for whatever is missing; after frame
 * extraction finishes it runs again, and once frames are present it opens MainActivity after a
 * 2000 ms delay. The delayed start goes through a Handler whose pending callbacks are removed in
 * onDestroy.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.FontExtractTask;
import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;

import java.io.File;

import unnamed.AdPrefs;

public class SplashActivity extends BaseActivity {

    /**
     * Created on the main thread as the activity is constructed, so the delayed start runs on the
     * UI thread and onDestroy can remove it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Because the listener is bound to this activity, it is dropped when the activity stops
        // and the token is then not saved.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                String fcmToken = instanceIdResult.getToken();
                AdPrefs.getInstance().setToken(fcmToken);
            }
        });

        com.google.firebase.messaging.FirebaseMessaging messaging = com.google.firebase.messaging.FirebaseMessaging.getInstance();
        // A failed subscription is only logged, at ASSERT level under the tag NOTIFY; startup
        // carries on regardless.
        messaging.subscribeToTopic("animbackgroundchanger_global").addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    Log.println(Log.ASSERT, "NOTIFY", task + "");
                }

            }
        });

        fetchInitResponse();

        prepareAssets();

    }

    private void fetchInitResponse() {
        // Both the response and the error string are only passed to refreshStatic; nothing in this
        // screen waits on the fetch.
        APIcallUtill utill = APIcallUtill.getInstance(getBaseActivity(), new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String response) {
                refreshStatic("Init_response", response);
            }

            @Override
            public void onError(String error) {
                refreshStatic("Download_error", error);
            }
        });
        utill.fetch(false);
    }

    private void prepareAssets() {
        // listFiles returns null when a directory is missing, which the checks below count the
        // same as an empty directory.
        File[] frames = FrameExtractTask.getFramesDir(getContext()).listFiles();
        File[] fonts = FontExtractTask.getFontsDir(getContext()).listFiles();
        // Fonts are extracted again when the directory is empty or the extracted flag is unset;
        // this task triggers nothing when it completes.
        if ((fonts == null || fonts.length <= 0)
                || !FontExtractTask.isExtracted(getContext())) {
            new FontExtractTask(getContext()) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    handleResult(aVoid);
                }

                protected void handleResult(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }

        // Only frames decide when the app moves on: if any are missing, extraction runs and the
        // whole check repeats afterwards instead of starting the timer.
        if ((frames == null || frames.length <= 0)
                || !FrameExtractTask.isExtracted(getContext())) {

            new FrameExtractTask(getContext()) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    handleResult(aVoid);
                }

                protected void handleResult(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // check again once the frames are extracted
                    prepareAssets();
                }
            }.execute();

        } else {
            // Waits 2000 ms so the splash screen stays visible before the main screen opens; a
            // splash that is closed first opens nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.start(getContext());
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed start.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Context getContext() {
        return this;
    }


}
