package com.lanlador.animbackgroundchanger.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanlador.smart.background.changer.R;

/**
 * Yes/no question before leaving a screen; yes calls the listener.
 */
public class ConfirmDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * type 1, the only one used, asks whether to leave the editor.
     */
    public static void show(Context context, int type, final OnConfirmListener listener) {
        // type is not read: every call shows the leave question.
        new AlertDialog.Builder(context)
                .setMessage(R.string.confirm_leave)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only yes reaches the listener. No, back or touching outside just closes
                        // the dialog.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
