/*
 * A popup window used as a drop-down picker that lists items as plain text rows. The constructor
 * puts a ListView over the given list, uses the inner adapter, and passes the caller's click
 * listener straight to the ListView. That listener therefore receives a row position and looks the
 * item up in its own list. A Person item is shown by its name field; any other item is shown by
 * String.valueOf.
 */
package com.lanrivia.track.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrivia.track.model.Person;

import java.util.List;

/**
 * 下拉选择框：列出各项的名称
 */
public class SpinerPopWindow<T> extends PopupWindow {
    private Context context;
    private List<T> list;

    public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.list = list;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new NameAdapter());
        listView.setOnItemClickListener(clickListener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, dismiss
        // it. The background drawable is set alongside because PopupWindow on older platform
        // versions needs one before outside touches dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private String nameOf(T item) {
        if (item instanceof Person) {
            return ((Person) item).name;
        }
        // String.valueOf turns a null item into the text "null" instead of throwing.
        return String.valueOf(item);
    }

    private class NameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as an empty picker.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is and only its text is replaced; padding, size and
            // colour are applied once, when the row is first created.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(context);
                // 12 dp converted to pixels for this screen's density, for example 24 px at
                // density 2.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                tv.setPadding(pad, pad, pad, pad);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(Color.BLACK);
            }
            // The row's text is looked up from the list at this position, so it always reflects
            // the list's current contents.
            tv.setText(nameOf(list.get(position)));
            return tv;
        }
    }
}
