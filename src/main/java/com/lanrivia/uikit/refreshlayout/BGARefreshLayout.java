/*
 * A vertical LinearLayout with the refresh-layout API shape. setDelegate accepts a delegate and
 * discards it, and the delegate interface declares no methods, so nothing is ever called back.
 */
package com.lanrivia.uikit.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新布局：内容竖直排列。没有界面用到刷新与加载更多，所以 delegate 只为绑定适配器接收，不保存
 */
public class BGARefreshLayout extends LinearLayout {

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
    }

    public interface BGARefreshLayoutDelegate {
    }
}
