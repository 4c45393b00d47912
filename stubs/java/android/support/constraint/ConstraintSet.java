/*
 * Stand-in for the support ConstraintSet (constraint-layout 1.x): clone(layout) copies the
 * connections of a ConstraintLayout's children (those read from the layout XML or applied before),
 * clear/connect change them, applyTo(layout) gives them back to the children, which the layout
 * then places again.
 */
package android.support.constraint;

import android.util.SparseArray;
import android.view.View;

public class ConstraintSet {

    public static final int PARENT_ID = 0;
    public static final int START = 6;
    public static final int END = 7;

    private final SparseArray<int[][]> connections = new SparseArray<>();

    /**
     * Only parent connections are copied; the library also copies sizes, margins and visibility.
     */
    public void clone(ConstraintLayout layout) {
        connections.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            connections.put(child.getId(), child.getLayoutParams() instanceof ConstraintLayout.LayoutParams
                    ? ((ConstraintLayout.LayoutParams) child.getLayoutParams()).sides.clone() : new int[END + 1][]);
        }
    }

    public void clear(int viewId, int anchor) {
        sides(viewId)[anchor] = null;
    }

    public void connect(int startID, int startSide, int endID, int endSide) {
        sides(startID)[startSide] = new int[] {endID, endSide};
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            int[][] sides = connections.get(child.getId());
            if (sides != null && child.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) child.getLayoutParams()).sides = sides.clone();
            }
        }
        layout.requestLayout();
    }

    private int[][] sides(int viewId) {
        int[][] sides = connections.get(viewId);
        if (sides == null) {
            sides = new int[END + 1][];
            connections.put(viewId, sides);
        }
        return sides;
    }
}
