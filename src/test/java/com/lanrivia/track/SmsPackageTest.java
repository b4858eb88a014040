/*
 * Tests buying SMS packages for a person under police 3001 and checks the screens against the
 * backend's own answers, fetched with soap(). openSmsOfLisi() walks from the person list to the
 * SMS screen of person 1002 and waits until the shown count equals LoadSMSData's count. Payment
 * success depends on BillingClient's test flag; tearDown turns it off, so every test starts from
 * the unpaid outcome. The purchase tests check that the order screen hands its state back to the
 * SMS screen and that the backend count and purchase list changed, or stayed the same.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.POLICE_ID;
import static com.lanrivia.track.TestSupport.signInPoliceWithPersons;
import static com.lanrivia.track.TestSupport.soap;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.text;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.activity.RegulationActivity;
import com.lanrivia.track.activity.SMSActivity;
import com.lanrivia.track.activity.SmsBuyListActivity;
import com.lanrivia.track.activity.SmsOrderActivity;
import com.lanrivia.track.activity.UsersSmsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import billing.BillingClient;

/** SMS packages: count, package choice and agreement, unpaid and paid orders, purchase records. */
@RunWith(RobolectricTestRunner.class)
public class SmsPackageTest {

    @Before
    public void setUp() {
        signInPoliceWithPersons();
    }

    @After
    public void tearDown() {
        BillingClient.setPaidForTest(false);
    }

    private static String count(String id) throws Exception {
        // Reads the current count straight from the backend; it is the reference the screens are
        // checked against.
        return new JSONObject(soap("LoadSMSData", "id", id)).getString("count");
    }

    /** Police home → person list → SMS screen of 李四, as the user reaches it. */
    private SMSActivity openSmsOfLisi() throws Exception {
        Intent start = new Intent().putExtra("id", String.valueOf(POLICE_ID));
        UsersSmsActivity users = Robolectric.buildActivity(UsersSmsActivity.class, start).setup().get();
        ListView list = users.findViewById(android.R.id.list);
        // The police user has three persons. Clicking position 1, the second row, opens the SMS
        // screen for person 1002.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        Intent sms = shadowOf(users).getNextStartedActivity();
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("1002", sms.getStringExtra("id"));
        assertEquals("3001", sms.getStringExtra("mjid"));
        assertEquals("李四", sms.getStringExtra("name"));
        SMSActivity activity = Robolectric.buildActivity(SMSActivity.class, sms).setup().get();
        // The screen loads its count asynchronously, so the test waits until it shows the
        // backend's value.
        String expected = count("1002");
        TextView countView = activity.findViewById(R.id.tv_xyr_sms_count);
        waitFor(() -> expected.equals(countView.getText().toString()));
        return activity;
    }

    @Test
    public void countTipsLinksAndUnpaidOrderReturnsWithoutSuccess() throws Exception {
        SMSActivity activity = openSmsOfLisi();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("李四", text(activity, R.id.tv_xyr_sms_body));

        activity.findViewById(R.id.sms_buy).performClick();
        // The agreement is checked before the package choice: with neither set, only the agreement
        // toast appears.
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.sms_xieyi_select)).setChecked(true);
        activity.findViewById(R.id.sms_buy).performClick();
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sms_xieyi).performClick();
        Intent rules = shadow.getNextStartedActivity();
        assertEquals(RegulationActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("https://service.example/sms.html", rules.getStringExtra("url"));
        activity.findViewById(R.id.tv_xyr_sms_list).performClick();
        Intent records = shadow.getNextStartedActivity();
        assertEquals(SmsBuyListActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("1002", records.getStringExtra("id"));

        // Package item 3 produces an order with the amount string 200 for the signed-in police.
        activity.findViewById(R.id.sms_layout_select_item_3).performClick();
        activity.findViewById(R.id.sms_buy).performClick();
        ShadowActivity.IntentForResult order = shadow.getNextStartedActivityForResult();
        assertEquals(SmsOrderActivity.class.getName(), order.intent.getComponent().getClassName());
        assertEquals("200", order.intent.getStringExtra("amount"));
        assertEquals("3001", order.intent.getStringExtra("mjid"));

        // Captured before paying, so an unpaid order can be shown to leave the count unchanged.
        String before = count("1002");
        SmsOrderActivity pay = Robolectric.buildActivity(SmsOrderActivity.class, order.intent).setup().get();
        assertEquals("姓名：李四", text(pay, R.id.sms_order_name));
        pay.findViewById(R.id.sms_order_alipay).performClick();
        // With the paid flag off, the payment tap finishes the order screen at once, with neither
        // RESULT_OK nor a SUCCESS state.
        assertTrue(pay.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertNotEquals("SUCCESS", shadowOf(pay).getResultIntent().getStringExtra("state"));
        shadow.receiveResult(order.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(before, count("1002"));
    }

    @Test
    public void paidOrderIsRecordedAndCountReloads() throws Exception {
        SMSActivity activity = openSmsOfLisi();
        ((CheckBox) activity.findViewById(R.id.sms_xieyi_select)).setChecked(true);
        activity.findViewById(R.id.sms_layout_select_item_2).performClick();
        activity.findViewById(R.id.sms_buy).performClick();
        ShadowActivity.IntentForResult order = shadowOf(activity).getNextStartedActivityForResult();
        int before = Integer.parseInt(count("1002"));

        // Set before the order screen is built, so the wxpay tap below succeeds.
        BillingClient.setPaidForTest(true);
        SmsOrderActivity pay = Robolectric.buildActivity(SmsOrderActivity.class, order.intent).setup().get();
        pay.findViewById(R.id.sms_order_wxpay).performClick();
        // Waited for rather than asserted directly, unlike the unpaid path.
        waitFor(pay::isFinishing);
        assertEquals("SUCCESS", shadowOf(pay).getResultIntent().getStringExtra("state"));
        // The 100 package raises the count by exactly 100, for example from 50 to 150. It also
        // appears as the first entry of LoadSMSBuyList, with PayType wxpay and TradeAmount 100.
        assertEquals(String.valueOf(before + 100), count("1002"));
        JSONObject latest = new JSONArray(soap("LoadSMSBuyList", "id", "1002")).getJSONObject(0);
        assertEquals("wxpay", latest.getString("PayType"));
        assertEquals("100", latest.getString("TradeAmount"));

        // Returning the result makes the SMS screen reload its count, and the wait below sees the
        // raised value.
        shadowOf(activity).receiveResult(order.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        TextView countView = activity.findViewById(R.id.tv_xyr_sms_count);
        waitFor(() -> String.valueOf(before + 100).equals(countView.getText().toString()));
    }

    @Test
    public void buyRecordsListThePurchases() throws Exception {
        Intent intent = new Intent().putExtra("id", "1001").putExtra("name", "张三");
        SmsBuyListActivity activity = Robolectric.buildActivity(SmsBuyListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        JSONArray expected = new JSONArray(soap("LoadSMSBuyList", "id", "1001"));
        // The list must hold exactly as many rows as the backend returns for person 1001.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected.length());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(row, R.id.tv_all_title));
        assertEquals(expected.getJSONObject(0).getString("Createds"), text(row, R.id.tv_all_desc));
        // The first row shows the intent's name, the entry's Createds value and its TradeAmount
        // with a ￥ prefix.
        assertEquals("￥" + expected.getJSONObject(0).getString("TradeAmount"), text(row, R.id.tb_all_audit));
    }

    /** The backend answers an unknown user with an error object, not a list. */
    @Test
    public void personListRefusedForUnknownUserShowsDataError() throws Exception {
        // Type 3 user 9999 is unknown and no id extra is given. The backend's error object leads
        // to the data-error toast and no adapter.
        storeUser(9999, 3);
        UsersSmsActivity users = Robolectric.buildActivity(UsersSmsActivity.class).setup().get();
        waitForToast("数据异常");
        assertNull(((ListView) users.findViewById(android.R.id.list)).getAdapter());
    }
}
