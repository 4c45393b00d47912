/*
 * Stand-in for the support GridLayoutManager (recyclerview-v7): spanCount items across (columns of
 * a vertical grid, rows of a horizontal one), lines one after another.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // No check here; the support class rejects a span count below 1 with
        // IllegalArgumentException.
        this.spanCount = spanCount;
    }
}
