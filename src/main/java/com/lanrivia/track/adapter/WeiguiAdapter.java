/*
 * Binds a list of QiandaoInfo records to list rows that show a name, a time and a tappable process
 * view. getView reuses recycled rows through a ViewHolder kept in the row's tag, and inflates the
 * layout when needed. Each bind gives the process view the row position as its tag and the
 * adapter's listener. The nested MyClickListener reads that tag back, so a subclass gets the
 * tapped position in myOnClick.
 */
package com.lanrivia.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.QiandaoInfo;

import java.util.List;

public class WeiguiAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private MyClickListener mListener;//自定义监听器
    /**
     * Held by reference, so getCount and getView read the caller's list as it currently is.
     */
    private List<QiandaoInfo> itemList = null;

    public WeiguiAdapter(List<QiandaoInfo> list, Context context, MyClickListener listener) {
        itemList = list;
        mContext = context;
        // getView inflates rows through mInflater; the other constructors leave it to getView.
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    /**
     * Leaves mInflater and mListener null, so process views are bound with a null listener.
     */
    public WeiguiAdapter(List<QiandaoInfo> list, Context context) {
        itemList = list;
        mContext = context;
    }

    /**
     * mContext also stays null; getView takes its inflation context from the parent instead.
     */
    public WeiguiAdapter(List<QiandaoInfo> list) {
        itemList = list;
    }

    /**
     * No-op, as is onScroll below.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(parent.getContext());
            }
            convertView = mInflater.inflate(R.layout.weigui_list, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_wg_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_wg_time);
            holder.process = (TextView) convertView.findViewById(R.id.tb_all_audit);
            convertView.setTag(holder);
        }
        holder.name.setText(itemList.get(position).name);
        holder.time.setText(itemList.get(position).time);
        // Reset on every bind because a recycled row keeps its old tag; a row reused from position
        // 3 for 7 must now report 7.
        holder.process.setOnClickListener(mListener);
        holder.process.setTag(position);

        return convertView;
    }

    public class ViewHolder {
        TextView name;
        TextView time;
        TextView audit;
        TextView process;
    }

    /**
     * 自定义监听器
     */
   public static abstract class MyClickListener implements View.OnClickListener {

       public abstract void myOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            // Casts the position tag set in getView, so tapping the third row calls myOnClick(2,
            // v).
            myOnClick((Integer) v.getTag(), v);
        }

    }



}
