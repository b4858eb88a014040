package com.lanrivia.learning.listener;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Adds a drag-start callback that receives the holder of the item being dragged.
 */
public interface OnChannelDragListener extends OnChannelListener{

    void onStarDrag(BaseViewHolder baseViewHolder);

}
