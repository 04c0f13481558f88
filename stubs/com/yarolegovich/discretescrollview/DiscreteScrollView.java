// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry
// serves: a horizontal RecyclerView that snaps one item to its centre, lets a transformer shape
// each item by its distance from the centre, and scrolls between items in a set time.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {
    private int transitionTimeMillis = 150;
    private DiscreteScrollItemTransformer transformer;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Items are laid out by a plain horizontal LinearLayoutManager, and setLayoutManager is
        // not overridden, so callers can replace it. The library's DiscreteScrollView uses its own
        // layout manager and throws if another one is set.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(view.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        return transitionTimeMillis;
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return (float) transitionTimeMillis / Math.max(1, getWidth());
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        });
        // The first and last items get side room so that they too can stand in the centre.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                int position = parent.getChildAdapterPosition(view);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int width = lp.width > 0 ? lp.width : view.getMeasuredWidth();
                if (lp instanceof MarginLayoutParams) {
                    width += ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
                }
                int side = Math.max(0, (parent.getWidth() - width) / 2);
                out.left = position == 0 ? side : 0;
                out.right = position == state.getItemCount() - 1 ? side : 0;
            }
        });
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    /** Position -1..1: how far, in item widths, each item's centre stands from this view's. */
    private void applyTransformer() {
        if (transformer == null) return;
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float width = Math.max(1, child.getWidth());
            float position = ((child.getLeft() + child.getRight()) / 2f - center) / width;
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }
}
