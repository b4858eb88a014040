/*
 * Lists the people returned by the SOAP method GetSMSUser for the stored user and opens
 * SMSActivity for the tapped one. initData keeps the incoming id extra as mjid, then runs
 * LoadDataTask with the stored user's id and type. On a valid JSON reply, the task appends one
 * User per entry to useList, sets the adapter and installs the click handler. That handler
 * forwards the row's imei as id, mjid unchanged, and the row's name. Without a stored user no
 * request is made and the list stays empty.
 */
package com.lanrivia.track.activity;

import android.annotation.SuppressLint;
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
import com.lanrivia.track.model.User;
import com.lanrivia.track.model.UserService;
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

public class UsersSmsActivity extends BaseActivity {

    private ListView mListView;
    private UserListAdapter qdAdapter = null;
    List<Person> personList=null;
    List<User> useList=null;
    private String idlist=null;
    String namelist=null;
    Context mContext;
    /**
     * Boxed values copied from the stored Person before the task runs, then sent to the service as
     * strings.
     */
    Integer id;
    Integer type;
    LoadDataTask task;
    /**
     * Passed through unchanged to SMSActivity as its mjid extra; it is null if the starting Intent
     * had no id extra.
     */
    String mjid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.selectuser);
        setOptionsButtonInVisible();
        mContext=this;
        initData();

    }

    void initData()
    {
        mjid= getIntent().getStringExtra("id");

        // Created before the task starts, because onPostExecute appends to it.
        useList= new ArrayList<>();
        mListView = (ListView) findViewById(android.R.id.list);
        if (UserService.existsUser()) {

            Person person = UserService.getUser();
            id = person.id;
            type=person.type;
            // The task is started only after id and type are set, because doInBackground reads
            // them from these fields.
            task = new LoadDataTask();
            task.execute("0");

        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_users_sms;
    }



    /**
     * Holds the given list by reference, so the adapter shows exactly the entries in useList; item
     * ids are just the row positions.
     */
    public class UserListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private List<User> itemList;

        public UserListAdapter(List<User> itemList) {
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

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolderQD as the view tag, so findViewById runs only
            // when a row is first inflated.
            ViewHolderQD viewHolderQD;
            if (convertView != null) {
                viewHolderQD = (ViewHolderQD) convertView.getTag();
            } else {
                convertView = View.inflate(UsersSmsActivity.this, R.layout.user_list, null);
                viewHolderQD = new ViewHolderQD();
                viewHolderQD.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_user_image);
                viewHolderQD.name = (TextView) convertView.findViewById(R.id.tv_all_username);
                convertView.setTag(viewHolderQD);
            }

            // setBackground exists only from API 16 (Jelly Bean); older devices fall back to the
            // deprecated setBackgroundDrawable, which is why the lint warnings are suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolderQD.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId,null));
            } else {
                viewHolderQD.titleIcon.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId,null));
            }

            viewHolderQD.name.setText(itemList.get(position).name);

            return convertView;
        }


        public class ViewHolderQD {
            ImageView titleIcon;
            TextView name;

        }

    }


    /**
     * Runs the GetSMSUser request off the UI thread and builds the list on the UI thread in
     * onPostExecute. The loading dialog shown in onPreExecute is dismissed there on every path.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {

            // Sends id and type as strings; for example, id 5 is sent as "5".
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "GetSMSUser");
            soapObject.addProperty("id", String.valueOf(id));
            soapObject.addProperty("type", String.valueOf(type));
            // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.bodyOut = soapObject;

            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;

            // Data.getUrl() is used both as the endpoint and as the SOAP action.
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // Any exception or a null response returns null, which onPostExecute reports as
                // 数据异常.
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


            if (result != null && !result.equals("") && result.length() != 0) {
                JSONTokener jsonParser = new JSONTokener(result);
                JSONArray jsonPerson;
                try {
                    // Expects a JSON array of objects, each with string "ID" and "Name". Any other
                    // reply, or a missing key, sets no adapter or click handler: the list stays
                    // blank and 数据异常 is shown.
                    jsonPerson = (JSONArray) jsonParser.nextValue();

                    // Each entry adds a User built from its Name and ID with the shared tracing
                    // icon. If an entry fails partway through, rows already added stay in useList
                    // but no adapter is set.
                    for (int i = 0; i < jsonPerson.length(); i++) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        String ID = temp.getString("ID");
                        String Name = temp.getString("Name");


                        User user=new User(R.mipmap.icon_tracing, Name, ID);
                        useList.add(user);
                    }
                    // The adapter is set only after the whole array has parsed; an empty array
                    // gives an empty list that still has a click handler.
                    qdAdapter = new UserListAdapter(useList);
                    qdAdapter.notifyDataSetChanged();
                    mListView.setAdapter(qdAdapter);

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // getItemAtPosition goes through the adapter's getItem, so it returns
                            // the User at that index of useList.
                            ListView listView = (ListView) parent;
                            User person = (User) listView
                                    .getItemAtPosition(position);
                            // SMSActivity receives three extras: the row's imei as id, the mjid
                            // passed into this screen, and the row's name.
                            Intent intent = new Intent();
                            intent.putExtra("id", person.imei);
                            intent.putExtra("mjid", mjid);

                            intent.putExtra("name", person.name);

                            intent.setClass(UsersSmsActivity.this, SMSActivity.class);

                            startActivity(intent);

                        }
                    });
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
}
