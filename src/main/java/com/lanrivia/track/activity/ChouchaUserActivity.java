/*
 * On creation, if a user is stored, their id and type feed a background GetSMSUser SOAP call. The
 * reply string is parsed on the UI thread as a JSON array, and each element becomes a User with a
 * fixed icon before the list is shown. Tapping a row passes that User's imei and name to
 * PushChouchaActivity. A missing, empty or malformed reply only shows a tip. With no stored user
 * nothing loads and the list stays empty.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 抽查：列出当前用户的监管人员（GetSMSUser），点选一人后打开 PushChouchaActivity，
 * 以该人员的 ID 作为 imei 推送抽查。
 */
public class ChouchaUserActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Filled only by onPostExecute; the adapter holds this same list object.
     */
    List<User> useList = null;
    Context mContext;
    /**
     * Copied from the stored person; String.valueOf turns each into the text sent to the service.
     */
    Integer id;
    Integer type;
    LoadDataTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.police_choucha_title);
        setOptionsButtonInVisible();
        mContext = this;

        useList = new ArrayList<>();
        mListView = (ListView) findViewById(android.R.id.list);
        if (UserService.existsUser()) {
            Person person = UserService.getUser();
            id = person.id;
            type = person.type;
            task = new LoadDataTask();
            // doInBackground never reads the "0" argument.
            task.execute("0");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_choucha_user;
    }

    /**
     * Draws each User as its icon and name from the user_list layout.
     */
    public class UserListAdapter extends BaseAdapter {

        private List<User> itemList;

        public UserListAdapter(List<User> itemList) {
            this.itemList = itemList;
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
            // Positions double as row ids because the rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row carries its ViewHolder as its tag, which skips the findViewById
            // lookups.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(ChouchaUserActivity.this, R.layout.user_list, null);
                holder = new ViewHolder();
                holder.titleIcon = (ImageView) convertView.findViewById(R.id.iv_all_user_image);
                holder.name = (TextView) convertView.findViewById(R.id.tv_all_username);
                convertView.setTag(holder);
            }
            // The icon is set on every call because a recycled row still shows the previous row's
            // drawable.
            holder.titleIcon.setBackground(ResourcesCompat.getDrawable(getResources(), itemList.get(position).titleIconId, null));
            holder.name.setText(itemList.get(position).name);
            return convertView;
        }

        public class ViewHolder {
            ImageView titleIcon;
            TextView name;
        }
    }

    private class LoadDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Shown before the call; onPostExecute dismisses it on every outcome.
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "GetSMSUser");
            soapObject.addProperty("id", String.valueOf(id));
            soapObject.addProperty("type", String.valueOf(type));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapObject;
            // dotNet makes ksoap2 encode the request in the form a .NET web service expects.
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                // The service URL also serves as the SOAPAction argument.
                ht.call(Data.getUrl(), envelope);
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                // Any transport or SOAP failure is logged and falls through to return null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // Null covers a failed call or no response; it and an empty string show the same tip
            // as a parse error.
            if (result != null && !result.equals("")) {
                try {
                    // 返回 [{"ID","Name"}]
                    JSONArray jsonPerson = (JSONArray) new JSONTokener(result).nextValue();
                    for (int i = 0; i < jsonPerson.length(); i++) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        // The third constructor argument carries the element's ID string.
                        useList.add(new User(R.mipmap.icon_tracing, temp.getString("Name"), temp.getString("ID")));
                    }
                    // A new adapter over the shared useList is set after each load.
                    mListView.setAdapter(new UserListAdapter(useList));
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // getItemAtPosition returns the adapter's getItem, which is the User
                            // at that position.
                            User person = (User) parent.getItemAtPosition(position);
                            Intent intent = new Intent(ChouchaUserActivity.this, PushChouchaActivity.class);
                            intent.putExtra("imei", person.imei);
                            intent.putExtra("name", person.name);
                            startActivity(intent);
                        }
                    });
                } catch (JSONException | ClassCastException e) {
                    // ClassCastException covers a reply whose top value or element has the wrong
                    // JSON type, for example an object where an array is expected.
                    e.printStackTrace();
                    CommonUtil.showTips(mContext, "数据异常");
                }
            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }
        }
    }
}
