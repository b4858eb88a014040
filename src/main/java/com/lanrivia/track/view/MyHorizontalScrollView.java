/*
 * A horizontal scroll view that copies its horizontal scroll offset onto one partner view, so two
 * linked views, such as a header and a body, stay aligned.
 */
package com.lanrivia.track.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时带动另一个 MyHorizontalScrollView 一起滚动（报表表头与表体）
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private MyHorizontalScrollView partner;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The link is one-way; for both views to follow each other, each must be given the other.
     */
    public void setScrollView(MyHorizontalScrollView view) {
        this.partner = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The inequality check stops an echo loop: when two views are partners of each other, the
        // partner's own onScrollChanged finds this view already at that offset and does nothing.
        // The partner keeps its own vertical offset.
        if (partner != null && partner.getScrollX() != l) {
            partner.scrollTo(l, partner.getScrollY());
        }
    }
}
