/*
 * Home screen that routes five buttons. Erase and change record which crop mode to use and open
 * the image picker, and a returned image URI is passed to CropActivity with that mode. Album,
 * stickers and texts open SavedListActivity with the matching list type.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlador.smart.background.changer.R;

/**
 * Home screen: picks an image for the eraser or the background editor, or opens a saved list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set just before the picker opens and read in onActivityResult, so the returning result knows
     * which editor to start.
     */
    private CropActivity.CropMode pickMode;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getView(R.id.btn_erase).setOnClickListener(this);
        getView(R.id.btn_change).setOnClickListener(this);
        getView(R.id.btn_album).setOnClickListener(this);
        getView(R.id.btn_stickers).setOnClickListener(this);
        getView(R.id.btn_texts).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Erase and change differ only in the crop mode they record before the same picker call.
        if (vid == R.id.btn_erase) {
            pickMode = CropActivity.CropMode.EDIT;
            openImagePicker();
        } else if (vid == R.id.btn_change) {
            pickMode = CropActivity.CropMode.BACKGROUNDEDIT;
            openImagePicker();
        } else if (vid == R.id.btn_album) {
            SavedListActivity.start(this, SavedListActivity.ListType.ALBUM);
        } else if (vid == R.id.btn_stickers) {
            SavedListActivity.start(this, SavedListActivity.ListType.STICKER);
        } else if (vid == R.id.btn_texts) {
            SavedListActivity.start(this, SavedListActivity.ListType.TEXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for pickRequestCode that carries a URI goes on; cancelled or empty
        // results are dropped.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            CropActivity.start(this, data.getData().toString(), pickMode);
        }
    }
}
