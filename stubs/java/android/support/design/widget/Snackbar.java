/*
 * Stand-in for the Design library's Snackbar: make(view, text, duration).show() shows the
 * message as a Toast, short for LENGTH_SHORT (-1), long otherwise.
 */
package android.support.design.widget;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class Snackbar {

    private final Context context;
    private final CharSequence text;
    private final int duration;

    private Snackbar(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view.getContext(), text, duration);
    }

    public void show() {
        // LENGTH_INDEFINITE (-2) gives a long Toast here; the library keeps it until dismissed.
        Toast.makeText(context, text, duration == -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
