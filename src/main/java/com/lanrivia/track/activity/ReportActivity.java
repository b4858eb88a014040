/*
 * Shows a two-pane report table for the signed-in user. The left list holds one name per row, and
 * the right list holds that row's figures inside linked horizontal scroll views. onCreate looks up
 * the views, then initData reads the user's id and type and starts a background SOAP call to
 * LoadReportData. When the reply's result is 0, the department name is shown and each data entry
 * becomes one ReportDataMinJing row plus its name on the left. Only after that are the adapters
 * built, so initView depends on both lists already being filled.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrivia.track.R;
import com.lanrivia.track.adapter.ALeftAdapter;
import com.lanrivia.track.adapter.ARightAdapter;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.ReportDataMinJing;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.view.BorderTextView;
import com.lanrivia.track.view.MyHorizontalScrollView;
import com.lanrivia.track.view.UtilTools;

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

public class ReportActivity extends BaseActivity {
    private MyHorizontalScrollView title_horsv;
    private ListView left_container_listview;
    private MyHorizontalScrollView content_horsv;
    private ListView right_container_listview;
    /**
     * Row models for the right-hand list. Index i here matches index i of leftlList because both
     * are appended in the same loop.
     */
    private List<ReportDataMinJing> stockList;
    /**
     * Names shown in the left column, one per row of stockList.
     */
    private List<String> leftlList;
    Context mContext;
    /**
     * id and type are copied from the current user in initData and then read by the background
     * thread as SOAP properties.
     */
    int id;
    int type;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        this.setOptionsButtonInVisible();
        // The views are looked up before the request starts, because the reply handler later uses
        // these fields through initView.
        findView();
        initData();

    }

    private void findView() {
        title_horsv = (MyHorizontalScrollView) this.findViewById(R.id.title_horsv);
        left_container_listview = (ListView) this.findViewById(R.id.left_container_listview);
        content_horsv = (MyHorizontalScrollView) this.findViewById(R.id.content_horsv);
        right_container_listview = (ListView) this.findViewById(R.id.right_container_listview);
    }

    private void initView() {
        title_horsv.setScrollView(content_horsv);
        content_horsv.setScrollView(title_horsv);

        ALeftAdapter adapter = new ALeftAdapter(this, leftlList);
        left_container_listview.setAdapter(adapter);

        //计算左侧listview的高度
        UtilTools.setListViewHeightBasedOnChildren(left_container_listview);


        ARightAdapter myRightAdapter = new ARightAdapter(this, stockList);
        right_container_listview.setAdapter(myRightAdapter);

        //计算右侧listview的高度
        UtilTools.setListViewHeightBasedOnChildren(right_container_listview);

        // Tapping a right-hand row shows a long toast with that row's name followed by its
        // position. For example, a row named A at position 2 shows "A2".
        right_container_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportDataMinJing stock = (ReportDataMinJing) parent.getAdapter().getItem(
                        position);
                Toast.makeText(ReportActivity.this,
                        stock.getName() + position, Toast.LENGTH_LONG).show();

            }
        });

    }

    private void initData() {
        // UserService.getUser() must return a user here, since its fields are read at once.
        Person person = UserService.getUser();
        this.id = person.id;
        this.type = person.type;
        // Both lists start empty and are filled only in onPostExecute, which then calls initView.
        stockList = new ArrayList<>();
        leftlList = new ArrayList<>();
        loadData();
    }


    private void loadData() {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Builds the LoadReportData request, which is sent as SOAP 1.1 with .NET-style
                // encoding.
                SoapObject request = new SoapObject("http://tempuri.org/", "LoadReportData");
                // execute passes an empty string, and splitting "" gives a one-element array, so
                // the id and type properties are always added.
                String[] parameterList = params[0].split("\\.");
                if (parameterList != null) {
                    request.addProperty("id", String.valueOf(id));
                    request.addProperty("type", String.valueOf(type));
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                // The URL from Data serves both as the transport endpoint and as the SOAP action.
                HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
                try {
                    ht.call(Data.getUrl(), envelope);
                    // The response's string form goes to onPostExecute. Any exception or a null
                    // response returns null instead, which leads to the tip.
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
            protected void onPostExecute(String result) {
                // A null or empty body and a parse failure get the tip. Nonzero results below end
                // silently.
                if (result != null && !result.equals("") && result.length() != 0) {
                    // The whole reply is parsed as a single JSON object.
                    JSONTokener jsonParser = new JSONTokener(result);
                    try {
                        final JSONObject jsonPerson = (JSONObject) jsonParser.nextValue();
                        // Both "result" and "deptname" must be present; a missing key throws
                        // JSONException and only the tip is shown.
                        int resultValue = jsonPerson.getInt("result");
                        String deptname = jsonPerson.getString("deptname");
                        if (resultValue == 0) {
                            BorderTextView btv_department_name=(BorderTextView)findViewById(R.id.btv_department_name);
                            btv_department_name.setText(deptname);
                            // The data value is read as text and then parsed a second time, this
                            // time as a JSON array of row objects.
                            String listData = jsonPerson.getString("data");
                            JSONTokener jsonDataParser = new JSONTokener(listData);
                            JSONArray jsonDataPerson = (JSONArray) jsonDataParser.nextValue();
                            for (int i = 0; i < jsonDataPerson.length(); i++) {
                                // Every key read in this loop is required. If one is missing,
                                // JSONException jumps to the tip, keeps the rows added so far, and
                                // skips initView.
                                JSONObject temp = (JSONObject) jsonDataPerson.get(i);
                                // ID must be present, but its value is not kept.
                                temp.getString("ID");
                                String Name = temp.getString("Name");
                                String YueJie = temp.getString("YueJie");
                                String LiXian = temp.getString("LiXian");
                                String ChouCha = temp.getString("ChouCha");
                                String ChouChaXiangYing = temp.getString("ChouChaXiangYing");
                                String QingJia = temp.getString("QingJia");
                                String WeiQianDao = temp.getString("WeiQianDao");
                                // The constructor takes the seven strings in the order Name,
                                // YueJie, LiXian, ChouCha, ChouChaXiangYing, QingJia, WeiQianDao.
                                stockList.add(new ReportDataMinJing(Name, YueJie, LiXian, ChouCha, ChouChaXiangYing, QingJia, WeiQianDao));
                                leftlList.add(stockList.get(i).getName());
                            }
                            // Adapters are created only after the loop, so both list heights are
                            // measured with every row present.
                            initView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showTips(mContext, "数据异常");
                    }
                } else {
                    CommonUtil.showTips(mContext, "数据异常");
                }
            }
        };
        task.execute("");
    }


}
