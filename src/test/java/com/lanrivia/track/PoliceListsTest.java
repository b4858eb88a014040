/*
 * Robolectric tests of the police user's report table, spot-check push and violations list, each
 * built directly as an activity after signInPolice. The lists fill after asynchronous loads, so
 * the tests wait for an adapter before reading rows. Server state is read with soap calls.
 * chouChaOf finds a person's ChouCha count in the LoadReportData answer, so the spot-check test
 * can compare it before and after a push. The last test stores an unknown user so that the list
 * request gets an error answer instead of rows.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.message;
import static com.lanrivia.track.TestSupport.signInPolice;
import static com.lanrivia.track.TestSupport.soap;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.text;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.activity.ChouchaUserActivity;
import com.lanrivia.track.activity.PushChouchaActivity;
import com.lanrivia.track.activity.ReportActivity;
import com.lanrivia.track.activity.WeiguiActivity;
import com.lanrivia.track.adapter.WeiguiAdapter;
import com.lanrivia.track.model.QiandaoInfo;
import com.lanrivia.track.model.ReportDataMinJing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Report table, spot-check push and violations list of the police home, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoliceListsTest {

    @Before
    public void setUp() {
        // Every test runs as the police user, whose department and persons the lists load.
        signInPolice();
    }

    @Test
    public void reportShowsRowsInBothColumnsAndDepartment() throws Exception {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ListView left = activity.findViewById(R.id.left_container_listview);
        ListView right = activity.findViewById(R.id.right_container_listview);
        // The right column's adapter is set once the report loads, and the left column is read
        // after that.
        waitFor(() -> right.getAdapter() != null);

        assertEquals("东城派出所", text(activity, R.id.btv_department_name));
        assertEquals(3, left.getAdapter().getCount());
        assertEquals(3, right.getAdapter().getCount());
        // The left column holds plain names and the right column holds ReportDataMinJing rows, and
        // their names line up row by row.
        assertEquals("张三", left.getAdapter().getItem(0));
        assertEquals("张三", ((ReportDataMinJing) right.getAdapter().getItem(0)).getName());
        // The rows are 40dp high, and the left column is tall enough for every name.
        assertTrue(left.getLayoutParams().height >= 3 * 40 * activity.getResources().getDisplayMetrics().density);

        // Clicking the second right-hand row shows a toast with the text checked below.
        right.performItemClick(null, 1, 1);
        assertEquals("李四1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spotCheckPicksPersonAndBackendStoresPush() throws Exception {
        // Read before the push so the stored count can be checked for an increase of exactly one.
        int before = chouChaOf("1001");
        ChouchaUserActivity users = Robolectric.buildActivity(ChouchaUserActivity.class).setup().get();
        ListView list = users.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 starts PushChouchaActivity with the person's id under imei and the name under
        // name.
        list.performItemClick(null, 0, 0);

        Intent push = shadowOf(users).getNextStartedActivity();
        assertEquals(PushChouchaActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("1001", push.getStringExtra("imei"));
        assertEquals("张三", push.getStringExtra("name"));

        PushChouchaActivity activity = Robolectric.buildActivity(PushChouchaActivity.class, push).setup().get();
        // The push screen fills the serial field with a five-character value on start.
        assertEquals(5, ((TextView) activity.findViewById(R.id.et_push_qiandao_sn)).getText().length());
        activity.findViewById(R.id.btn_qiandao_push).performClick();
        // The screen finishes once the push call returns, so waiting for it to finish means the
        // server has the push.
        waitFor(activity::isFinishing);
        assertEquals(before + 1, chouChaOf("1001"));
    }

    @Test
    public void violationsListRowsAndRowButtonShowsRecord() throws Exception {
        WeiguiActivity activity = Robolectric.buildActivity(WeiguiActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        // getView with a null convertView inflates a fresh row, which is enough to read its texts
        // without a layout pass.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(row, R.id.tv_item_wg_name));
        assertEquals("2026-12-10 21:15", text(row, R.id.tv_item_wg_time));

        // The row's button shows a dialog with the record, and its message must contain the three
        // values checked below.
        row.findViewById(R.id.tb_all_audit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = message(dialog);
        assertTrue(message, message.contains("越界") && message.contains("口头警告") && message.contains("保证人保证"));
    }

    @Test
    public void violationsAdapterBuiltWithoutListenerShowsRows() {
        // Built with the two-argument constructor, which sets no listener, and the row must still
        // render its name.
        QiandaoInfo info = new QiandaoInfo(0, 1, "张三", "2026-12-10 21:15");
        ListView list = new ListView(app());
        WeiguiAdapter adapter = new WeiguiAdapter(Collections.singletonList(info), app());
        assertEquals("张三", text(adapter.getView(0, null, list), R.id.tv_item_wg_name));
    }

    private static int chouChaOf(String personId) throws Exception {
        // The report for user 3001 with type 3 carries its rows as a JSON string under data, so
        // that string is parsed a second time.
        JSONObject report = new JSONObject(soap("LoadReportData", "id", "3001", "type", "3"));
        JSONArray rows = new JSONArray(report.getString("data"));
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("ID").equals(personId)) {
                return rows.getJSONObject(i).getInt("ChouCha");
            }
        }
        // A person who is missing fails the test instead of yielding a count.
        throw new AssertionError("no row " + personId);
    }

    /** The backend answers an unknown user with an error object, not a list. */
    @Test
    public void spotCheckListRefusedForUnknownUserShowsDataError() throws Exception {
        // storeUser makes 9999 the signed-in id, which the server answers with an error object.
        storeUser(9999, 3);
        ChouchaUserActivity users = Robolectric.buildActivity(ChouchaUserActivity.class).setup().get();
        waitForToast("数据异常");
        // After the error toast no adapter has been set.
        assertNull(((ListView) users.findViewById(android.R.id.list)).getAdapter());
    }
}
