/*
 * Stand-in for the Design library's BottomSheetBehavior: from(view) gives the behaviour of a sheet
 * view; state 3 (STATE_EXPANDED) shows the view, 5 (STATE_HIDDEN) hides it (GONE). The state is
 * the view's visibility.
 */
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    private final V view;

    private BottomSheetBehavior(V view) {
        this.view = view;
    }

    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        // Accepts any view; the library throws unless the view has this behaviour.
        return new BottomSheetBehavior<>(view);
    }

    public int getState() {
        return view.getVisibility() == View.VISIBLE ? STATE_EXPANDED : STATE_HIDDEN;
    }

    public void setState(int state) {
        view.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}
