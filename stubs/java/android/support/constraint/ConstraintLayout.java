/*
 * Stand-in for the support ConstraintLayout (constraint-layout 1.x): a container that places its
 * children as a FrameLayout does, except a child connected to the parent, which it places by those
 * connections: START/END (6/7) horizontally, TOP/BOTTOM (3/4) vertically; connected on both sides
 * it is centred between them, on one side it sits against that edge (plus its margin). Connections
 * come from the layout XML (app:layout_constraint<Side>_to<Side>Of="parent", Left/Right read as
 * Start/End; a sibling id is ignored) and are changed by ConstraintSet.applyTo. Only connections
 * to the parent (id 0) place a child.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstraintLayout extends FrameLayout {

    static final int TOP = 3;
    static final int BOTTOM = 4;

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams) || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Start is always the left side here, and sibling connections are dropped; the library
            // mirrors Start/End in right-to-left layouts and also places children against
            // siblings.
            int x = place(lp.sides[ConstraintSet.START], lp.sides[ConstraintSet.END], getPaddingLeft(),
                    right - left - getPaddingRight(), child.getMeasuredWidth(), lp.leftMargin, lp.rightMargin,
                    child.getLeft());
            int y = place(lp.sides[TOP], lp.sides[BOTTOM], getPaddingTop(), bottom - top - getPaddingBottom(),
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
            // Always centred at one half; the bias attributes are not read here, unlike the
            // library.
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

    public static class LayoutParams extends FrameLayout.LayoutParams {

        private static final Pattern ATTRIBUTE =
                Pattern.compile("layout_constraint(\\w+)_to(\\w+)Of");

        /** Per side (index = side constant) {target id, target side}, or null. */
        int[][] sides = new int[ConstraintSet.END + 1][];

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                Matcher m = ATTRIBUTE.matcher(attrs.getAttributeName(i));
                // "parent" is the enum value 0 (attrs_constraint.xml); a sibling id is a reference
                if (m.matches() && attrs.getAttributeIntValue(i, -1) == ConstraintSet.PARENT_ID) {
                    sides[side(m.group(1))] = new int[] {ConstraintSet.PARENT_ID, side(m.group(2))};
                }
            }
        }

        private static int side(String name) {
            switch (name) {
                case "Top":
                    return TOP;
                case "Bottom":
                    return BOTTOM;
                case "Start":
                case "Left":
                    return ConstraintSet.START;
                default:
                    return ConstraintSet.END;
            }
        }
    }
}
