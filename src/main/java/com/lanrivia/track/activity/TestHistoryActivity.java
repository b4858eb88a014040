/*
 * Turns the History list from the "history" extra into one text block per question and shows the
 * blocks through an ArrayAdapter with the item_chapter row layout. Each block numbers the question
 * from 1, lists the non-empty options lettered by slot, and converts the chosen and correct slot
 * lists through letters.
 */
package com.lanrivia.track.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrivia.track.R;
import com.lanrivia.track.model.History;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次考试的详情：每道题的题目、选项、所选答案和正确答案。
 */
public class TestHistoryActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_test_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_ksxq);
        setOptionsButtonInVisible();

        List<History> histories = (List<History>) getIntent().getSerializableExtra("history");
        List<String> rows = new ArrayList<>();
        for (int n = 0; n < histories.size(); n++) {
            History h = histories.get(n);
            StringBuilder sb = new StringBuilder();
            sb.append(n + 1).append("、").append(h.title).append(h.type == 2 ? "（多选）" : "（单选）");
            // Options keep their slot letter even when an earlier slot is empty, which matches how
            // answers are stored by slot position.
            String[] options = {h.option0, h.option1, h.option2, h.option3, h.option4, h.option5};
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null && !options[i].isEmpty()) {
                    sb.append("\n").append((char) ('A' + i)).append("、").append(options[i]);
                }
            }
            sb.append("\n你的答案：").append(letters(h.selectedId));
            sb.append("\n正确答案：").append(letters(h.answerId));
            sb.append("\n完成时间：").append(h.getFinishTime());
            rows.add(sb.toString());
        }
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_chapter, rows));
    }

    /**
     * "0,3" → "A、D"
     */
    private static String letters(String ids) {
        // A null or empty id list means no answer was given, and a fixed text is shown instead of
        // letters.
        if (ids == null || ids.isEmpty()) {
            return "未作答";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : ids.split(",")) {
            // Each slot number is trimmed and turned into a letter by its offset from A, e.g. "1,
            // 2" gives B、C.
            sb.append(sb.length() > 0 ? "、" : "").append((char) ('A' + Integer.parseInt(s.trim())));
        }
        return sb.toString();
    }
}
