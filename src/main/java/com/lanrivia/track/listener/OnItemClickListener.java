/*
 * Single-method callback that receives the Item tied to a click.
 */
package com.lanrivia.track.listener;

public interface OnItemClickListener {
    void click(Item data);
}
