/*
 * Collects a leave request, with start and end days picked through one shared DateDialog and a
 * typed reason, and submits it through a SOAP QingJiaNew call. At creation it also requests the
 * responsible officer's text over HTTP and shows it when the body is non-empty. Each picked time
 * is kept twice: as a long that is sent to the service and as a day-formatted string used only by
 * compare_date to check that the start is not after the end. onFinish validates, then starts
 * QingjiaTask; any non-empty reply shows a success or failure tip and closes the screen.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.dialog.DateDialog;
import com.lanrivia.track.dialog.LoadDialog;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UserService;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QingjiangActivity extends BaseActivity {
    private Context mContext;
    private QingjiaTask mTask;
    /**
     * Day-precision pattern shared with compare_date, so two times on the same day compare as
     * equal.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private Button startTimeBtn = null;
    private Button endTimeBtn = null;
    private TextView qingjiaReason = null;
    private Intent result = null;
    private DateDialog dateDialog = null;
    private DateDialog.Callback startTimeCallback = null;
    private DateDialog.Callback endTimeCallback = null;

    Integer id;
    /**
     * Both values are multiplied by 1000 before formatting, so the code treats them as seconds
     * since the epoch; DateDialog results are handled the same way.
     */
    private long startTime = CommonUtil.getCurrentTime();
    private long endTime = CommonUtil.getCurrentTime();
    private Button qingjia_submit;

    private boolean isProcessed = true;
    private boolean isDenoise = false;
    private boolean isVacuate = false;
    private boolean isMapmatch = false;

    String reason;

    private String resson ;

    Person person;
    TextView zerenminjing;
    private boolean isNeedDeleteCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qingjia_submit = (Button) findViewById(R.id.qingjia_submit);
        mContext = this;

        setTitle(R.string.qj_title);
        setOptionsButtonInVisible();

        init();
        loadPolice();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qingjiang;
    }

    /* *
     * 初始化资源
     */
    private void init(){
        result = new Intent();
        startTimeBtn = (Button)findViewById(R.id.qingjia_start_time);
        endTimeBtn = (Button)findViewById(R.id.qingjia_end_time);
        qingjiaReason = (TextView)findViewById(R.id.qingjia_reason);

        String text =  getResources().getString(R.string.start_time);
        // The buttons show the current day, and startTimeString and endTimeString get the same day
        // from startTime and endTime, so an untouched form passes the date check.
        String content = simpleDateFormat.format(System.currentTimeMillis());
        startTimeBtn.setText(text + content);
        text = getResources().getString(R.string.end_time);
        content = simpleDateFormat.format(System.currentTimeMillis());
        endTimeBtn.setText(text + content);

        startTimeString=simpleDateFormat.format(startTime*1000L);
        endTimeString=simpleDateFormat.format(endTime*1000L);
    }
    /**
     * 加载负责民警
     */
    private void loadPolice() {

        person = UserService.getUser();
        id = person.id;

        String url = "https://api-server.example/api/qingjia/GetZRPolice/" ;

        // Request type 2 with an id parameter; on success the zerenminjing TextView is filled and
        // made visible only for a non-empty body, and on failure a server-error tip is shown.
        doHttpAsync(
                HttpInfo.Builder()
                        .setUrl(url)
                        .setRequestType(2)
                        .addParam("id", String.valueOf(id))
                        .build(),
                new Callback(){
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        String result = info.getRetDetail();
                        Log.d("QingjiangActivity", result);
                        String json = info.getRetDetail(String.class);
                        if( !json.equals("") ) {

                            zerenminjing = (TextView) findViewById(R.id.zerenminjing);
                            zerenminjing.setText(json);
                            zerenminjing.setVisibility(View.VISIBLE);
                        }
                    }
                });

        needDeleteCache(true);
    }
    /**
     * 设置是否需要删除缓存
     * @param delete
     */
    private void needDeleteCache(boolean delete){
        isNeedDeleteCache = delete;
    }

    public void onStartTime(View v) {

        // Each callback is created once and reused; the single DateDialog serves both buttons, and
        // setCallback points it at whichever button was pressed last.
        if(startTimeCallback == null){
            startTimeCallback = new DateDialog.Callback() {
                @Override
                public void onDateCallback(long date) {
                    // Stores the raw value for submission and the formatted day for the comparison
                    // in onFinish.
                    startTime = date;
                    String text =  getResources().getString(R.string.start_time);
                    String content = simpleDateFormat.format(date*1000L);
                    startTimeBtn.setText(text + content);
                    startTimeString=simpleDateFormat.format(date*1000L);
                }
            };
        }

        if(dateDialog == null){
            dateDialog = new DateDialog(this, startTimeCallback);
        }else{
            dateDialog.setCallback(startTimeCallback);
        }
        dateDialog.show();
    }


    public void onEndTime(View v) {

        if(endTimeCallback == null){
            endTimeCallback = new DateDialog.Callback() {
                @Override
                public void onDateCallback(long date) {
                    endTime = date;
                    String text = getResources().getString(R.string.end_time);
                    String content = simpleDateFormat.format(date*1000L);
                    endTimeBtn.setText(text + content);
                    endTimeString=simpleDateFormat.format(date*1000L);

                }
            };
        }
        if(dateDialog == null){
            dateDialog = new DateDialog(this, endTimeCallback);
        }else{
            dateDialog.setCallback(endTimeCallback);
        }
        dateDialog.show();
    }

    /**
     * 返回上页面 */

    public void onCancel(View v) {
        super.onBackPressed();
    }

    private String startTimeString;
    private String endTimeString;
    /**
     * Parses both strings with the day pattern and returns 1 when the first is later, -1 when
     * earlier and 0 when equal; a parse failure also returns 0. Example: a first string for day 5
     * and a second for day 3 of the same month returns 1.
     */
    public static int compare_date(String DATE1, String DATE2) {

        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");

        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public void onFinish(View v) throws FileNotFoundException {

        result.putExtra("startTime", startTime);
        result.putExtra("endTime", endTime);

        //判断起始时间是否晚于结束时间
        //  startTime小于endTime  小于0  startTime大于endTime  大于0  相等为0
        if ( compare_date(startTimeString,endTimeString)==1)
        {
            // Only a start day strictly after the end day is refused; equal days, and strings
            // compare_date cannot parse, pass on.
            CommonUtil.showTips(mContext, "请假日期有误");
        }
        else {
                //判断是否输入请假原因
                String reasonStr = qingjiaReason.getText().toString();//获取请假原因

                // isEmpty treats null and "" the same way; text made only of spaces still counts
                // as a reason.
                if (TextUtils.isEmpty(reasonStr)) {
                    CommonUtil.showTips(mContext, "请输入请假原因");
                } else {
                    reason = reasonStr;
                    // Without a stored user nothing is sent and no tip is shown.
                    if (UserService.existsUser()) {
                        try {
                            Person person = UserService.getUser();
                            id = person.id;

                            // 获取请假起始时间及原因
                            String param = id + "." + reasonStr + "." + String.valueOf(startTime) + "." + String.valueOf(endTime);
                            mTask = new QingjiaTask();
                            mTask.execute(param);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    }

    /**
     * 参看已经保存的请假情况
     * @param v
     */
    public void onQueryList(View v){
        Intent intent = new Intent(this, QingjiaListActivity.class);
        startActivity(intent);
    }


    private class QingjiaTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The label goes back to "提交" when the reply arrives, empty or not.
            qingjia_submit.setText("提交中");

            LoadDialog.show(mContext);

        }
        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject("http://tempuri.org/","QingJiaNew");


            // split never returns null, so the check passes and the four properties always come
            // from the activity's fields.
            String[] parameterList = params[0].split("\\.");

            if (parameterList != null) {
                request.addProperty("id", String.valueOf(id));
                request.addProperty("reason", reason);
                request.addProperty("starttime", String.valueOf(startTime));
                request.addProperty("endtime", String.valueOf(endTime));
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            envelope.dotNet = true;

            // Same transport setup as the list request: the service URL is both the endpoint and
            // the action passed to call.
            HttpTransportSE ht = new HttpTransportSE(Data.getUrl());
            try {
                ht.call(Data.getUrl(),envelope);

                // A null response or any exception gives a null result, which onPostExecute treats
                // as a data error.
                if (envelope.getResponse() != null) {
                    return envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }

            return  null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {

        }

        @Override
        protected void onPostExecute(String result) {
            LoadDialog.dismiss(mContext);

            // Any non-empty reply closes the screen through onBackPressed; only the exact text
            // "true" counts as success.
            if(result != null && !result.equals("") && result.length() != 0) {
                if(result.equals("true")){
                    CommonUtil.showTips(mContext, "提交成功");
                } else {
                    CommonUtil.showTips(mContext, "提交失败");
                }

                qingjia_submit.setText("提交");
                System.out.println(result );
                onBackPressed();
            } else {
                // A null or empty reply keeps the form open so the user can submit again.
                CommonUtil.showTips(mContext, "数据异常");
                qingjia_submit.setText("提交");
            }
        }

        @Override
        protected void onCancelled() {}
    }

}
