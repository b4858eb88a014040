package com.lanrivia.track.utils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.lanrivia.track.R;

/**
 * 地图标注图标
 */
public class BitmapUtil {
    public static BitmapDescriptor bmOnline = null;
    public static BitmapDescriptor bmWarning = null;
    public static BitmapDescriptor bmShikong = null;
    public static BitmapDescriptor bmOffline = null;

    public static void init() {
        bmOnline = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_online);
        bmWarning = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_warning);
        bmShikong = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_shikong);
        bmOffline = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_offline);
    }
}
