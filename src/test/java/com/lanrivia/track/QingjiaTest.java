/*
 * Tests leave requests end to end against the backend. request() fills the leave form, picking two
 * days from the date dialogs, and submits it; list screens are then opened as the requester, the
 * guarantor or the police to check what was stored. Rows are found by their reason text, which
 * tests make unique with System.nanoTime() so rows left by earlier runs cannot match. The approval
 * test follows the order the screens enforce: audit() waits for the row, openRow() opens its
 * detail screen, and decide() taps a button and feeds the detail's result back so the list reloads
 * its label.
 */
package com.lanrivia.track;

import static com.lanrivia.track.CheckinTestSupport.pickDay;
import static com.lanrivia.track.CheckinTestSupport.rowWith;
import static com.lanrivia.track.CheckinTestSupport.rowsOf;
import static com.lanrivia.track.CheckinTestSupport.signIn;
import static com.lanrivia.track.TestSupport.clickRow;
import static com.lanrivia.track.TestSupport.rowText;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.activity.QingjiaInfoActivity;
import com.lanrivia.track.activity.QingjiaListActivity;
import com.lanrivia.track.activity.QingjiaListAuditActivity;
import com.lanrivia.track.activity.QingjiangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Leave request, own leave records and leave approval by guarantor and police. */
@RunWith(RobolectricTestRunner.class)
public class QingjiaTest {

    /** Fills the leave form of person 1001 (guarantor 2001, guarantor-bail mode) and submits it. */
    private static QingjiangActivity request(int startDay, int endDay, String reason) {
        signIn(1001, 1, "张三", "110101199001011234", 0);
        QingjiangActivity a = Robolectric.buildActivity(QingjiangActivity.class).setup().get();
        a.findViewById(R.id.qingjia_start_time).performClick();
        pickDay(startDay);
        a.findViewById(R.id.qingjia_end_time).performClick();
        pickDay(endDay);
        ((EditText) a.findViewById(R.id.qingjia_reason)).setText(reason);
        // Submit is tapped even for invalid input; the refusal tests read the toast it leaves and
        // expect the form to stay open.
        a.findViewById(R.id.qingjia_submit).performClick();
        return a;
    }

    @Test
    public void leaveRequestIsSubmittedAndListedWithItsState() throws Exception {
        // The nanoTime suffix makes the reason unique, so rowWith finds this run's row and not one
        // stored by an earlier run.
        String reason = "外出办事" + System.nanoTime();
        final QingjiangActivity a = request(1, 2, reason);
        final TextView police = a.findViewById(R.id.zerenminjing);
        // The responsible police line becomes visible only once the form has loaded it; its text
        // must match the fixture's name and phone exactly.
        waitFor("responsible police", () -> police.getVisibility() == View.VISIBLE);
        assertEquals("刘警官 010-6500 0101", police.getText().toString());
        waitForToast("提交成功");
        // A successful submit closes the form, and that is what the approval test waits on before
        // opening the lists.
        assertTrue(a.isFinishing());

        QingjiaListActivity list = Robolectric.buildActivity(QingjiaListActivity.class).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        rowsOf(lv);
        int row = rowWith(lv, R.id.tv_all_title, reason);
        assertTrue(row >= 0);
        // A request nobody has decided yet shows the unhandled label.
        assertEquals("未处理", rowText(lv, row, R.id.tb_all_audit));
    }

    @Test
    public void leaveListsOfAUserTheServerDoesNotKnowShowATip() throws Exception {
        // User 9999 is unknown to the backend. Both the own list (type 1) and the audit list (type
        // 3) answer it with the data-error toast.
        signIn(9999, 1, "无此人", "", 0);
        Robolectric.buildActivity(QingjiaListActivity.class).setup();
        waitForToast("数据异常");
        // Cleared so the second waitForToast cannot be satisfied by the toast from the first list.
        ShadowToast.reset();
        signIn(9999, 3, "无此人", "", 0);
        QingjiaListAuditActivity audit = Robolectric.buildActivity(QingjiaListAuditActivity.class).setup().get();
        waitForToast("数据异常");
        // After the error answer the audit list has no adapter at all, not merely an empty one.
        assertEquals(null, ((ListView) audit.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void startAfterEndIsRefused() {
        // Start on day 3 and end on day 1 puts the start after the end. That is refused on the
        // tap, before anything is sent.
        QingjiangActivity a = request(3, 1, "探亲");
        assertEquals("请假日期有误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyReasonIsRefused() {
        QingjiangActivity a = request(1, 2, "");
        assertEquals("请输入请假原因", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** Opens the audit list as the given user and returns it once the row with the reason is shown. */
    private static QingjiaListAuditActivity audit(int id, int type, String name, final String reason) throws Exception {
        signIn(id, type, name, "", 0);
        final QingjiaListAuditActivity a = Robolectric.buildActivity(QingjiaListAuditActivity.class).setup().get();
        final ListView lv = a.findViewById(android.R.id.list);
        // The adapter is checked first so rowWith only runs once the asynchronous load has set
        // one.
        waitFor("row " + reason, () -> lv.getAdapter() != null && rowWith(lv, R.id.tv_all_title, reason) >= 0);
        return a;
    }

    private static String auditLabel(QingjiaListAuditActivity a, String reason) {
        ListView lv = a.findViewById(android.R.id.list);
        return rowText(lv, rowWith(lv, R.id.tv_all_title, reason), R.id.tb_all_audit);
    }

    /** Taps the row and opens the detail screen the list starts for request 1. */
    private static QingjiaInfoActivity openRow(QingjiaListAuditActivity a, String reason) {
        ListView lv = a.findViewById(android.R.id.list);
        int row = rowWith(lv, R.id.tv_all_title, reason);
        clickRow(lv, row);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The list starts the detail screen for a result with request code 1, so the detail's
        // result returns to this list.
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(QingjiaInfoActivity.class, started.intent).setup().get();
    }

    /** Taps the button on the detail screen and hands its result back to the list, which reloads. */
    private static void decide(QingjiaListAuditActivity a, QingjiaInfoActivity info, int button, String reason,
                               final String label) throws Exception {
        // The badge counter is a static field; one decision must lower it by exactly one, for
        // example from 3 to 2.
        int badge = RygkApplication.msgcount_mj_qingjia;
        ShadowToast.reset();
        info.findViewById(button).performClick();
        waitForToast("提交成功");
        assertTrue(info.isFinishing());
        assertEquals(badge - 1, RygkApplication.msgcount_mj_qingjia);
        Intent result = shadowOf(info).getResultIntent();
        // A result extra of "0" is what the list receives after a successful decision.
        assertEquals("0", result.getStringExtra("result"));
        // Handing the detail's result back makes the list reload, and the label wait below
        // observes that reload.
        shadowOf(a).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), result);
        waitFor("label " + label, () -> label.equals(auditLabel(a, reason)));
    }

    @Test
    public void guarantorThenPoliceDecideTheLeave() throws Exception {
        String reason = "审批测试" + System.nanoTime();
        final QingjiangActivity form = request(1, 2, reason);
        waitFor("submitted", form::isFinishing);

        // The police waits for the guarantor: no buttons yet.
        QingjiaListAuditActivity police = audit(3001, 3, "刘警官", reason);
        // Before the guarantor acts, the police sees the request as unhandled, and its detail
        // screen keeps the agree button invisible.
        assertEquals("未处理", auditLabel(police, reason));
        QingjiaInfoActivity early = openRow(police, reason);
        assertEquals(View.INVISIBLE, early.findViewById(R.id.btn_agree).getVisibility());

        QingjiaListAuditActivity guarantor = audit(2001, 2, "赵保证", reason);
        QingjiaInfoActivity info = openRow(guarantor, reason);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_agree).getVisibility());
        // Only after the guarantor agrees does the label change to the guarantor-agreed state and
        // the police detail show its buttons.
        decide(guarantor, info, R.id.btn_agree, reason, "保证人同意");

        // A new audit list is built so the police reads the updated state from the backend rather
        // than the stale list from before.
        police = audit(3001, 3, "刘警官", reason);
        info = openRow(police, reason);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_deny).getVisibility());
        decide(police, info, R.id.btn_deny, reason, "拒绝");

        // Leaving the list hands the police home the signal to reload its badge.
        police.onBackPressed();
        // The back press finishes with result code 0 and a data extra of "1".
        assertEquals(0, shadowOf(police).getResultCode());
        assertEquals("1", shadowOf(police).getResultIntent().getStringExtra("data"));
    }
}
