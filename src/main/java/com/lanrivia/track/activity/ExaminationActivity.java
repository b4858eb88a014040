/*
 * Offers a user, identified by the id and name in the launch intent, a choice between taking an
 * exam and viewing past exams. Tapping the exam row checks the "learning_gui" preferences: finish
 * set to "0" means an exam is still open, and a dialog offers a fresh start or a resume. A fresh
 * start fetches questions, stores the first question's chapter as guid, finish as "0" and the
 * questions as JSON, then opens TestActivity with the id, name and question list. Resuming
 * rebuilds the list from the stored JSON and opens TestActivity the same way, without a request.
 * The history row opens ExaminationHistoryActivity with the same id and name.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.Question;
import com.lanrivia.track.model.ResponseModel;
import com.lanrivia.track.utils.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import kale.ui.view.dialog.EasyDialog;

public class ExaminationActivity extends BaseActivity {
    /**
     * Used as the fragment tag when the resume dialog is shown.
     */
    public final String TAG = getClass().getSimpleName();
    Context mContext;
    /**
     * Replaced in init by the intent extras "id" and "name", which are null when the extra is
     * absent; both are forwarded to every screen opened here.
     */
    String id = "0";
    String name = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_examination;
    }

    private boolean isNeedDeleteCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.title_kszx);
        setOptionsButtonInVisible();
        init();
    }

    /**
     * Only records the flag; it is set to true after each question request is queued.
     */
    private void needDeleteCache(boolean isNeedDeleteCache) {
        this.isNeedDeleteCache = isNeedDeleteCache;
    }


    private void init() {
        Intent i = getIntent();
        id = i.getStringExtra("id");
        name = i.getStringExtra("name");
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(name);
        LinearLayout layout_examination = (LinearLayout) findViewById(R.id.layout_examination);
        layout_examination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the dialog buttons and request callbacks can fill in and start the same
                // intent.
                final Intent intent = new Intent();
                SharedPreferences sp = getSharedPreferences("learning_gui", Context.MODE_PRIVATE);
                // The default "1" means that with no saved record the fresh-exam path is taken.
                if (sp.getString("finish","1").equals("0")) {
                    // Read now, before the dialog, so the resume button uses the JSON saved at tap
                    // time.
                    final String questionJson = sp.getString("questions","");
                    EasyDialog dialog = EasyDialog.builder(mContext).setTitle("考试中心").setMessage("您有尚未完成的考试").
                            setPositiveButton("重新考试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    final String url = "https://server.exam.example/api/learning/get";
                                    // Asks the server for questions for the intent's id; on
                                    // failure only a tip is shown and the saved state is left as
                                    // it was.
                                    doHttpAsync(HttpInfo.Builder().setUrl(url).setRequestType(2)
                                            .addParam("id",id)
                                            .build(), new Callback() {
                                        @Override
                                        public void onFailure(HttpInfo info) throws IOException {
                                            String result = info.getRetDetail();
                                            CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
                                        }

                                        @Override
                                        public void onSuccess(HttpInfo info) throws IOException {
                                            String result = info.getRetDetail();
                                            Log.d("MainActivity", result);
                                            // The same response body is parsed again into
                                            // ResponseModel, whose data list holds the questions.
                                            ResponseModel res = info.getRetDetail(ResponseModel.class);
                                            List<Question> questions = res.getData();
                                            // With no questions nothing is stored and no exam starts.
                                            if (questions.isEmpty()) {
                                                CommonUtil.showTips(mContext, "暂无考试题目");
                                                return;
                                            }
                                            // This local id holds the first question's chapter and
                                            // shadows the field.
                                            String id = questions.get(0).getChapter();

                                            Gson gson = new Gson();
                                            String json = gson.toJson(questions);
                                            // commit writes synchronously, so the open-exam record
                                            // with finish "0" is stored before TestActivity
                                            // starts.
                                            SharedPreferences.Editor editor = getSharedPreferences("learning_gui", Context.MODE_PRIVATE).edit();
                                            editor.putString("guid",id); //id存储
                                            editor.putString("finish", "0");
                                            editor.putString("questions", json);
                                            editor.commit();

                                            intent.setClass(ExaminationActivity.this, TestActivity.class);
                                            // Qualified with the activity so the intent's id goes
                                            // out, not the chapter held in the local id.
                                            intent.putExtra("id", ExaminationActivity.this.id);
                                            intent.putExtra("name", ExaminationActivity.this.name);
                                            // The list is passed as a Serializable extra, so its
                                            // runtime type has to be serializable.
                                            intent.putExtra("question", (Serializable) questions);
                                            startActivity(intent);

                                        }
                                    });
                                    needDeleteCache(true);
                                }
                            }).setNegativeButton("继续答题", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the element type, so Gson builds
                                    // Question objects rather than generic maps.
                                    List<Question> questions = gson.fromJson(questionJson, new TypeToken<List<Question>>(){}.getType());
                                    intent.setClass(ExaminationActivity.this, TestActivity.class);
                                    intent.putExtra("id", ExaminationActivity.this.id);
                                    intent.putExtra("name", ExaminationActivity.this.name);
                                    intent.putExtra("question", (Serializable) questions);
                                    startActivity(intent);
                                }
                            }).build();
                    // The dialog cannot be dismissed without picking restart or resume.
                    dialog.setCancelable(false);
                    dialog.show(getSupportFragmentManager(),TAG);
                } else
                {
                    // Same fetch, store and launch as the restart button, for the case where no
                    // exam is open.
                    final String url = "https://server.exam.example/api/learning/get";
                    doHttpAsync(HttpInfo.Builder().setUrl(url).setRequestType(2)
                            .addParam("id",id)
                            .build(), new Callback() {
                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            String result = info.getRetDetail();
                            CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
                        }

                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            String result = info.getRetDetail();
                            Log.d("MainActivity", result);
                            ResponseModel res = info.getRetDetail(ResponseModel.class);
                            List<Question> questions = res.getData();
                            if (questions.isEmpty()) {
                                CommonUtil.showTips(mContext, "暂无考试题目");
                                return;
                            }
                            String id = questions.get(0).getChapter();

                            Gson gson = new Gson();
                            String json = gson.toJson(questions);
                            SharedPreferences.Editor editor = getSharedPreferences("learning_gui", Context.MODE_PRIVATE).edit();
                            editor.putString("guid",id); //id存储
                            editor.putString("finish", "0");
                            editor.putString("questions", json);
                            editor.commit();

                            intent.setClass(ExaminationActivity.this, TestActivity.class);
                            intent.putExtra("id", ExaminationActivity.this.id);
                            intent.putExtra("name", ExaminationActivity.this.name);
                            intent.putExtra("question", (Serializable) questions);
                            startActivity(intent);

                        }
                    });
                    needDeleteCache(true);
                }
            }
        });
        // Opens the history screen without any request, passing on the id and name.
        LinearLayout layout_examination_history = (LinearLayout) findViewById(R.id.layout_examination_history);
        layout_examination_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ExaminationActivity.this, ExaminationHistoryActivity.class);
                intent.putExtra("id", ExaminationActivity.this.id);
                intent.putExtra("name", ExaminationActivity.this.name);
                startActivity(intent);
            }
        });
    }
}
