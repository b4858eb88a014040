/*
 * Lets the user pick a start time, an end time and one monitored person, then hands these back to
 * the calling screen as Intent extras with result code 1. onCreate labels the time buttons and,
 * when a stored user exists, runs LoadDataTask. That task asks the SOAP method GetSMSUser for the
 * user's people and, on a valid JSON reply, fills listPerson and wires the tv_value text view to a
 * SpinerPopWindow. Picking a row stores its name and imei in monitorText and monitorValue.
 * onFinish will not return until monitorValue is non-empty, so without a user or a successful load
 * the screen can only be left by cancelling.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.model.TransportMode;
import com.lanrivia.track.R;
import com.lanrivia.track.RygkApplication;
import com.lanrivia.track.dialog.DateTimeDialog;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;
import com.lanrivia.track.window.SpinerPopWindow;

import java.text.SimpleDateFormat;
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
 * 历史轨迹查询选项Activity
 */
public class TrackQueryOptionsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener  {

    int id;
    int type;
    Context mContext;
    private TextView tvValue;
    List<String> list;
    private SpinerPopWindow<Person> mSpinerPopWindow;
    List<Person> listPerson;
    LoadDataTask task;
    /**
     * Shared by the button labels set in init and by both date callbacks, so all three show the
     * same pattern.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    private RygkApplication trackApp = null;

    private Intent result = null;

    private DateTimeDialog dateDialog = null;

    private Button startTimeBtn = null;
    private Button endTimeBtn = null;
    private CheckBox processedCBx = null;
    private CheckBox denoiseCBx = null;
    private CheckBox vacuateCBx = null;
    private CheckBox mapmatchCBx = null;
    private TextView radiusText = null;

    private DateTimeDialog.Callback startTimeCallback = null;
    private DateTimeDialog.Callback endTimeCallback = null;

    /**
     * startTime and endTime are returned as the startTime and endTime extras; they keep the value
     * from CommonUtil.getCurrentTime() unless a date dialog reports a new one.
     */
    private long startTime = CommonUtil.getCurrentTime();
    private long endTime = CommonUtil.getCurrentTime();
    private boolean isProcessed = true;
    private boolean isDenoise = false;
    private boolean isVacuate = false;
    private boolean isMapmatch = false;
    Spinner monitor = null;
    String idlist=null;
    String namelist=null;
    String [] monitorListA=null;
    String [] monitorListB=null;
    /**
     * Empty string until a row is picked in the popup; onFinish compares it with "" and sends it
     * as the entityName extra. It starts as null and is only set to "" in onCreate, which runs
     * before any button callback.
     */
    String monitorValue=null;
    String monitorText=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setTitle(R.string.track_query_options_title);
        setOptionsButtonInVisible();

        // init runs before the user check, so the time buttons are labelled even when no data is
        // loaded.
        init();

        trackApp = (RygkApplication) getApplication();

        list= new ArrayList<>();
       monitorText="";
       monitorValue="";

        // Without a stored user no request is made: tvValue gets no click handler and monitorValue
        // stays "", so onFinish can only show the prompt.
        if (UserService.existsUser()) {
            Person person = UserService.getUser();
            id = person.id;
            type=person.type;
            idlist=person.idlist;
            namelist=person.namelist;
            // A new task is created each time, because an AsyncTask instance can be executed only
            // once.
            task = new LoadDataTask();
            task.execute("");



        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_track_query_options;
    }

    /**
     * This listener is only set on tv_value after a successful load, so mSpinerPopWindow is
     * already built when it runs. Opening the popup flips the arrow to icon_up, and
     * dismissListener flips it back to icon_down.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_value:
                    mSpinerPopWindow.showAsDropDown(tvValue);
                    setTextImage(R.drawable.icon_up);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Replaces the right-hand compound drawable of tvValue with the given resource, sized to the
     * drawable's minimum width and height.
     */
    private void setTextImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
    /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvValue.setCompoundDrawables(null, null, drawable, null);
    }
    private PopupWindow.OnDismissListener dismissListener =new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setTextImage(R.drawable.icon_down);
        }
    };

    /**
     * position indexes listPerson directly, which matches because the popup was built from that
     * same list. The chosen person's imei, filled from the server's ID field, becomes monitorValue
     * and later the entityName extra.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    mSpinerPopWindow.dismiss();
                    tvValue.setText(listPerson.get(position).name);
                    monitorText=listPerson.get(position).name;
                    monitorValue=listPerson.get(position).imei;
                }
            };

    /**
     * Creates the result Intent that onFinish fills, and labels both buttons with their prefix
     * string plus the current time formatted by simpleDateFormat; the startTime and endTime fields
     * are not touched here.
     */
    private void init() {
        result = new Intent();

        startTimeBtn = (Button) findViewById(R.id.start_time);
        endTimeBtn = (Button) findViewById(R.id.end_time);

        String startTime = getResources().getString(R.string.start_time);
        String startTimeStr = simpleDateFormat.format(System.currentTimeMillis());
        startTimeBtn.setText(startTime + startTimeStr);
        String endTime = getResources().getString(R.string.end_time);
        String endTimeStr = simpleDateFormat.format(System.currentTimeMillis());
        endTimeBtn.setText(endTime + endTimeStr);
    }
    /**
     * The callback is created once and reused. One DateTimeDialog serves both buttons, so
     * setCallback must point it back at this callback each time; otherwise a pick made after the
     * end dialog was opened would land in endTime.
     */
    public void onStartTime(View v) {
        if (null == startTimeCallback) {
            startTimeCallback = new DateTimeDialog.Callback() {
                @Override
                public void onDateCallback(long datetime) {
                    startTime = datetime;
                    String startTime = getResources().getString(R.string.start_time);
                    // datetime is treated as seconds: it is multiplied by 1000 for the formatter,
                    // so a value of 60 is formatted as 60000 ms.
                    String startTimeStr = simpleDateFormat.format(datetime * 1000);
                    startTimeBtn.setText(startTime + startTimeStr);
                }
            };
        }
        if (null == dateDialog) {
            dateDialog = new DateTimeDialog(TrackQueryOptionsActivity.this, startTimeCallback);
        } else {
            dateDialog.setCallback(startTimeCallback);
        }
        dateDialog.show();
    }
    /**
     * Mirrors onStartTime for endTime and shares the same dialog; nothing here checks endTime
     * against startTime.
     */
    public void onEndTime(View v) {
        if (null == endTimeCallback) {
            endTimeCallback = new DateTimeDialog.Callback() {
                @Override
                public void onDateCallback(long datetime) {
                    endTime = datetime;

                    String endTime = getResources().getString(R.string.end_time);
                    String endTimeStr = simpleDateFormat.format(datetime * 1000);
                    endTimeBtn.setText(endTime + endTimeStr);
                }
            };
        }
        if (null == dateDialog) {
            dateDialog = new DateTimeDialog(TrackQueryOptionsActivity.this, endTimeCallback);
        } else {
            dateDialog.setCallback(endTimeCallback);
        }
        dateDialog.show();
    }
    /**
     * Leaves through the normal back path without calling setResult, so the caller receives the
     * default cancelled result with no data.
     */
    public void onCancel(View v) {
        super.onBackPressed();
    }
    /**
     * Extras are written before the person check, so a tap without a person leaves them on result,
     * and the next tap overwrites the same keys. The four filter flags are fixed values: processed
     * and denoise true, vacuate and mapmatch false.
     */
    public void onFinish(View v) {
        result.putExtra("startTime", startTime);
        result.putExtra("endTime", endTime);
        result.putExtra("processed", true);
        result.putExtra("denoise", true);
        result.putExtra("vacuate", false);
        result.putExtra("mapmatch", false);


        // The radius extra is 0: the local string "0" parses to 0, and the catch is reached only
        // for a string that does not parse.
        String radiusText="0";
        if (!TextUtils.isEmpty(radiusText)) {
            try {
                int radius = Integer.parseInt(radiusText);

                result.putExtra("radius", radius);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // monitorValue is "" until a row is picked, so this check is what makes choosing a person
        // mandatory.
        if(monitorValue.equals(""))
        {
            Toast.makeText(this,"选择监管人",Toast.LENGTH_LONG).show();
        }
        else {
            // Enum values are sent by name(), so the caller receives plain strings such as driving
            // and no_supplement.
            TransportMode transportMode = TransportMode.driving;
            result.putExtra("transportMode", transportMode.name());

            SupplementMode supplementMode = SupplementMode.no_supplement;
            result.putExtra("supplementMode", supplementMode.name());

            // 设置排序,升序
            result.putExtra("sortType", "asc");

            // 设置坐标类型为百度经纬度坐标系
            result.putExtra("coordTypeOutput", "bd09ll");

            // 设置终端的entity name
            result.putExtra("entityName", monitorValue);

            // The result code is 1; onBackPressed then closes the screen with this code and
            // Intent.
            setResult(1, result);
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean b) {



    }
    /**
     * Fetches the people list off the UI thread and builds the picker back on the UI thread. It
     * reads the id and type fields set in onCreate before execute, and writes listPerson, tvValue
     * and mSpinerPopWindow.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            // The loading dialog shown here is dismissed at the start of onPostExecute, whatever
            // the outcome.
            LoadDialog.show(mContext);
        }

        @Override
        protected String doInBackground(String... params) {

            // Calls the GetSMSUser operation, passing id and type as strings; for example, id 5 is
            // sent as "5".
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "GetSMSUser");
            soapObject.addProperty("id", String.valueOf(id));
            soapObject.addProperty("type", String.valueOf(type));
            // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.bodyOut = soapObject;

            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;

            // The same Data.getUrl() value serves as both the endpoint and the SOAP action.
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(), envelope);
                // Any exception, such as a network error or SOAP fault, and a null response both
                // end in null, which onPostExecute reports as 数据异常.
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
                    // reply, or a missing key, skips the popup setup below, leaves the picker
                    // inactive and shows 数据异常.
                    jsonPerson = (JSONArray) jsonParser.nextValue();
                    // Rebuilt from scratch on each load; each entry keeps ID as imei and Name as
                    // name.
                    listPerson=new ArrayList<>();

                    for (int i = 0; i < jsonPerson.length(); i++) {
                        JSONObject temp = (JSONObject) jsonPerson.get(i);
                        String ID = temp.getString("ID");
                        String Name = temp.getString("Name");

                        Person item=new Person();
                        item.imei=ID;
                        item.name=Name;
                        listPerson.add(item);
                    }

                    // The picker is wired only after every entry has parsed; an empty array still
                    // wires it, just with no rows to choose.
                    tvValue = (TextView) findViewById(R.id.tv_value);
                    tvValue.setOnClickListener(clickListener);
                    mSpinerPopWindow = new SpinerPopWindow<>(mContext, listPerson, itemClickListener);
                    mSpinerPopWindow.setOnDismissListener(dismissListener);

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
