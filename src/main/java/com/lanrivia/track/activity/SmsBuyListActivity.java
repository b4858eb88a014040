/*
 * Shows the purchase records for the id passed in the launching intent. init reads "id" and
 * "name", then starts GetBuyListTask. The task shows a loading dialog, calls the SOAP method
 * LoadSMSBuyList on a background thread, and then, on the UI thread, parses the returned JSON
 * array into SmsBuyItem rows. Those rows fill the shared itemInfos list, which a new
 * QiandaoListAdapter wraps and hands to the ListView. An empty response or a failure shows a tip
 * instead.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.SmsBuyItem;
import com.lanrivia.track.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SmsBuyListActivity extends BaseActivity {

    Context mContext;

    private ListView mListView;
    /**
     * Set from the intent in init. id is sent to the service, and name is passed into every
     * SmsBuyItem built from the response.
     */
    String id;
    String name;

    private QiandaoListAdapter qdAdapter =null;
    /**
     * Created in init and cleared before each refill. The adapter holds this same list reference.
     */
    List<SmsBuyItem> itemInfos=null;
    GetBuyListTask task;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sms_buy_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setOptionsButtonInVisible();
        setTitle(R.string.buylist);
        init();
    }

    private void init(){
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        itemInfos = new ArrayList<SmsBuyItem>();
        // android.R.id.list is the platform id, so the layout's ListView must carry it or
        // mListView is null.
        mListView = (ListView)findViewById(android.R.id.list);
        task=new GetBuyListTask();
        // The "0" only makes params non-null so the id is added. Its value is never read.
        task.execute("0");
    }

    /**
     * 适配器
     */
    public class QiandaoListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        /**
         * 数据源
         */
        private List<SmsBuyItem> itemInfos = null;

        /**
         * Keeps the list it is given by reference, so it reads whatever itemInfos holds when the
         * ListView asks. Its scroll callbacks do nothing.
         */
        public QiandaoListAdapter(List<SmsBuyItem> itemInfos)
        {
            super();
            this.itemInfos = itemInfos;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public int getCount() {
            return itemInfos.size();

        }
        @Override
        public Object getItem(int position) {
            return itemInfos.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the records' own IDs are not used here.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolder as the view tag, so findViewById runs only when
            // a row is first inflated.
            ViewHolder viewHolder = null;
            if(null != convertView){
                viewHolder = (ViewHolder) convertView.getTag();
            }else{
                convertView = View.inflate(SmsBuyListActivity.this, R.layout.qingjia_list, null);
                viewHolder = new ViewHolder();
                viewHolder.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_title);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_all_title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_all_desc);
                viewHolder.state = (TextView) convertView.findViewById(R.id.tb_all_audit);
                convertView.setTag(viewHolder);
            }
            // setBackground exists from API 16. Older devices get the same drawable through the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemInfos.get(position).titleIconId, null));
            } else {
                viewHolder.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), itemInfos.get(position).titleIconId, null));
            }
            // Every bind reads the item at this position again, so a recycled row never keeps the
            // text of its earlier item.
            viewHolder.title.setText(itemInfos.get(position).name);
            viewHolder.time.setText(itemInfos.get(position).time);
            viewHolder.state.setText(itemInfos.get(position).amount);
            return convertView;
        }

        public class ViewHolder {
            ImageView titleIcon;
            TextView title,time,state;
        }

    }

    /**异步获取数据
     *
     */
    private class GetBuyListTask extends AsyncTask<String,Integer,String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends a SOAP 1.1 request in the tempuri.org namespace, and dotNet = true sets ksoap2
            // to the encoding a .NET service expects. The method returns the response text, or
            // null when the response is null or any exception is thrown.
            String METHOD_NAME = "LoadSMSBuyList";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            if (params != null) {
                request.addProperty("id", String.valueOf(id));
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
                return null;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {



        }
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes on every outcome, including parse
            // errors.
            LoadDialog.dismiss(mContext);
            // Null or empty text shows the tip. "[]" falls through silently, so an empty result
            // leaves the list without an adapter and shows no tip.
            if (result != null && !result.equals("") && result.length() != 0) {
                JSONTokener jsonParser = new JSONTokener(result);
                try {
                    if (!result.equals("[]")) {
                        // Expects an array of objects that each carry all six keys. A missing key
                        // throws JSONException and stops parsing, with no adapter set and the tip
                        // shown.
                        JSONArray jsonPerson = (JSONArray) jsonParser.nextValue();
                        // Clearing first stops old rows from piling up if the task runs again on
                        // the same list.
                        itemInfos.clear();
                        for (int i = 0; i < jsonPerson.length(); i++) {
                            JSONObject temp = (JSONObject) jsonPerson.get(i);
                            String ID = temp.getString("ID");
                            String TradeCaseID = temp.getString("TradeCaseID");
                            String PayType = temp.getString("PayType");
                            String TradeAmount = temp.getString("TradeAmount");
                            String PayTime = temp.getString("PayTime");
                            String Createds = temp.getString("Createds");
                            String PayTypeName = "";
                            // Only "alipay" and "wxpay" get a display name; any other PayType
                            // leaves the name as an empty string.
                            switch (PayType) {
                                case "alipay":
                                    PayTypeName = "支付宝";
                                    break;
                                case "wxpay":
                                    PayTypeName = "微信支付";
                                    break;
                            }
                            // Every row gets the same icon and the name from the intent. The
                            // amount is prefixed with the yuan sign, e.g. TradeAmount "12.50"
                            // becomes "￥12.50".
                            SmsBuyItem qingjiaItem = new SmsBuyItem(R.mipmap.icon_tracing, Integer.parseInt(ID), name, Createds, "￥" + TradeAmount, PayTypeName);
                            itemInfos.add(qingjiaItem);

                        }
                        // Each successful parse creates a fresh adapter, which replaces any
                        // earlier one on the ListView.
                        qdAdapter=new QiandaoListAdapter(itemInfos);
                        mListView.setAdapter(qdAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showTips(mContext,"数据异常");
                }
            }else{
                CommonUtil.showTips(mContext,"数据异常");
            }
        }
        @Override
        protected void onCancelled() {
        }
    }



}
