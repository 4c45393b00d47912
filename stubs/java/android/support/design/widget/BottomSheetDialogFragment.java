/*
 * Stand-in for the Design library's BottomSheetDialogFragment: a DialogFragment whose dialog is a
 * full-width sheet at the bottom of the screen that a touch outside closes.
 */
package android.support.design.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class BottomSheetDialogFragment extends DialogFragment {

    /** The view is the dialog's content by now; the sheet's window is set before it shows. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // The library's sheet can also be dragged down to close it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
    }
}
