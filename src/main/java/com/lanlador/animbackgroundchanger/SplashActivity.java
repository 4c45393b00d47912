package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.e;
import com.google.android.gms.tasks.f;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.FontExtractTask;
import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;

import java.io.File;

import unnamed.AdPrefs;

/**
 * Registers for messaging, fetches the init response, unpacks bundled fonts and frames, then moves
 * on to the main screen.
 */
public class SplashActivity extends BaseActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Stores the instance-ID token in AdPrefs when the async lookup finishes; it is tied to
        // this activity's lifecycle.
        FirebaseInstanceId.a().d().a(this, new e<com.google.firebase.iid.a>() {
            @Override
            public void a(com.google.firebase.iid.a instanceIdResult) {
                String fcmToken = instanceIdResult.a();
                AdPrefs.getInstance().setToken(fcmToken);
            }
        });

        com.google.firebase.messaging.a messaging = com.google.firebase.messaging.a.a();
        // Subscribes to the global topic; a failure is only logged.
        messaging.a("animbackgroundchanger_global").a(new com.google.android.gms.tasks.c<Void>() {
            @Override
            public void a(f<Void> task) {
                if (!task.b()) {
                    Log.println(Log.ASSERT, "NOTIFY", task + "");
                }

            }
        });

        fetchInitResponse();

        prepareAssets();

    }

    private void fetchInitResponse() {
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

    /**
     * Navigation waits until the frames exist. When frame extraction is needed, its callback runs
     * this method again, and the second pass takes the delayed-start branch. Font extraction does
     * not block navigation.
     */
    private void prepareAssets() {
        File[] frames = FrameExtractTask.getFramesDir(getContext()).listFiles();
        File[] fonts = FontExtractTask.getFontsDir(getContext()).listFiles();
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

        // A missing directory gives null from listFiles, which also counts as not extracted.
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
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Context getContext() {
        return this;
    }


}
