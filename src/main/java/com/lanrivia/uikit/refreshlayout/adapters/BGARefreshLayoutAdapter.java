/*
 * Lets data-binding layouts set a refresh delegate through the bga_refresh_delegate attribute,
 * passing the bound value to setDelegate.
 */
package com.lanrivia.uikit.refreshlayout.adapters;

import android.databinding.BindingAdapter;

import com.lanrivia.uikit.refreshlayout.BGARefreshLayout;

public class BGARefreshLayoutAdapter {

    @BindingAdapter("bga_refresh_delegate")
    public static void setDelegate(BGARefreshLayout layout, BGARefreshLayout.BGARefreshLayoutDelegate delegate) {
        layout.setDelegate(delegate);
    }
}
