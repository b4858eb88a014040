package com.lanrivia.track.utils;

/**
 * 提示条工具（界面中只作字段类型使用）
 */
public class SnackbarUtils {
}
