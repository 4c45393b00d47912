package com.lanlador.animbackgroundchanger.utills;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlador.smart.background.changer.R;

/**
 * The app's sheet dialog at the bottom of the screen: the loading sheet (R.layout.dialog_bottom_sheet)
 * or an inflated view.
 */
public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
    }

    public BottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showLayout(int layoutRes) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        showContent(LayoutInflater.from(getContext()).inflate(layoutRes, null));
    }

    public void showContent(View view) {
        // Each call replaces the content and sets bottom gravity again before showing.
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    /**
     * Shows a message on the loading sheet with a cancel button that runs onCancel and closes it.
     */
    public void showCancelButton(String message, final Runnable onCancel) {
        ((TextView) findViewById(R.id.txt_message)).setText(message);
        // The message and cancel views only exist once the loading sheet layout is shown.
        View cancel = findViewById(R.id.btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before dismiss, so the sheet is still showing while onCancel runs.
                onCancel.run();
                dismiss();
            }
        });
    }
}
