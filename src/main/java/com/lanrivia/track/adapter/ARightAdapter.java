package com.lanrivia.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.ReportDataMinJing;

import java.util.List;

/**
 * 报表右侧：越界、离线、抽查、抽查响应、请假、未签到六项
 */
public class ARightAdapter extends BaseAdapter {
    private Context context;
    private List<ReportDataMinJing> list;

    public ARightAdapter(Context context, List<ReportDataMinJing> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.report_right_item, parent, false);
        }
        ReportDataMinJing item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_report_yuejie)).setText(item.getYueJie());
        ((TextView) convertView.findViewById(R.id.tv_report_lixian)).setText(item.getLiXian());
        ((TextView) convertView.findViewById(R.id.tv_report_choucha)).setText(item.getChouCha());
        ((TextView) convertView.findViewById(R.id.tv_report_chouchaxiangying)).setText(item.getChouChaXiangYing());
        ((TextView) convertView.findViewById(R.id.tv_report_qingjia)).setText(item.getQingJia());
        ((TextView) convertView.findViewById(R.id.tv_report_weiqiandao)).setText(item.getWeiQianDao());
        return convertView;
    }
}
