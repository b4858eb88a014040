/*
 * Loads the violation records for the stored user once, in onCreate, through the SOAP method
 * GetWeiguiAllList with the user's id and type. The JSON array reply is read into two lists kept
 * index for index: itemInfos holds id, name and time for the WeiguiAdapter rows, and weiguiList
 * holds every field for the detail dialog. A row button passes its position back through
 * MyClickListener, and showWeigui builds the dialog text from the matching WeiGui.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.lanrivia.track.R;
import com.lanrivia.track.adapter.WeiguiAdapter;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.QiandaoInfo;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.model.WeiGui;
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
 * 违规记录：GetWeiguiAllList 返回当前用户所管人员的违规记录，每行显示姓名和时间，
 * 行内按钮以对话框显示该条记录。
 */
public class WeiguiActivity extends BaseActivity {

    private Context mContext;
    private ListView mListView;
    /**
     * id and type stay null when no user is stored; the task only starts after both are read from
     * the user.
     */
    private Integer id = null;
    Integer type = null;
    List<QiandaoInfo> itemInfos = null;
    List<WeiGui> weiguiList = null;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_weigui;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.police_weigui_title);
        setOptionsButtonInVisible();
        mContext = this;
        mListView = (ListView) findViewById(android.R.id.list);
        // Without a stored user nothing is requested, and the list stays empty with no tip shown.
        if (UserService.existsUser()) {
            Person user = UserService.getUser();
            id = user.id;
            type = user.type;
            new GetWeiguiListTask().execute("0");
        }
    }

    /**
     * Each field goes on its own labelled line. The dialog title is the record's name, and its
     * single button only closes it.
     */
    private void showWeigui(WeiGui w) {
        String message = "类型：" + w.type
                + "\n时间：" + w.time
                + "\n民警：" + w.police
                + "\n状态：" + w.state
                + "\n处理时间：" + w.stime
                + "\n措施：" + w.cuoshi
                + "\n电话：" + w.phone
                + "\n办案人：" + w.bananren
                + "\n办案人2：" + w.bananren2
                + "\n执行民警：" + w.zhixingpolice
                + "\n取保方式：" + w.qubaofangshi;
        new AlertDialog.Builder(mContext)
                .setTitle(w.name)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    private class GetWeiguiListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Follows the same call pattern as AddSMSBuyDataTask: SOAP 1.1 with dotNet set, and
            // Data.getUrl used as both endpoint and SOAPAction.
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "GetWeiguiAllList");
            soapObject.addProperty("id", String.valueOf(id));
            soapObject.addProperty("type", String.valueOf(type));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = soapObject;
            envelope.dotNet = true;
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // Exceptions and a null response both end in null, which onPostExecute reports as
                // a data error.
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);
            // An empty JSON array is accepted and gives an empty list without a tip.
            if (result != null && !result.equals("")) {
                try {
                    // The reply must be a JSON array of objects, each with every key read below.
                    // Otherwise getString throws JSONException and the adapter is never set.
                    JSONArray jsonArray = (JSONArray) new JSONTokener(result).nextValue();
                    itemInfos = new ArrayList<>();
                    weiguiList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = (JSONObject) jsonArray.get(i);
                        // ID arrives as a string and is parsed to an int, e.g. "42" becomes 42.
                        int ID = Integer.parseInt(temp.getString("ID"));
                        String Name = temp.getString("Name");
                        String Time = temp.getString("Time");
                        weiguiList.add(new WeiGui(R.mipmap.icon_tracing, ID, Name, temp.getString("Type"), Time,
                                temp.getString("Police"), temp.getString("State"), temp.getString("STime"),
                                temp.getString("CuoShi"), temp.getString("Phone"), temp.getString("BanAnRen"),
                                temp.getString("BanAnRen2"), temp.getString("ZhiXingPolice"), temp.getString("QuBaoFangShi")));
                        // Both lists get one entry per element in the same order, so a row
                        // position indexes weiguiList directly.
                        itemInfos.add(new QiandaoInfo(R.mipmap.icon_tracing, ID, Name, Time));
                    }
                    // The adapter is replaced on each load, and the click listener reads
                    // weiguiList at click time.
                    mListView.setAdapter(new WeiguiAdapter(itemInfos, mContext, new WeiguiAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(int position, View v) {
                            showWeigui(weiguiList.get(position));
                        }
                    }));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showTips(mContext, "数据异常");
            }
        }
    }
}
