/*
 * Drives the feedback screen and the keep-alive guide under Robolectric. The suggest helper signs
 * in person 1001, builds SuggestionActivity, types into help_feedback and presses submit. The two
 * feedback tests then wait for the toast the submit produces and check whether the screen is
 * finishing. The battery test clicks the card's button and answers the activity it started, with
 * the exemption already granted on the shadow PowerManager. It then checks that the button reads
 * 已设置 and has lost its listener, and that the layout_safe_tencent card opens a platform alert.
 */
package com.lanrivia.track;

import static com.lanrivia.track.CheckinTestSupport.signIn;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrivia.track.activity.SafeActivity;
import com.lanrivia.track.activity.SuggestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Feedback (SuggestionActivity) and the keep-alive guide (SafeActivity). */
@RunWith(RobolectricTestRunner.class)
public class SuggestionSafeTest {

    /**
     * Returns the activity right after the click, before any reply has come back, so callers must
     * wait for a toast before they check the outcome.
     */
    private static SuggestionActivity suggest(String text) {
        signIn(1001, 1, "张三", "110101199001011234", 0);
        SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.help_feedback)).setText(text);
        a.findViewById(R.id.suggestion_submit).performClick();
        return a;
    }

    @Test
    public void feedbackIsSentAndScreenCloses() throws Exception {
        SuggestionActivity a = suggest("签到页面希望显示上次签到时间");
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedFeedbackShowsServerMessage() throws Exception {
        // An empty text must be refused: the toast asks for content and isFinishing stays false.
        SuggestionActivity a = suggest("");
        waitForToast("请输入反馈内容");
        assertFalse(a.isFinishing());
    }

    @Test
    public void batteryCardReadsSetAfterExemption() throws Exception {
        SafeActivity a = Robolectric.buildActivity(SafeActivity.class).setup().get();
        LinearLayout cards = a.findViewById(R.id.content_view);
        assertTrue(cards.getChildCount() >= 1);
        // The battery card's button is looked up by the fixed id 10000 rather than an R.id.
        Button battery = a.findViewById(10000);
        assertEquals("设置", battery.getText().toString());

        battery.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The click must start an activity for result with request code 156; the recorded intent
        // is kept so the result can be handed back with it.
        assertEquals(156, started.requestCode);
        PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
        // The exemption is set before the result is delivered, so it is already in place when the
        // screen handles that result.
        shadowOf(pm).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("已设置", battery.getText().toString());
        // Once set, the button must no longer react to clicks.
        assertFalse(battery.hasOnClickListeners());

        // getLatestAlertDialog only sees android.app.AlertDialog, so this card must open a
        // platform alert, not a support one.
        a.findViewById(R.id.layout_safe_tencent).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我知道了", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
