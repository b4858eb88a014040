package com.lanrivia.track.utils;

/**
 * 地图工具（界面中只作字段类型使用）
 */
public class MapUtil {
}
