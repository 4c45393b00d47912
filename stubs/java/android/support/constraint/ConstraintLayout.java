/*
 * Stand-in for the support ConstraintLayout (constraint-layout 1.x). Inflated from XML it is a
 * plain container that places its children as a FrameLayout does. A child given connections to
 * the parent by ConstraintSet.applyTo is placed by them instead: START/END (6/7) horizontally,
 * TOP/BOTTOM (3/4) vertically; connected on both sides it is centred between them, on one side it
 * sits against that edge (plus its margin). Only connections to the parent (id 0) place a child.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    static final int TOP = 3;
    static final int BOTTOM = 4;

    /** View id -> per side (index = side constant) {target id, target side}, or null. */
    final SparseArray<int[][]> connections = new SparseArray<>();

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[][] sides = connections.get(child.getId());
            if (sides == null || child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = place(sides[ConstraintSet.START], sides[ConstraintSet.END], getPaddingLeft(),
                    right - left - getPaddingRight(), child.getMeasuredWidth(), lp.leftMargin, lp.rightMargin,
                    child.getLeft());
            int y = place(sides[TOP], sides[BOTTOM], getPaddingTop(), bottom - top - getPaddingBottom(),
                    child.getMeasuredHeight(), lp.topMargin, lp.bottomMargin, child.getTop());
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    /** Start coordinate of a child on one axis whose parent spans [low, high]. */
    private static int place(int[] from, int[] to, int low, int high, int size, int startMargin, int endMargin,
                             int current) {
        Integer start = edge(from, low, high);
        Integer end = edge(to, low, high);
        if (start != null && end != null) {
            return (start + startMargin + end - endMargin - size) / 2;
        } else if (start != null) {
            return start + startMargin;
        } else if (end != null) {
            return end - endMargin - size;
        }
        return current;
    }

    /** The parent edge a connection points at: its start side (START/TOP) or its end side. */
    private static Integer edge(int[] connection, int low, int high) {
        if (connection == null || connection[0] != ConstraintSet.PARENT_ID) {
            return null;
        }
        return connection[1] == ConstraintSet.END || connection[1] == BOTTOM ? high : low;
    }
}
