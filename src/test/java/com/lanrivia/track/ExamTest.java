/*
 * Robolectric tests of the exam centre, the question screen and the exam history. The local exam
 * state is kept in the exam preferences as "finish" and a Gson-serialized "questions" list. The
 * tests cover a new exam answered fully and submitted, an unfinished exam that is resumed or
 * restarted from the prompt, the answer detail in the history, a user without questions, and a
 * failing server. Screens open through LearningTestSupport.start with a user id and name, and
 * startNext follows each screen to the next one.
 */
package com.lanrivia.track;

import static com.lanrivia.track.LearningTestSupport.examPrefs;
import static com.lanrivia.track.LearningTestSupport.list;
import static com.lanrivia.track.LearningTestSupport.rows;
import static com.lanrivia.track.LearningTestSupport.start;
import static com.lanrivia.track.LearningTestSupport.startNext;
import static com.lanrivia.track.TestSupport.clickRow;
import static com.lanrivia.track.TestSupport.idle;
import static com.lanrivia.track.TestSupport.press;
import static com.lanrivia.track.TestSupport.text;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrivia.track.activity.ExaminationActivity;
import com.lanrivia.track.activity.ExaminationHistoryActivity;
import com.lanrivia.track.activity.TestActivity;
import com.lanrivia.track.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Taking, resuming and submitting an exam, and the exam history. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    /**
     * ids is a comma-separated list of option numbers: "0,2" taps the options tagged 0 and 2.
     */
    private static void choose(Activity test, String ids) {
        LinearLayout options = (LinearLayout) test.findViewById(R.id.layout_options);
        for (String id : ids.split(",")) {
            // The tag is looked up as an Integer, so an option view must carry its index as an
            // Integer tag to be found.
            options.findViewWithTag(Integer.valueOf(id)).performClick();
        }
    }

    private static List<Question> stored() {
        // Reads back what the question screen saved, so a test can check that each answer was
        // stored.
        return new Gson().fromJson(examPrefs().getString("questions", ""), new TypeToken<List<Question>>() {}.getType());
    }

    /**
     * Builds a single-choice (type 1) question with two options and answer 0. An empty selectedId
     * makes it unfinished.
     */
    private static Question question(String title, String selectedId) {
        Question q = new Question();
        q.title = title;
        q.type = 1;
        q.option0 = "是";
        q.option1 = "否";
        q.answerId = "0";
        q.selectedId = selectedId;
        q.isFinish = !selectedId.isEmpty();
        q.chapter = "第一章";
        return q;
    }

    @Test
    public void newExamIsAnsweredSubmittedAndListed() throws Exception {
        // Clearing the preferences removes any unfinished exam, so the centre starts a new exam
        // without a prompt.
        examPrefs().edit().clear().commit();
        ExaminationHistoryActivity history = start(ExaminationHistoryActivity.class, "1003", "王五");
        // Counts the history rows first, so the count check after submitting holds whatever rows
        // already exist.
        int before = rows(list(history)).size();

        ExaminationActivity centre = start(ExaminationActivity.class, "1003", "王五");
        centre.findViewById(R.id.layout_examination).performClick();
        final TestActivity test = (TestActivity) startNext(centre);
        // Starting an exam marks it unfinished before any answer is given.
        assertEquals("0", examPrefs().getString("finish", ""));
        List<Question> questions = (List<Question>) test.getIntent().getSerializableExtra("question");
        for (Question q : questions) {
            // Choosing each question's right answer gives the full score that is checked below.
            choose(test, q.answerId);
            test.findViewById(R.id.btn_next).performClick();
        }
        // Answers are stored as they are chosen, so the saved list already matches before
        // submitting.
        assertEquals(questions.get(2).answerId, stored().get(2).selectedId);

        test.findViewById(R.id.btn_submit).performClick();
        waitForToast("考试完成，得分：100");
        assertTrue(test.isFinishing());
        // Submitting marks the exam finished.
        assertEquals("1", examPrefs().getString("finish", ""));
        history = start(ExaminationHistoryActivity.class, "1003", "王五");
        assertEquals(before + 1, rows(list(history)).size());
    }

    @Test
    public void unfinishedExamResumesOrStartsAgain() throws Exception {
        // Seeds an unfinished exam: the first question is answered with 1 and the second is
        // unanswered.
        examPrefs().edit().putString("finish", "0").putString("questions",
                new Gson().toJson(Arrays.asList(question("第一题", "1"), question("第二题", "")))).commit();
        ExaminationActivity centre = start(ExaminationActivity.class, "1003", "王五");
        centre.findViewById(R.id.layout_examination).performClick();
        idle();
        // The negative button in the prompt resumes the saved exam.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Activity test = startNext(centre);
        // Resuming opens at the first unanswered question, here the second of two.
        assertEquals("第2/2题（单选）", text(test, R.id.tv_progress));
        choose(test, "0");
        assertEquals("1", stored().get(0).selectedId);
        // The new choice is stored for the second question, while the first keeps its earlier
        // answer.
        assertEquals("0", stored().get(1).selectedId);

        centre.findViewById(R.id.layout_examination).performClick();
        idle();
        // The positive button discards the saved exam and starts again with new questions.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        List<Question> fresh = (List<Question>) startNext(centre).getIntent().getSerializableExtra("question");
        // More than two questions shows that a new set replaced the two seeded ones; none are
        // answered, and the stored list now holds that set.
        assertTrue(fresh.size() > 2);
        assertEquals("", fresh.get(0).selectedId);
        assertEquals(fresh.size(), stored().size());
    }

    @Test
    public void historyShowsTheChosenAndTheRightAnswers() throws Exception {
        ExaminationHistoryActivity history = start(ExaminationHistoryActivity.class, "1001", "张三");
        // Picks the attempt by the finish time shown in its history row.
        int row = rows(list(history)).indexOf("2026-12-12 20:40:00");
        clickRow(list(history), row);
        List<String> detail = rows(list(startNext(history)));
        // Row 1 of the detail shows the chosen and the correct options as letters, followed by the
        // finish time.
        assertTrue(detail.get(1), detail.get(1).contains("你的答案：A、B\n正确答案：A、B、D\n完成时间：2026-12-12 20:40:00"));
    }

    @Test
    public void examWithoutQuestionsStartsNothing() throws Exception {
        examPrefs().edit().clear().commit();
        ExaminationActivity centre = start(ExaminationActivity.class, "1002", "李四");
        centre.findViewById(R.id.layout_examination).performClick();
        // User 1002 has no questions, so no new exam starts.
        waitForToast("暂无考试题目");
        // An unfinished mark forces the resume-or-restart prompt; restarting without questions
        // must stop in the same way.
        examPrefs().edit().putString("finish", "0").commit();
        // Resetting the toasts stops the second check from matching the first toast.
        ShadowToast.reset();
        centre.findViewById(R.id.layout_examination).performClick();
        idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitForToast("暂无考试题目");
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void serverFailureShowsATipAndStartsNoExam() throws Exception {
        examPrefs().edit().clear().commit();
        ExaminationActivity centre = start(ExaminationActivity.class, "9999", "无此人");
        centre.findViewById(R.id.layout_examination).performClick();
        waitForToast("服务器错误，请稍后再试");
        assertNull(shadowOf(centre).getNextStartedActivity());
        // The default "1" lets the check pass whether finish is absent or "1"; it fails only if
        // the failed request marked an exam unfinished.
        assertEquals("1", examPrefs().getString("finish", "1"));
    }
}
