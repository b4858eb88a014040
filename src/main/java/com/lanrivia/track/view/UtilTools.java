/*
 * Holds view helpers. The one here fixes a ListView's height to the total of all its rows, so the
 * list can sit inside another scrolling container and show every row without scrolling itself.
 */
package com.lanrivia.track.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UtilTools {

    /**
     * 按全部行的高度设置 ListView 的高度（嵌在滚动视图中时使用）
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Each row is measured with unspecified width and height, so it reports its natural
            // size.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between rows: three rows of 40 px with a 1 px divider give 120 + 1 × 2
        // = 122 px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
