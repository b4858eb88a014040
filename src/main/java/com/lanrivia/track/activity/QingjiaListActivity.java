/*
 * Lists the leave requests visible to the logged-in user. onCreate copies the stored user's id and
 * type into fields and starts MyTask. MyTask shows the load dialog and calls the GeQingjiaListNew
 * SOAP operation with those values off the UI thread, returning the reply text. On the UI thread
 * the reply is parsed as a JSON array: each object becomes a QingJiaInfo whose State code is
 * turned into a label, and is appended to itemInfos. A new QingJiaAdapter then shows that list.
 * Without a stored user nothing is requested and the list has no adapter.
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
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.QingJiaInfo;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QingjiaListActivity extends BaseActivity {
    private ListView listview = null;
    private Context mContext;

    private List<Map<String, Object>> mList;
    private ListView lv;

    private MyTask mTask;

    private QingJiaAdapter qjAdapter = null;
    /**
     * Created once in onCreate and only appended to afterwards; the adapter is given this same
     * list, so another successful run would add its rows after the existing ones.
     */
    List<QingJiaInfo> itemInfos = null;

    private ListView mListView;

    /**
     * Set from the stored user in onCreate before the task starts; doInBackground reads these
     * fields rather than its argument.
     */
    private Integer id = null;
    private Integer type = null;

    Intent intent = null;

    /**
     * Serves rows from the list given to its constructor; the scroll callbacks are required by the
     * interface but do nothing.
     */
    public class QingJiaAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        /**
         * Shadows the activity's itemInfos; in this file both refer to the same list.
         */
        private List<QingJiaInfo> itemInfos = null;

        public QingJiaAdapter(List<QingJiaInfo> itemInfos) {
            this.itemInfos = itemInfos;
        }

        public class ViewHolder {
            ImageView titleIcon;
            TextView title;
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
            return itemInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return itemInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its holder in its tag, so the four findViewById
            // lookups run only when a row is inflated.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(QingjiaListActivity.this, R.layout.qingjia_list, null);
                viewHolder = new ViewHolder();

                viewHolder.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_title);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_all_title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_all_desc);
                viewHolder.audit = (TextView) convertView.findViewById(R.id.tb_all_audit);

                convertView.setTag(viewHolder);
            }

            // setBackground exists from API 16; older devices fall back to the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemInfos.get(position).titleIconId, null));
            } else {
                viewHolder.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), itemInfos.get(position).titleIconId, null));
            }

            // Each row shows the item's title, time and audit values.
            viewHolder.title.setText(itemInfos.get(position).title);
            viewHolder.time.setText(itemInfos.get(position).time);
            viewHolder.audit.setText(itemInfos.get(position).audit);

            return convertView;
        }

    }

    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "GeQingjiaListNew");

            // params is the varargs array, which is non-null when execute is given a string, so
            // both properties are added. They come from the id and type fields.
            if (params != null) {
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
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();

                System.out.println(e.getMessage());

            }
            // Returns null when the call throws or the response is null, which onPostExecute
            // reports as a data error.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // Null or empty text skips parsing and only shows the error tip.
            if (result != null && !result.equals("") && result.length() != 0) {

                System.out.println(result);
                JSONTokener jsonParser = new JSONTokener(result);
                try {
                    // The top-level value must be a JSON array (a ClassCastException is caught),
                    // and each element an object. getString throws JSONException for any missing
                    // key, including ID, CaseID and IDCard, whose values are thrown away. Items
                    // appended before such a failure stay in itemInfos, but no adapter is set.
                    JSONArray jsonPerson = (JSONArray) jsonParser.nextValue();
                    for (int i = 0; i < jsonPerson.length(); i++) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        temp.getString("ID");
                        temp.getString("CaseID");
                        String Reason = temp.getString("Reason");
                        String Name = temp.getString("Name");
                        String Police = temp.getString("Police");
                        String NeedBZR = temp.getString("NeedBZR");
                        temp.getString("IDCard");
                        String StartTime = temp.getString("StartTime");
                        String EndTime = temp.getString("EndTime");
                        String State = temp.getString("State");
                        // BZRState and Audit are both read from the State key, so all three hold
                        // the same code before the switch below.
                        String BZRState = temp.getString("State");
                        String QuBaoFangShi = temp.getString("QuBaoFangShi");
                        String Audit = temp.getString("State");
                        String sCreated = temp.getString("sCreated");

                        // The code becomes a label: "0" is unhandled, "1" agreed, "2" disagreed;
                        // any other code, e.g. "3", is shown unchanged.
                        switch (Audit) {
                            case "0":
                                Audit = "未处理";
                                break;
                            case "1":
                                Audit = "同意";
                                break;
                            case "2":
                                Audit = "不同意";
                                break;
                            default:
                                break;
                        }

                        // Every row gets the same icon; Reason is passed along with the joined
                        // time range (StartTime 08:00 and EndTime 12:00 give "08:00-12:00"), the
                        // audit label and the raw fields.
                        QingJiaInfo qingjiaItem = new QingJiaInfo(R.mipmap.icon_tracing, 0, Reason, StartTime + "-" + EndTime, Audit, Name, StartTime, EndTime, Reason,
                                sCreated, State, BZRState, QuBaoFangShi, Police, NeedBZR);
                        itemInfos.add(qingjiaItem);
                    }
                    // A new adapter is set over the shared list each time, and the list view
                    // refreshes from it.
                    qjAdapter = new QingJiaAdapter(itemInfos);
                    mListView.setAdapter(qjAdapter);
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                    CommonUtil.showTips(mContext, "数据异常");
                }
            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qingjia_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("请假记录");

        setOptionsButtonInVisible();

        mContext = this;

        itemInfos = new ArrayList<QingJiaInfo>();

        // The list is looked up by the platform list id, so the layout must declare a ListView
        // with that id.
        mListView = (ListView) findViewById(android.R.id.list);

        // Without a stored user no request runs and the list stays empty.
        if (UserService.existsUser()) {
            try {
                Person user = UserService.getUser();
                id = user.id;
                type = user.type;
                mTask = new MyTask();
                // The id string passed here is not read by doInBackground.
                mTask.execute(String.valueOf(id));
            } catch (Exception e) {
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
