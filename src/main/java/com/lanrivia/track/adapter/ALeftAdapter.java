package com.lanrivia.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivia.track.R;

import java.util.List;

/**
 * 报表左列：姓名
 */
public class ALeftAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public ALeftAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.report_left_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_report_name)).setText(list.get(position));
        return convertView;
    }
}
