/*
 * Stand-in for the support LinearLayoutManager (recyclerview-v7): items in one row or column.
 * reverseLayout is not supported (the app always passes false).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    /** The list shows this item first at its next layout. */
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }
}
