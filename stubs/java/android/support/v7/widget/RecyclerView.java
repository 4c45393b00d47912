/*
 * Stand-in for the support RecyclerView (recyclerview-v7): a ViewGroup that creates and binds a
 * holder for EVERY item of its adapter (no recycling), again on each notify, and lays them out in
 * lines as its layout manager says (orientation, span count); a drag scrolls along the lines.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {

    private LayoutManager layout;
    private Adapter adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private int contentLength;
    private float lastTouch;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        layout.recyclerView = this;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        populate();
    }

    /** Every item keeps its own view, so the list's size never depends on the adapter. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Drops the holders and creates and binds one per item. */
    void populate() {
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        removeAllViews();
        // Every item gets a view created and bound here at once, where the real RecyclerView binds
        // only the items its layout manager shows and recycles holders as they scroll away.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private boolean vertical() {
        // With no layout manager the stub still lays the items out in one vertical column, whereas
        // the real RecyclerView skips layout and shows nothing until one is set.
        return layout == null || layout.orientation == LinearLayoutManager.VERTICAL;
    }

    private int spans() {
        return layout == null ? 1 : layout.spanCount;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int spans = spans();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int cell = (MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        int lineSpec = spans > 1 ? MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY) : crossSpec;
        int lineUsed = spans > 1 ? 0 : crossPadding;
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int length = 0;
        int thickness = 0;
        for (int i = 0; i < getChildCount(); i += spans) {
            int line = 0;
            for (int j = i; j < Math.min(getChildCount(), i + spans); j++) {
                View child = getChildAt(j);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (vertical) {
                    child.measure(getChildMeasureSpec(lineSpec, lineUsed + lp.leftMargin + lp.rightMargin, lp.width),
                            getChildMeasureSpec(free, 0, lp.height));
                } else {
                    child.measure(getChildMeasureSpec(free, 0, lp.width),
                            getChildMeasureSpec(lineSpec, lineUsed + lp.topMargin + lp.bottomMargin, lp.height));
                }
                line = Math.max(line, along(child, vertical));
                thickness = Math.max(thickness, across(child, vertical));
            }
            length += line;
        }
        int cross = spans > 1 ? MeasureSpec.getSize(crossSpec) : thickness + crossPadding;
        if (vertical) {
            setMeasuredDimension(resolveSize(cross, widthSpec),
                    resolveSize(length + getPaddingTop() + getPaddingBottom(), heightSpec));
        } else {
            setMeasuredDimension(resolveSize(length + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(cross, heightSpec));
        }
    }

    /** Size of a child with its margins along the lines. */
    private static int along(View child, boolean vertical) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return vertical ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    /** Size of a child with its margins across the lines. */
    private static int across(View child, boolean vertical) {
        return along(child, !vertical);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int spans = spans();
        int cell = vertical ? (r - l - getPaddingLeft() - getPaddingRight()) / spans
                : (b - t - getPaddingTop() - getPaddingBottom()) / spans;
        int offset = vertical ? getPaddingTop() : getPaddingLeft();
        int target = -1;
        for (int i = 0; i < getChildCount(); i += spans) {
            if (layout != null && i <= layout.pendingPosition && layout.pendingPosition < i + spans) {
                target = offset - (vertical ? getPaddingTop() : getPaddingLeft());
            }
            int line = 0;
            for (int j = i; j < Math.min(getChildCount(), i + spans); j++) {
                View child = getChildAt(j);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int x = vertical ? getPaddingLeft() + (j - i) * cell + lp.leftMargin : offset + lp.leftMargin;
                int y = vertical ? offset + lp.topMargin : getPaddingTop() + (j - i) * cell + lp.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                line = Math.max(line, along(child, vertical));
            }
            offset += line;
        }
        contentLength = offset + (vertical ? getPaddingBottom() : getPaddingRight());
        if (target >= 0) {
            layout.pendingPosition = -1;
            scrollTo(0, 0);
            scrollAlong(target);
        } else {
            scrollAlong(0);
        }
    }

    /** Scrolls by delta along the lines, kept within the content. */
    private void scrollAlong(int delta) {
        boolean vertical = vertical();
        int viewport = vertical ? getHeight() : getWidth();
        int max = Math.max(0, contentLength - viewport);
        int scroll = Math.max(0, Math.min(max, (vertical ? getScrollY() : getScrollX()) + delta));
        scrollTo(vertical ? 0 : scroll, vertical ? scroll : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float position = vertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouch = position;
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(position - lastTouch) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = vertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Scrolling only follows the finger; the stub never flings on release, while the real
            // RecyclerView starts a fling from the drag velocity.
            scrollAlong((int) (lastTouch - position));
        }
        lastTouch = position;
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The stub gives plain MarginLayoutParams, while the real RecyclerView asks its layout
        // manager and gives RecyclerView.LayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Orientation and span count for the RecyclerView that uses it. */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;
        int orientation = LinearLayoutManager.VERTICAL;
        int spanCount = 1;
        int pendingPosition = -1;

        void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        /**
         * Only the last RecyclerView given this adapter hears its notifications, whereas the real
         * adapter can serve several at once through its registered observers.
         */
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.populate();
            }
        }

        public void notifyItemRemoved(int position) {
            // One removal rebuilds every holder here; the real adapter reports just that item, so
            // the others keep their holders and the change can be animated.
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item's position, or -1 once the holder no longer shows one. */
        public int getAdapterPosition() {
            return position;
        }
    }
}
