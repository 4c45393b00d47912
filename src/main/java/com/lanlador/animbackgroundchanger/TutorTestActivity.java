/*
 * Test screen for TutorView: once the view is attached it loads the first extracted frame into it
 * and then gives it a bitmap decoded from a drawable resource. The record button starts recording
 * in the view and the play button starts its animation.
 */
package com.lanlador.animbackgroundchanger;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.animbackgroundchanger.views.TutorView;
import com.lanlador.smart.background.changer.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TutorTestActivity extends BaseActivity implements View.OnClickListener {

    private TutorView tutorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_test);

        tutorView = (TutorView) findViewById(R.id.tutor_view);

        findViewById(R.id.btn_record).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_record).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);

        // Posting to the view defers the load until it has been attached and laid out.
        tutorView.post(new Runnable() {
            @Override
            public void run() {
                loadTutorImage();
            }
        });
    }

    private void loadTutorImage(){
        // Requires the frames directory to hold at least one file; which file comes first depends
        // on listFiles order.
        File frame = FrameExtractTask.getFramesDir(getContext()).listFiles()[0];

        Picasso.get()
                .load(frame)
                .into(tutorView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The overlay bitmap is set only after the frame has loaded successfully;
                        // on failure the view keeps whatever it showed before.
                        tutorView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.clip_image));
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(R.id.btn_record == vid){
            tutorView.startRecording();
        }else if(R.id.btn_play == vid){
            tutorView.startAnimation();
        }
    }
}
