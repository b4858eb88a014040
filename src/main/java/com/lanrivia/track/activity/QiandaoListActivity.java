/*
 * Shows the logged-in user's check-in records in a list. onCreate copies the stored user's id and
 * type into fields and starts GetQianDaoListTask. That task shows the load dialog and calls the
 * GetQiandaoAllList SOAP operation off the UI thread with those fields, returning the reply text.
 * Back on the UI thread, the reply is parsed as a JSON array into QiandaoInfo items, wrapped in a
 * new QiandaoAdapter and attached to the list view. If no user is stored, no request is made and
 * the list never gets an adapter.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.QiandaoInfo;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QiandaoListActivity extends BaseActivity {
    private Context mContext;

    private ListView mListView;

    private GetQianDaoListTask mTask;


    /**
     * Replaced by a new adapter on every successfully parsed reply; null until the first one.
     */
    private QiandaoAdapter qdAdapter = null;
    /**
     * Filled in onCreate from the stored user before the task starts, because doInBackground reads
     * these fields directly rather than its argument.
     */
    private Integer id = null;
    Integer type = null;
    /**
     * Created empty in onCreate, then replaced by a fresh list each time a reply is parsed; the
     * adapter keeps a reference to that same list.
     */
    List<QiandaoInfo> itemInfos = null;


    PopupWindow popupWindow;

    /**
     * Serves rows from the list given to its constructor; the scroll callbacks are required by the
     * interface but do nothing.
     */
    public class QiandaoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private List<QiandaoInfo> itemList = null;

        public QiandaoAdapter(List<QiandaoInfo> infoList) {
            itemList = infoList;
        }

        public class ViewHolderQD {
            ImageView titleIcon;
            TextView name;
            TextView time;
            TextView audit;
        }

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderQD viewHolderQD;
            // A recycled row already carries its holder in its tag (set when it was inflated), so
            // findViewById runs only for newly inflated rows.
            if (convertView != null) {
                viewHolderQD = (ViewHolderQD) convertView.getTag();
            } else {
                convertView = View.inflate(QiandaoListActivity.this, R.layout.qiandao_list_query, null);
                viewHolderQD = new ViewHolderQD();

                viewHolderQD.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_qiandao_list);
                viewHolderQD.name = (TextView) convertView.findViewById(R.id.tv_all_qiandao_name);
                viewHolderQD.time = (TextView) convertView.findViewById(R.id.tv_all_qiandao_time);

                convertView.setTag(viewHolderQD);
            }

            // setBackground exists from API 16; older devices take the deprecated
            // setBackgroundDrawable, and both load the item's titleIconId through ResourcesCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolderQD.titleIcon.setBackground(ResourcesCompat.getDrawable(QiandaoListActivity.this.getResources(), itemList.get(position).titleIconId, null));
            } else {
                viewHolderQD.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(QiandaoListActivity.this.getResources(), itemList.get(position).titleIconId, null));
            }

            viewHolderQD.name.setText(itemList.get(position).name);
            viewHolderQD.time.setText(itemList.get(position).time);

            return convertView;
        }

    }

    private class GetQianDaoListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            System.out.println("开始执行");
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "GetQiandaoAllList");
            // For an argument like "5,2" the split gives two parts, so the length check passes;
            // the values actually sent are still the id and type fields, not these parts.
            String[] paramsList = params[0].split("\\,");

            if (paramsList.length > 0) {
                soapObject.addProperty("id", String.valueOf(id));
                soapObject.addProperty("type", String.valueOf(type));
            }
            // SOAP 1.1 envelope with ksoap2's dotNet flag; the URL from Data.getUrl serves as both
            // the endpoint and the SOAPAction.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = soapObject;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope); // 使用call方法调用WebService方法
                if (envelope.getResponse() != null) {
                    // Returns the reply as text; a thrown exception or a null response falls
                    // through to null, which onPostExecute reports as a data error.
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();

                System.out.println(e.getMessage());

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPostExecute(String result) {
            System.out.println("返回结果");
            // The dialog is dismissed before any parsing, so it closes on the success path and on
            // both error paths.
            LoadDialog.dismiss(mContext);
            if(result!=null&&!result.equals("")&&result.length()!=0){
                Log.i(String.valueOf(QiandaoActivity.class), "onPostExecute() called");
                JSONTokener jsonParser = new JSONTokener(result);
                try {
                    // The top-level value must be a JSON array, otherwise the cast throws a
                    // ClassCastException that is caught below. Each element must be an object with
                    // ID, CaseID, Name and sCreated, because getString throws JSONException for a
                    // missing key; the discarded CaseID read still enforces that key.
                    JSONArray jsonPerson = (JSONArray) jsonParser.nextValue();
                    // The new list is assigned before the loop, so a failure partway leaves the
                    // field holding the partial items, but no adapter is built from them.
                    itemInfos = new ArrayList<QiandaoInfo>();
                    for (int i = 0; i < jsonPerson.length(); i++) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        String ID = temp.getString("ID");
                        temp.getString("CaseID");
                        String Name = temp.getString("Name");
                        String sCreated = temp.getString("sCreated");
                        // ID must be an integer string: "12" becomes 12, while "abc" throws
                        // NumberFormatException and ends in the error tip.
                        QiandaoInfo qiandaoItem = new QiandaoInfo(R.mipmap.icon_tracing, Integer.parseInt(ID), Name, sCreated);
                        itemInfos.add(qiandaoItem);
                    }
                    // A new adapter is built for every reply, and the list view only shows it once
                    // setAdapter runs.
                    qdAdapter = new QiandaoAdapter(itemInfos);
                    qdAdapter.notifyDataSetChanged();
                    mListView.setAdapter(qdAdapter);
                } catch (JSONException | ClassCastException | NumberFormatException e) {
                    e.printStackTrace();
                    CommonUtil.showTips(mContext, "数据异常");
                }
            }else{
                CommonUtil.showTips(mContext, "数据异常");
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    @Override
    protected int getContentViewId() {
        return R.layout.activity_qiandao_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOptionsButtonInVisible();

        mContext = this;

        // The list is looked up by the platform list id, so the layout must declare a ListView
        // with that id.
        mListView= (ListView) findViewById(android.R.id.list);

        itemInfos = new ArrayList<>();

        // Without a stored user no request runs and the screen stays empty.
        if (UserService.existsUser()) {
            try{
                Person user = UserService.getUser();
                id = user.id;
                type = user.type;

                mTask = new GetQianDaoListTask();
                // The argument joins id and type with a comma, e.g. id 5 and type 2 give "5,2".
                mTask.execute(id + "," + type);
            }
            catch (Exception e)
            {
                // Any exception from reading the user or starting the task is only printed,
                // leaving the list empty.
                try {
                    e.printStackTrace();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

    }
}
