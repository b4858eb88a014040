/*
 * Robolectric tests of the learning home screen and online study against seeded records for
 * persons 1001 and 1003. Each test starts the home with id and name extras and waits for its text
 * fields to fill. It then clicks into a screen and reads its list rows through
 * LearningTestSupport. The study test advances the main looper's clock so study time accrues, then
 * passes the study screen's result back to the home by hand, after which the home's total must
 * grow.
 */
package com.lanrivia.track;

import static com.lanrivia.track.LearningTestSupport.list;
import static com.lanrivia.track.LearningTestSupport.rows;
import static com.lanrivia.track.LearningTestSupport.start;
import static com.lanrivia.track.LearningTestSupport.startNext;
import static com.lanrivia.track.TestSupport.clickRow;
import static com.lanrivia.track.TestSupport.text;
import static com.lanrivia.track.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrivia.learning.ui.activity.LearningActivity;
import com.lanrivia.learning.ui.activity.LearningMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The learning home, its three lists and online study. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    @Test
    public void homeShowsMarksAndOpensItsLists() throws Exception {
        final LearningActivity home = start(LearningActivity.class, "1001", "张三");
        // Marks fill in after a load, so the wait comes before the reads; the seeded values are 85
        // marks and a duration of at least 120.
        waitFor("marks", () -> !text(home, R.id.tv_xyr_my_marks).isEmpty());
        assertEquals("张三", text(home, R.id.tv_xyr_xx_body));
        assertEquals("85", text(home, R.id.tv_xyr_my_marks));
        assertTrue(Integer.parseInt(text(home, R.id.tv_xyr_my_duration)) >= 120);

        // Each click starts a list screen; startNext builds it from the started intent, and rows
        // reads its entries once loaded.
        home.findViewById(R.id.tv_xyr_guize).performClick();
        assertTrue(rows(list(startNext(home))).contains("每日按时完成人脸签到"));
        home.findViewById(R.id.layout_my_learning).performClick();
        assertTrue(rows(list(startNext(home))).contains("2026-12-10 09:30 在线学习 60分钟"));
        home.findViewById(R.id.layout_my_marks).performClick();
        assertTrue(rows(list(startNext(home))).contains("2026-12-12 20:40 第一章 85分"));
    }

    @Test
    public void onlineStudyReportsItsTimeAndTheHomeShowsIt() throws Exception {
        final LearningActivity home = start(LearningActivity.class, "1003", "王五");
        waitFor("duration", () -> !text(home, R.id.tv_xyr_my_duration).isEmpty());
        // The starting total is read after the load so the final wait has a baseline to compare
        // against.
        final int before = Integer.parseInt(text(home, R.id.tv_xyr_my_duration));

        home.findViewById(R.id.layout_xyr_learning).performClick();
        // The study screen is started for a result with request code 1, and that intent is reused
        // below to deliver the result.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        final LearningMainActivity study = Robolectric.buildActivity(LearningMainActivity.class, started.intent).setup().get();
        assertEquals("取保候审须知", rows(list(study)).get(0));
        // Clicking the first row loads that item's page into the WebView.
        clickRow(list(study), 0);
        assertEquals("https://server.example/learning/1.html",
                shadowOf((WebView) study.findViewById(R.id.webview)).getLastLoadedUrl());

        // Advancing the main looper by ninety seconds gives the study a measurable time before
        // leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // Going back makes the study screen report its time and then finish; waiting for finish
        // covers the report.
        study.onBackPressed();
        waitFor("time reported", study::isFinishing);
        // Robolectric does not route one built activity's result to another, so the OK result is
        // delivered to the home by hand, and the home's total must then exceed the earlier value.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("longer study time", () -> Integer.parseInt(text(home, R.id.tv_xyr_my_duration)) > before);
    }
}
