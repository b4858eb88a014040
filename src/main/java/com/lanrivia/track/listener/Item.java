package com.lanrivia.track.listener;

/**
 * 列表项（OnItemClickListener 的参数类型）
 */
public class Item {
}
