/*
 * Fetches the logged-in user's leave records from a SOAP service, turns each JSON row into a
 * QingJiaInfo with a derived approval label, and shows them in a ListView through
 * QingJiaAuditAdapter. onCreate reads the user's id and type and starts MyTask. onActivityResult
 * starts MyTask again when a detail screen returns result "0". Each finished task clears and
 * refills the shared itemInfos list and sets a fresh adapter; for user types 2, 3 and 4 it also
 * makes rows open QingjiaInfoActivity for a result. Both back paths return RESULT_CANCELED with
 * data "1".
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
import android.widget.AdapterView;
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QingjiaListAuditActivity extends BaseActivity {
    private MyTask mTask;
    private Context mContext;
    private ListView mListView;
    private ListView listview = null;
    private QingJiaAuditAdapter qjAdapter = null;
    /**
     * Shared row list: MyTask clears and refills it on every load, and each adapter is handed this
     * same list object.
     */
    List<QingJiaInfo> itemInfos = null;
    /**
     * id and uid both receive the logged-in person's id in onCreate; MyTask sends id, and the
     * click handler forwards uid to the detail screen.
     */
    private Integer id = null;
    private Integer uid = null;
    /**
     * User type from the stored Person; it is sent as the service's type argument and decides
     * whether rows open a detail screen.
     */
    private Integer type = null;
    Intent intent = null;
    private ListView lv;
    private List<Map<String,Object>> mList;

    /**
     * 加载布局
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_qingjia_list_audit;
    }

    /**
     * 加载布局
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.qingjia_title);
        setOptionsButtonInVisible();

        mContext = this;
        itemInfos = new ArrayList<QingJiaInfo>();
        mListView = (ListView)this.findViewById(android.R.id.list);
        // Without a stored user no task starts, the list stays empty and id and type remain null.
        if (UserService.existsUser()) {
            try {
                Person person = UserService.getUser();
                id = person.id;
                uid = person.id;
                type = person.type;

                mTask = new MyTask();
                // The argument only makes params non-null; doInBackground reads the id and type
                // fields directly.
                mTask.execute(String.valueOf(id));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 页面其它页面跳转后，刷新本页面
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a returned Intent whose "result" extra equals "0" triggers a reload; a missing
        // extra or any other value leaves the list as it is, and the request code is not checked.
        if (data != null && data.hasExtra("result") &&data.getStringExtra("result").equals("0")){

            mTask = new MyTask();
            mTask.execute(String.valueOf(id));
        }
    }

    /**
     * 返回上页面
     * @param v
     */
    @Override
    public void onBack(View v) {
        // Same result as onBackPressed, so the caller sees RESULT_CANCELED with data "1" whichever
        // back path the user takes.
        Intent i = new Intent();
        i.putExtra("data", "1");
        this.setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * 返回上页面
     */
    @Override
    public void onBackPressed(){
        Intent i = new Intent();
        i.putExtra("data", "1");
        this.setResult(RESULT_CANCELED, i);
        finish();
    }

    /**
     * 获取用户的请假列表
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Shown before the network call; onPostExecute dismisses it on every outcome, because
            // doInBackground returns null instead of throwing.
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds a SOAP 1.1 request for GeQingjiaAllListNew with id and type sent as strings;
            // the same URL serves as both the transport endpoint and the action passed to call.
            SoapObject request = new SoapObject("http://tempuri.org/","GeQingjiaAllListNew");

            if (params != null) {//传递参数
                request.addProperty("id", String.valueOf(id));
                request.addProperty("type", String.valueOf(type));
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;

            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(),envelope);
                // Any transport or SOAP fault is caught and becomes a null result, which
                // onPostExecute reports as a data error.
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);

            if(result != null && !result.equals("") && result.length() != 0) {

                // The reply must be a JSON array of objects; any other top-level value fails the
                // cast and reaches the catch block.
                JSONTokener jsonParser = new JSONTokener(result);
                try {
                    //解析json对象
                    JSONArray jsonPerson = (JSONArray) jsonParser.nextValue();
                    // Clearing before parsing means a failure partway through leaves only the rows
                    // parsed so far in the list.
                    itemInfos.clear();
                    for (int i = 0; i < jsonPerson.length(); ++i) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        // getString throws JSONException when a key is missing, so one incomplete
                        // row stops the whole loop.
                        String ID = temp.getString("ID");
                        String caseid = temp.getString("CaseID");
                        String Reason = temp.getString("Reason");
                        String Name = temp.getString("Name");
                        String NeedBZR = temp.getString("NeedBZR");
                        String Police = temp.getString("Police");
                        String IDCard = temp.getString("IDCard");
                        String StartTime = temp.getString("sStartTime");
                        String EndTime = temp.getString("sEndTime");
                        String State = temp.getString("State");
                        String BZRState = temp.getString("BZRState");
                        String QuBaoFangShi = temp.getString("QuBaoFangShi");

                        // Audit starts as the raw State text and keeps it only when none of the
                        // switch cases below match.
                        String Audit =temp.getString("State");
                        String Created = temp.getString("sCreated");

                        //根据保证人是否需要处理，显示请假的审批状态
                        if (NeedBZR.equals("0")) {
                            // No guarantor needed: the label follows State alone, 0 pending, 1
                            // agreed, 2 refused.
                            switch (State) {
                                case "0":
                                    Audit = "未处理";
                                    break;
                                case "1":
                                    Audit = "同意";
                                    break;
                                case "2":
                                    Audit = "拒绝";
                                    break;
                            }
                        } else {
                            // With a guarantor, BZRState sets the first label; once the guarantor
                            // has agreed, State decides instead. Example: BZRState "1", State "0"
                            // and QuBaoFangShi "1" give the guarantor-agreed label, while
                            // QuBaoFangShi "0" gives the pending label.
                            switch (BZRState) {
                                case "0":
                                    Audit = "未处理";
                                    break;
                                case "1":
                                    Audit = "保证人同意";
                                    break;
                                case "2":
                                    Audit = "保证人拒绝";
                                    break;
                            }
                            if (BZRState.equals("1")) {
                                switch (State) {
                                    case "0":
                                        if (QuBaoFangShi.equals("1"))
                                            Audit = "保证人同意";
                                        else
                                            Audit = "未处理";
                                        break;
                                    case "1":
                                        Audit = "同意";
                                        break;
                                    case "2":
                                        Audit = "拒绝";
                                        break;
                                }
                            }
                        }


                        // The row title joins start, end and name as start + "-" + end + "(" +
                        // name + ")"; ID must parse as an int, otherwise the NumberFormatException
                        // path runs.
                        QingJiaInfo qingjiaItem = new QingJiaInfo(R.mipmap.icon_tracing, Integer.parseInt(ID), Reason, StartTime + "-" + EndTime + "(" + Name + ")", Audit,
                                Name, StartTime, EndTime, Reason, Created, State, BZRState, QuBaoFangShi, Police, NeedBZR);
                        itemInfos.add(qingjiaItem);
                    }
                    // A new adapter is created on every load, but it wraps the same itemInfos
                    // list.
                    qjAdapter = new QingJiaAuditAdapter(itemInfos);
                    mListView.setAdapter(qjAdapter);

                    // Only user types 2, 3 and 4 get a click listener; other users see a list they
                    // cannot open.
                    if (type.equals(2) || type.equals(3) || type.equals(4)) {

                        //给每个item设置监听事件
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ListView listView = (ListView) parent;
                                // getItemAtPosition returns the adapter's QingJiaInfo, so a row
                                // maps directly to its record.
                                QingJiaInfo qingjia = (QingJiaInfo) listView.getItemAtPosition(position);

                                Integer qid = qingjia.Id;
                                Intent intent = new Intent();

                                // Every extra is passed as a String, including the numeric ids and
                                // the type.
                                intent.putExtra("id", String.valueOf(qid));
                                intent.putExtra("uid", String.valueOf(uid));
                                intent.putExtra("type", String.valueOf(type));
                                intent.putExtra("name", qingjia.name);
                                intent.putExtra("police", qingjia.police);
                                intent.putExtra("needbzr", qingjia.needbzr);

                                intent.putExtra("reason", qingjia.reason);
                                intent.putExtra("stime", qingjia.stime);
                                intent.putExtra("etime", qingjia.etime);
                                intent.putExtra("created", qingjia.created);
                                intent.putExtra("state", qingjia.state);
                                intent.putExtra("BZRstate", qingjia.BZRstate);
                                intent.putExtra("QuBaoFangShi", qingjia.QuBaoFangShi);

                                intent.setClass(QingjiaListAuditActivity.this, QingjiaInfoActivity.class);
                                // Request code 1; the reply comes back through onActivityResult,
                                // which reloads the list on result "0".
                                startActivityForResult(intent, 1);
                            }
                        });
                    }
                } catch (JSONException | ClassCastException | NumberFormatException e) {
                    e.printStackTrace();
                    // Rows were cleared or partly added to the list the adapter shows.
                    if (qjAdapter != null) {
                        qjAdapter.notifyDataSetChanged();
                    }
                    CommonUtil.showTips(mContext, "数据异常");
                }
            } else {
                // Reached for a null or empty reply, which covers any caught SOAP or transport
                // exception.
                CommonUtil.showTips(mContext, "数据异常");
            }
        }

        @Override
        protected void onCancelled() {}
    }


    /**
     * Renders QingJiaInfo rows into qingjia_list views and reuses inflated views through a
     * ViewHolder stored as the view tag; its scroll callbacks do nothing.
     */
    public class QingJiaAuditAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
        /**
         * Holds the list object passed to the constructor, so clearing the activity's list also
         * empties what this adapter shows.
         */
        private List<QingJiaInfo> itemInfos = null;

        public QingJiaAuditAdapter(List<QingJiaInfo> itemInfos) {
            super();
            this.itemInfos = itemInfos;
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
            // Row ids are positions, not record ids; the click handler reads qingjia.Id to get the
            // record.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view already carries its ViewHolder tag, so each inflated view is
            // searched by id only once.
            if (convertView != null) {
                viewHolder = (ViewHolder)convertView.getTag();
            } else {
                // 使用View的静态方法inflate去得到View对象
                convertView = View.inflate(QingjiaListAuditActivity.this, R.layout.qingjia_list, null);
                viewHolder = new ViewHolder();
                viewHolder.titleIcon = (ImageView)convertView.findViewById(R.id.iv_all_title);
                viewHolder.title = (TextView)convertView.findViewById(R.id.tv_all_title);
                viewHolder.time = (TextView)convertView.findViewById(R.id.tv_all_desc);
                viewHolder.audit = (TextView)convertView.findViewById(R.id.tb_all_audit);
                convertView.setTag(viewHolder);
            }
            // setBackground exists only from API 16; older releases fall back to
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemInfos.get(position).titleIconId, null));
            } else {
                viewHolder.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), itemInfos.get(position).titleIconId, null));
            }
            viewHolder.title.setText(itemInfos.get(position).title);
            viewHolder.time.setText(itemInfos.get(position).time);
            viewHolder.audit.setText(itemInfos.get(position).audit);
            // 返回已经准备好的View对象
            return convertView;
        }

        public class ViewHolder{
            ImageView titleIcon;
            TextView title;
            TextView time;
            TextView audit;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }
}
