/*
 * Stand-in for the Android support library's DialogFragment: a Fragment shown in its own
 * android.app.Dialog whose content is the fragment's view.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

public class DialogFragment extends Fragment {

    public static final int STYLE_NO_FRAME = 2;

    private int style;
    private int theme;
    private Dialog dialog;

    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = theme == 0 && style == STYLE_NO_FRAME ? android.R.style.Theme_Panel : theme;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(0, this, tag).commit();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (manager != null) {
            manager.remove(this);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), theme);
    }

    /** The dialog comes first (onCreateView may use it), then the view becomes its content. */
    @Override
    void createView() {
        dialog = onCreateDialog(null);
        if (style == STYLE_NO_FRAME) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (view != null) {
            dialog.setContentView(view);
            onViewCreated(view, null);
        }
        if (dialog == null) {
            return; // the fragment dismissed itself while its view was made
        }
        // closing the dialog (back key, touch outside) removes the fragment as dismiss() does
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                if (closed == dialog) {
                    dismiss();
                }
            }
        });
        // Shown as soon as the fragment is added; the library shows it in onStart.
        dialog.show();
    }

    @Override
    void destroyView() {
        dialog.dismiss();
        dialog = null;
        view = null;
    }
}
