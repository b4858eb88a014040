/*
 * Walks one path through the wanted-person screens with the seed officer signed in.
 * YunZhiXingActivity loads its list in the background, and its first row opens
 * ZhiXingInfoActivity, whose header name and photo arrive later. The photo opens a viewer dialog,
 * and the submit button opens ZhiXingXianSuoActivity. Each screen is built by hand from the intent
 * the previous one started, because Robolectric records started activities rather than launching
 * them. The clue form is submitted empty first, then with text, and must close only after the
 * second submit.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.POLICE_ID;
import static com.lanrivia.track.TestSupport.signInPoliceWithPersons;
import static com.lanrivia.track.TestSupport.text;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.activity.YunZhiXingActivity;
import com.lanrivia.track.activity.ZhiXingInfoActivity;
import com.lanrivia.track.activity.ZhiXingXianSuoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wanted persons: list → detail (name from the server in bar_xm, photo) → viewer → clue. */
@RunWith(RobolectricTestRunner.class)
public class WantedPersonTest {

    @Test
    public void listDetailPhotoViewerAndClue() throws Exception {
        signInPoliceWithPersons();
        // The list screen takes the officer id as a string extra, not as an int.
        Intent start = new Intent().putExtra("id", String.valueOf(POLICE_ID));
        YunZhiXingActivity list = Robolectric.buildActivity(YunZhiXingActivity.class, start).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        // Waits until the adapter exists and holds exactly 2 rows, the count the backend gives for
        // this officer; the null check keeps the condition from throwing.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("孙某", text(row, R.id.tvNameValue));
        assertEquals("5000", text(row, R.id.tvAmountValue));

        // A null view, with 0 as both position and id, means the click listener must work from the
        // position alone.
        rows.performItemClick(null, 0, 0);
        // Robolectric only records this start; the detail screen is built from the intent below.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ZhiXingInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("zxid"));
        assertEquals("男", detail.getStringExtra("xb"));
        // The header first shows the list's name; the server's name then replaces it in bar_xm.
        detail.putExtra("xm", "孙");
        // The screen is built after the xm overwrite, so a header reading 孙某 can only have come
        // from the server.
        ZhiXingInfoActivity info = Robolectric.buildActivity(ZhiXingInfoActivity.class, detail).setup().get();
        TextView barXm = info.findViewById(R.id.bar_xm);
        ImageView photo = info.findViewById(R.id.ciAvatar);
        // Polls until both hold at once: the header shows the server's name, and the avatar holds
        // a BitmapDrawable with a decoded bitmap.
        waitFor(() -> "姓名：孙某".equals(barXm.getText().toString()) && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);

        photo.performClick();
        // getLatestDialog sees any Dialog, so the viewer need not be an alert.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.dismiss();

        info.findViewById(R.id.btn_submit).performClick();
        Intent clue = shadowOf(info).getNextStartedActivity();
        assertEquals(ZhiXingXianSuoActivity.class.getName(), clue.getComponent().getClassName());
        ZhiXingXianSuoActivity form = Robolectric.buildActivity(ZhiXingXianSuoActivity.class, clue).setup().get();
        // The first submit is empty: the form must refuse it and stay open.
        form.findViewById(R.id.xiansuo_submit).performClick();
        waitForToast("请输入线索内容");
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.xiansuo_text)).setText("昨天在东城区见过此人");
        form.findViewById(R.id.xiansuo_submit).performClick();
        // The test waits for the screen to finish and only then reads the toast, so the success
        // toast must already be shown by the time the screen closes.
        waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
