/*
 * Stand-in for the support ConstraintSet (constraint-layout 1.x): clone(layout) copies the
 * connections of a ConstraintLayout's children, clear/connect change them, applyTo(layout) gives
 * them back to the layout, which then places the children again.
 */
package android.support.constraint;

import android.util.SparseArray;

public class ConstraintSet {

    public static final int PARENT_ID = 0;
    public static final int START = 6;
    public static final int END = 7;

    private final SparseArray<int[][]> connections = new SparseArray<>();

    public void clone(ConstraintLayout layout) {
        connections.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            int id = layout.getChildAt(i).getId();
            int[][] sides = layout.connections.get(id);
            connections.put(id, sides == null ? new int[END + 1][] : sides.clone());
        }
    }

    public void clear(int viewId, int anchor) {
        sides(viewId)[anchor] = null;
    }

    public void connect(int startID, int startSide, int endID, int endSide) {
        sides(startID)[startSide] = new int[] {endID, endSide};
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < connections.size(); i++) {
            layout.connections.put(connections.keyAt(i), connections.valueAt(i).clone());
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
