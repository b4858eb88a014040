/*
 * Shows the records the server returns for the id passed in the starting intent, and opens a
 * detail screen for the one tapped. onCreate sets mContext, the title and the hidden options
 * button, then calls loadData. loadData posts the id, with a fixed type of "3", through
 * doHttpAsync. On success it parses the reply into ChaKong items, wraps them in ZhiXingListAdapter
 * and binds that adapter to the list. The item click listener is attached only after data arrives,
 * and it sends the tapped item's ID, xm, xb and type as string extras to ZhiXingInfoActivity.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.ChaKong;
import com.lanrivia.track.model.ResponseChaKongModel;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.List;

public class YunZhiXingActivity extends BaseActivity {
    Context mContext;
    private boolean isNeedDeleteCache = true;
    private ZhiXingListAdapter qdAdapter = null;
    private ListView mListView;
    private List<ChaKong> chaKongs;
    /**
     * Replaced in loadData by the intent's "id" extra, so it becomes null when the starting intent
     * carries no such extra.
     */
    String id = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loadData, because the response callback and the adapter's inflate
        // both use mContext.
        mContext = this;
        setTitle(R.string.yunzhixing);
        setOptionsButtonInVisible();
        loadData();
    }

    private void loadData(){
        this.id = getIntent().getStringExtra("id");
        // The layout from getContentViewId must hold a ListView with the platform list id, or
        // mListView is null when the response arrives.
        mListView = (ListView) findViewById(android.R.id.list);
        //用okhttplib去网络请求数据
        String url = "https://api.company.example/api/yunzhixing/list/";
        // The result is delivered to the Callback below, so the list stays empty until onSuccess
        // runs.
        doHttpAsync(HttpInfo.Builder().setUrl(url).setRequestType(2)
                        .addParam("id", id)
                        .addParam("type", "3")
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        CommonUtil.showTips(mContext,"服务器错误，请稍后再试");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        String str = info.getRetDetail();
                        Log.d("YunZhiXingActivity",str);

                        // The same response body, logged above as text, is parsed here into the
                        // model whose data is the item list.
                        ResponseChaKongModel res = info.getRetDetail(ResponseChaKongModel.class);
                        chaKongs = res.getData();
                        Log.d("chaKongs.Count", String.valueOf(chaKongs.size()));
                        // A fresh adapter is built for each successful response, and setAdapter
                        // replaces whatever the list showed before.
                        qdAdapter = new ZhiXingListAdapter(chaKongs);
                        qdAdapter.notifyDataSetChanged();

                        mListView.setAdapter(qdAdapter);

                        //设置item的监听事件
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getItemAtPosition asks the adapter's getItem, so this returns
                                // the ChaKong at that index in the list just received.
                                ListView listView = (ListView)parent;
                                ChaKong model = (ChaKong)listView.getItemAtPosition(position);
                                Intent intent = new Intent();
                                // The ID is turned into a String because ZhiXingInfoActivity reads
                                // "zxid" with getStringExtra.
                                intent.putExtra("zxid", String.valueOf(model.getID()));
                                intent.putExtra("xm", model.getXm());
                                intent.putExtra("xb", model.getXb());
                                intent.putExtra("type", model.getType());
                                intent.setClass(mContext, ZhiXingInfoActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });
        needDeleteCache(true);
    }

    private void needDeleteCache(boolean b)
    {
        isNeedDeleteCache = b;
    }

    @Override
    protected int getContentViewId() {
        // This layout must contain the list looked up in loadData.
        return R.layout.activity_yun_zhi_xing;
    }

    /**
     * Shows a fixed list given at construction. The scroll callbacks are empty, and this class
     * never registers the adapter as a scroll listener.
     */
    public class ZhiXingListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
        private List<ChaKong> itemList = null;

        public ZhiXingListAdapter(List<ChaKong> itemList) {
            this.itemList = itemList;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public int getCount() {
            // The list must not be null, since getCount calls size on it directly.
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, so for a tap at position 3 the id passed to
            // onItemClick is also 3.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderQD viewHolderQD;

            // A recycled row already carries its holder in its tag, so only newly inflated rows
            // pay for the nine findViewById lookups.
            if(convertView != null){
                viewHolderQD = (ViewHolderQD)convertView.getTag();
            }else{
                convertView = View.inflate(mContext, R.layout.item_chakong,null);
                viewHolderQD = new ViewHolderQD();

                viewHolderQD.AddName = convertView.findViewById(R.id.tvAddName);
                viewHolderQD.TypeKey = convertView.findViewById(R.id.tvTypeKey);
                viewHolderQD.TypeValue = convertView.findViewById(R.id.tvTypeValue);
                viewHolderQD.NameKey = convertView.findViewById(R.id.tvNameKey);
                viewHolderQD.NameValue = convertView.findViewById(R.id.tvNameValue);
                viewHolderQD.SexKey = convertView.findViewById(R.id.tvSexKey);
                viewHolderQD.SexValue = convertView.findViewById(R.id.tvSexValue);
                viewHolderQD.AmountKey = convertView.findViewById(R.id.tvAmountKey);
                viewHolderQD.AmountValue = convertView.findViewById(R.id.tvAmountValue);

                convertView.setTag(viewHolderQD);
            }

            // Every field, the fixed labels included, is set on each bind, so a recycled row never
            // keeps text from the item it showed before.
            viewHolderQD.AddName.setText(itemList.get(position).getAddUserName());
            viewHolderQD.TypeKey.setText("类型");
            viewHolderQD.TypeValue.setText(itemList.get(position).getType());
            viewHolderQD.NameKey.setText("姓名");
            viewHolderQD.NameValue.setText(itemList.get(position).getXm());
            viewHolderQD.SexKey.setText("性别");
            viewHolderQD.SexValue.setText(itemList.get(position).getXb());
            viewHolderQD.AmountKey.setText("悬赏金额");
            viewHolderQD.AmountValue.setText(itemList.get(position).getXsje());

            return convertView;
        }

        /**
         * Holds one row's TextViews, stored as the row view's tag, so key and value pairs are
         * reached without searching the view tree again.
         */
        public class ViewHolderQD
        {
            TextView AddName;
            TextView TypeKey;
            TextView TypeValue;

            TextView NameKey;
            TextView NameValue;

            TextView SexKey;
            TextView SexValue;

            TextView AmountKey;
            TextView AmountValue;
        }
    }
}
