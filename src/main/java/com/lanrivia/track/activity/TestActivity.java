/*
 * Walks through a list of Question objects from the "question" extra one at a time, rebuilding the
 * option views each time the shown question changes. index is the shared cursor: the prev and next
 * buttons move it within bounds, and showQuestion and record both act on questions.get(index).
 * Every change of a checkbox or radio selection runs record, so the stored list always follows the
 * screen. submit scores the whole list and posts it, with the id, chapter and mark, as one JSON
 * body.
 */
package com.lanrivia.track.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrivia.track.R;
import com.lanrivia.track.model.Question;
import com.lanrivia.track.model.SuggestionResponse;
import com.lanrivia.track.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题：逐题显示题目和选项（type 1 单选，type 2 多选），作答随时存入 "learning_gui" 的 questions，
 * 以便"继续答题"；交卷时评分并提交，成功后把 finish 置回 "1"。
 */
public class TestActivity extends BaseActivity {
    Context mContext;
    /**
     * id is replaced by the "id" extra and sent back in submit.
     */
    String id = "0";
    String name = "";
    private List<Question> questions;
    /**
     * Position of the shown question. The buttons and the resume loop keep it between 0 and
     * questions.size() - 1.
     */
    private int index = 0;
    private TextView tvProgress;
    private TextView tvQuestion;
    private LinearLayout layoutOptions;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(R.string.title_zxks);
        setOptionsButtonInVisible();

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        // The list must be non-empty: the resume loop, showQuestion and submit all read from it
        // with no size check.
        questions = (List<Question>) intent.getSerializableExtra("question");

        tvProgress = (TextView) findViewById(R.id.tv_progress);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        layoutOptions = (LinearLayout) findViewById(R.id.layout_options);

        ((Button) findViewById(R.id.btn_prev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index > 0) {
                    index--;
                    showQuestion();
                }
            }
        });
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index < questions.size() - 1) {
                    index++;
                    showQuestion();
                }
            }
        });
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // 继续答题时从第一道未答的题开始
        while (index < questions.size() - 1 && questions.get(index).isFinish) {
            index++;
        }
        showQuestion();
    }

    private void showQuestion() {
        Question q = questions.get(index);
        tvProgress.setText("第" + (index + 1) + "/" + questions.size() + "题" + (q.type == 2 ? "（多选）" : "（单选）"));
        tvQuestion.setText(q.title);
        layoutOptions.removeAllViews();
        // selectedId holds option slot numbers such as "0,3". Null gives an empty list, so nothing
        // is pre-checked.
        List<String> selected = Arrays.asList(q.selectedId == null ? new String[0] : q.selectedId.split(","));
        if (q.type == 2) {
            // There are six option slots. Empty ones are skipped, but the letter and tag still use
            // the slot position, so with option2 empty, option3 is shown as D and saved as 3.
            for (int i = 0; i < 6; i++) {
                String option = option(q, i);
                if (option == null || option.isEmpty()) continue;
                CheckBox cb = new CheckBox(this);
                cb.setText((char) ('A' + i) + "、" + option);
                cb.setTag(i);
                // setChecked runs before the listener is attached, so restoring a saved answer
                // does not trigger record.
                cb.setChecked(selected.contains(String.valueOf(i)));
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        record(layoutOptions);
                    }
                });
                layoutOptions.addView(cb);
            }
        } else {
            final RadioGroup group = new RadioGroup(this);
            for (int i = 0; i < 6; i++) {
                String option = option(q, i);
                if (option == null || option.isEmpty()) continue;
                RadioButton rb = new RadioButton(this);
                // RadioGroup tracks and checks its buttons by view id, so each button gets a
                // distinct generated id.
                rb.setId(View.generateViewId());
                rb.setText((char) ('A' + i) + "、" + option);
                rb.setTag(i);
                group.addView(rb);
                if (selected.contains(String.valueOf(i))) {
                    // Checking before setOnCheckedChangeListener restores the saved choice without
                    // a call to record.
                    group.check(rb.getId());
                }
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    record(group);
                }
            });
            layoutOptions.addView(group);
        }
    }

    /**
     * Maps slots 0 to 5 to the option fields; any index of 5 or more returns option5.
     */
    private static String option(Question q, int i) {
        switch (i) {
            case 0: return q.option0;
            case 1: return q.option1;
            case 2: return q.option2;
            case 3: return q.option3;
            case 4: return q.option4;
            default: return q.option5;
        }
    }

    /**
     * 把勾选的选项序号（如 "0,3"）记入当前题，并更新存下的题目。
     */
    private void record(LinearLayout parent) {
        StringBuilder sb = new StringBuilder();
        // Works for both kinds of question: RadioGroup is a LinearLayout too, and in both
        // containers every child is a CompoundButton whose tag is its slot number.
        for (int i = 0; i < parent.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) parent.getChildAt(i);
            if (button.isChecked()) {
                sb.append(sb.length() > 0 ? "," : "").append(button.getTag());
            }
        }
        Question q = questions.get(index);
        q.selectedId = sb.toString();
        // An empty selection marks the question unfinished again, so the resume loop would stop on
        // it.
        q.isFinish = sb.length() > 0;
        // commit writes synchronously on every change, so the saved list matches what is on
        // screen.
        getSharedPreferences("learning_gui", Context.MODE_PRIVATE).edit()
                .putString("questions", new Gson().toJson(questions)).commit();
    }

    private void submit() {
        int right = 0;
        for (Question q : questions) {
            // Only an exact string match scores. record writes slots in ascending order, so a
            // multi-choice answer matches only if answerId lists the slots the same way, e.g.
            // "0,3" and not "3,0".
            if (q.answerId != null && q.answerId.equals(q.selectedId)) {
                right++;
            }
        }
        // Integer percentage, truncated: 7 right out of 9 gives 700 / 9 = 77.
        final int marks = right * 100 / questions.size();

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", id);
        // The chapter is taken from the first question alone, so the whole list is submitted under
        // one chapter.
        body.put("chapter", questions.get(0).getChapter());
        body.put("marks", marks);
        body.put("questions", questions);
        String url = "https://server.exam.example/api/learning/submit";
        doHttpAsync(HttpInfo.Builder().setUrl(url)
                .setRequestType(1)
                .addParamJson(new Gson().toJson(body))
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                CommonUtil.showTips(mContext, "服务器错误，请稍后再试");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String result = info.getRetDetail();
                Log.d("TestActivity", result);
                SuggestionResponse res = info.getRetDetail(SuggestionResponse.class);
                // Only status 0 sets finish and closes the screen. Any other status shows the
                // server message and leaves the answers and the screen in place.
                if (res.status == 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("learning_gui", Context.MODE_PRIVATE).edit();
                    editor.putString("finish", "1");
                    editor.commit();
                    Toast.makeText(mContext, "考试完成，得分：" + marks, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    CommonUtil.showTips(mContext, res.message);
                }
            }
        });
    }
}
