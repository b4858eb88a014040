/*
 * Drives each role's home activity under Robolectric. It checks that the tiles start the expected
 * activities, that pending-leave badges and banner images load from the test backend, and that the
 * update check passes through the unknown-sources settings screen to the system installer. Each
 * test stores a user, builds the home fully with setup(), and polls with waitFor, because the
 * loads finish on other threads. The helpers waitForInstaller, collect and badgeOf clear
 * FileProvider's cache and wait for an APK intent, copy handler messages into a list, and find the
 * badge beside a view. One test serves a loopback HTTP server to show that a replaced RemoteData
 * download delivers only the newer result.
 */
package com.lanrivia.track;

import static com.lanrivia.track.HomesTestSupport.clickOpens;
import static com.lanrivia.track.HomesTestSupport.confirmDialog;
import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.startPicassoProvider;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.text;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrivia.learning.ui.activity.LearningActivity;
import com.lanrivia.track.activity.BananrenActivity;
import com.lanrivia.track.activity.BaozhengrenActivity;
import com.lanrivia.track.activity.ChouchaUserActivity;
import com.lanrivia.track.activity.DialogActivity;
import com.lanrivia.track.activity.EntityQueryActivity;
import com.lanrivia.track.activity.GetFromWXActivity;
import com.lanrivia.track.activity.LocationActivity;
import com.lanrivia.track.activity.MJActivity;
import com.lanrivia.track.activity.MinjingActivity;
import com.lanrivia.track.activity.QiandaoActivity;
import com.lanrivia.track.activity.QiandaoListActivity;
import com.lanrivia.track.activity.QingjiaListAuditActivity;
import com.lanrivia.track.activity.QingjiangActivity;
import com.lanrivia.track.activity.RegulationActivity;
import com.lanrivia.track.activity.ReportActivity;
import com.lanrivia.track.activity.SafeActivity;
import com.lanrivia.track.activity.ShequActivity;
import com.lanrivia.track.activity.SuggestionActivity;
import com.lanrivia.track.activity.TrackQueryActivity;
import com.lanrivia.track.activity.UsersIDCardActivity;
import com.lanrivia.track.activity.UsersSmsActivity;
import com.lanrivia.track.activity.WeiguiActivity;
import com.lanrivia.track.activity.XianyirenActivity;
import com.lanrivia.track.activity.YunZhiXingActivity;
import com.lanrivia.track.service.RygkService;
import com.lanrivia.track.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;
import com.youth.banner.Banner;
import com.znq.zbarcode.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import onez.api.RemoteData;
import q.rorbin.badgeview.QBadgeView;

/** The home screens, the update check, the notice and the regulations page. */
@RunWith(RobolectricTestRunner.class)
public class HomesScreensTest {

    @Test
    public void supervisedPersonHomeOpensItsScreens() throws Exception {
        // The stored name is what the header must show, and the id 1001 must come back as the
        // learning screen's "id" extra.
        storeUser(1001, 1, "张三");
        XianyirenActivity home = Robolectric.buildActivity(XianyirenActivity.class).setup().get();
        // A home has no 返回: Back sends it to the background instead of closing it.
        assertNull(home.findViewById(R.id.btn_back));

        // Only the next started service is read, so this check must run before any tile click that
        // could start another service.
        assertEquals(RygkService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("张三", text(home, R.id.person_name));
        assertEquals("1.0", text(home, R.id.slidingmenu_banbenno));
        clickOpens(home, R.id.slidingmenu_xize, RegulationActivity.class);
        clickOpens(home, R.id.layout_xyr_qd, QiandaoActivity.class);
        clickOpens(home, R.id.layout_xyr_qj, QingjiangActivity.class);
        clickOpens(home, R.id.layout_xyr_wz, LocationActivity.class);
        // clickOpens hands back the started Intent so its extras can be checked; the id arrives as
        // the String "1001", not the int it was stored as.
        Intent learning = clickOpens(home, R.id.layout_xyr_xx, LearningActivity.class);
        assertEquals("1001", learning.getStringExtra("id"));
        assertEquals("张三", learning.getStringExtra("name"));
        clickOpens(home, R.id.layout_xyr_yj, SuggestionActivity.class);
        clickOpens(home, R.id.layout_xyr_bh, SafeActivity.class);

        // onKeyDown is called directly, so only the activity's own Back handling runs; isFinishing
        // staying false shows it did not call finish().
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
    }

    @Test
    public void communityHomeOpensItsScreens() throws Exception {
        storeUser(5001, 5, "周社工");
        ShequActivity home = Robolectric.buildActivity(ShequActivity.class).setup().get();
        assertNull(home.findViewById(R.id.btn_back));

        assertEquals("周社工", text(home, R.id.sq_name));
        // The same name is shown twice: in the home's own header and in the sliding menu.
        assertEquals("周社工", text(home, R.id.person_name));
        clickOpens(home, R.id.layout_sq_wz, EntityQueryActivity.class);
        clickOpens(home, R.id.layout_sq_qd, QiandaoListActivity.class);
        clickOpens(home, R.id.layout_sq_qj, QingjiaListAuditActivity.class);
    }

    @Test
    public void policeHomeTilesBadgeAndBanner() throws Exception {
        storeUser(3001, 3, "刘警官");
        // The provider is started before the activity is built, because the banner's images are
        // requested while setup() creates it.
        startPicassoProvider();
        MinjingActivity home = Robolectric.buildActivity(MinjingActivity.class).setup().get();
        assertNull(home.findViewById(R.id.btn_back));
        assertEquals("刘警官", text(home, R.id.person_name));
        clickOpens(home, R.id.slidingmenu_yinsi, RegulationActivity.class);

        // The pending-leave badge from LoadData.
        final QBadgeView badge = badgeOf(home.findViewById(R.id.img_mj_qingjialiebiao));
        // Waiting for any non-zero number lets the badge load finish on its own thread; only then
        // is the exact count compared.
        waitFor(() -> badge.getBadgeNumber() > 0);
        // The expected count is the static RygkApplication.msgcount_mj_qingjia rather than a
        // literal.
        assertEquals(RygkApplication.msgcount_mj_qingjia, badge.getBadgeNumber());

        // The banner images of the app config are downloaded, each under its own name.
        waitFor(() -> SharedPreferencesUtils.getString("user", "imagepath3", "").split(",").length == 3);
        String[] paths = SharedPreferencesUtils.getString("user", "imagepath3", "").split(",");
        // A set of three distinct paths shows that no two images were written to the same file.
        assertEquals(3, new HashSet<>(Arrays.asList(paths)).size());
        for (String path : paths) {
            // Each saved file must have content; the path is the failure message, so a failure
            // names the empty file.
            assertTrue(path, new File(path).length() > 0);
        }

        clickOpens(home, R.id.layout_mj_cc, ChouchaUserActivity.class);
        clickOpens(home, R.id.layout_mj_wz, EntityQueryActivity.class);
        clickOpens(home, R.id.layout_mj_gj, TrackQueryActivity.class);
        clickOpens(home, R.id.layout_mj_qd, QiandaoListActivity.class);
        clickOpens(home, R.id.layout_mj_wg, WeiguiActivity.class);
        clickOpens(home, R.id.layout_mj_tz, ReportActivity.class);
        clickOpens(home, R.id.layout_mj_sfz, UsersIDCardActivity.class);
        assertEquals("3001", clickOpens(home, R.id.layout_mj_sms, UsersSmsActivity.class).getStringExtra("id"));
        clickOpens(home, R.id.layout_mj_sm, CaptureActivity.class);
        assertEquals("3001", clickOpens(home, R.id.layout_mj_yzx, YunZhiXingActivity.class).getStringExtra("id"));

        // The leave list returns: the badge is loaded again.
        home.findViewById(R.id.layout_mj_qj).performClick();
        // The leave list is started for a result, so it is taken from the for-result queue to be
        // answered below.
        ShadowActivity.IntentForResult leaves = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(QingjiaListAuditActivity.class.getName(), leaves.intent.getComponent().getClassName());
        // Zeroing the badge first makes the wait below prove a fresh load, not the count left over
        // from the first load.
        badge.setBadgeNumber(0);
        // The reply has result code 0 and a "data" extra of "1"; the badge coming back to the full
        // count shows that this result triggers a reload.
        shadowOf(home).receiveResult(leaves.intent, 0, new Intent().putExtra("data", "1"));
        waitFor(() -> badge.getBadgeNumber() == RygkApplication.msgcount_mj_qingjia);

        // The next start shows the saved images.
        Banner banner = Robolectric.buildActivity(MinjingActivity.class).setup().get().findViewById(R.id.bannerMJ);
        assertEquals(3, banner.getChildCount());
    }

    @Test
    public void guarantorHomeShowsNameListAndBadge() throws Exception {
        storeUser(2001, 2, "赵保证");
        // The name list is stored before the build and shown as is after the fixed prefix.
        SharedPreferencesUtils.putString("user", "namelist", "张三,李四");
        BaozhengrenActivity home = Robolectric.buildActivity(BaozhengrenActivity.class).setup().get();
        assertNull(home.findViewById(R.id.btn_back));

        assertEquals("赵保证", text(home, R.id.bzr_name));
        assertEquals("赵保证", text(home, R.id.person_name));
        assertEquals("保证对象：张三,李四", text(home, R.id.bzr_xyr));
        // The guarantor's badge sits beside tv_bzr_qj; only a non-zero number is required.
        waitFor(() -> badgeOf(home.findViewById(R.id.tv_bzr_qj)).getBadgeNumber() > 0);
        clickOpens(home, R.id.layout_bzr_wz, EntityQueryActivity.class);
        clickOpens(home, R.id.layout_bzr_qj, QingjiaListAuditActivity.class);
        clickOpens(home, R.id.layout_bzr_qd, QiandaoListActivity.class);
    }

    @Test
    public void officerHomeWorksWhenStarted() throws Exception {
        storeUser(3001, 3, "刘警官");
        BananrenActivity home = Robolectric.buildActivity(BananrenActivity.class).setup().get();
        assertNull(home.findViewById(R.id.btn_back));

        assertEquals("刘警官", text(home, R.id.bar_name));
        // The OCR licence is refused, and the screen shows the error.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        clickOpens(home, R.id.layout_bar_wz, EntityQueryActivity.class);
        clickOpens(home, R.id.layout_bar_gj, TrackQueryActivity.class);
        clickOpens(home, R.id.layout_bar_qj, QingjiaListAuditActivity.class);
        clickOpens(home, R.id.layout_bar_wg, WeiguiActivity.class);
        assertEquals("3001", clickOpens(home, R.id.layout_bar_sms, UsersSmsActivity.class).getStringExtra("id"));
        clickOpens(home, R.id.layout_bar_sfz, UsersIDCardActivity.class);
        clickOpens(home, R.id.layout_bar_sm, CaptureActivity.class);
    }

    /** Waits for the fetched APK to be handed to the system installer. */
    private static void waitForInstaller() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, which may still hold an earlier test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // getNextStartedActivity removes each intent it returns, so the tile and settings intents
        // started earlier are skipped until one carries the APK MIME type.
        waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }

    /** The server offers 1.1: unknown sources are allowed first, then the APK is fetched and installed. */
    @Test
    public void updateCheckLeadsToInstaller() throws Exception {
        storeUser(1001, 1, "张三");
        XianyirenActivity home = Robolectric.buildActivity(XianyirenActivity.class).setup().get();

        // The dialog appears only after the update check's reply, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        confirmDialog("安装应用需要打开未知来源权限；\n请去设置中开启权限");
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // This covers RESULT_OK with an empty Intent; the next test covers RESULT_CANCELED with a
        // null Intent.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());

        waitForInstaller();
    }

    /** Each home: the settings page returns no Intent and RESULT_CANCELED, and once allowed the install goes on. */
    @Test
    public void updateGoesOnAfterUnknownSourcesAllowedInSettings() throws Exception {
        startPicassoProvider();
        // Each row holds a home class, a user id and a user type; the police and officer homes
        // share user 3001 of type 3.
        Object[][] homes = {{XianyirenActivity.class, 1001, 1}, {BaozhengrenActivity.class, 2001, 2},
                {MinjingActivity.class, 3001, 3}, {BananrenActivity.class, 3001, 3}};
        for (Object[] home : homes) {
            storeUser((Integer) home[1], (Integer) home[2], "");
            Activity a = Robolectric.buildActivity(((Class<?>) home[0]).asSubclass(Activity.class)).setup().get();
            // isShowing is also required, because the previous loop's dialog stays the latest
            // dialog until a new one opens.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            confirmDialog("安装应用需要打开未知来源权限；\n请去设置中开启权限");
            ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
            // Allowing installs before replying with RESULT_CANCELED and no Intent shows that the
            // home decides from the permission, not from the result code.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            waitForInstaller();
            // The permission is revoked again so that the next home finds unknown sources
            // disallowed and shows its dialog.
            shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        }
    }

    @Test
    public void forcedNoticeOfTheAppConfigOpensDialogActivity() throws Exception {
        // A type 4 user on the police home; the app config's forced notice must open
        // DialogActivity as soon as the home is up.
        storeUser(4001, 4, "陈所长");
        startPicassoProvider();
        MinjingActivity home = Robolectric.buildActivity(MinjingActivity.class).setup().get();
        Intent notice = waitForStarted(DialogActivity.class);
        assertEquals("通知", notice.getStringExtra("title"));
        assertEquals("请按时签到，外出须请假。", notice.getStringExtra("content"));

        // Confirming answers RESULT_OK, which starts OnezAPI: its update check finds 1.1 and opens the installer.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, notice).setup().get();
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        // The dialog's result code and Intent are passed to the home by hand, because the two
        // activities were built separately.
        shadowOf(home).receiveResult(notice, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        waitForInstaller();
    }

    /** A new load() stops the download in progress, whose partial bytes then reach no handler. */
    @Test
    public void replacedDownloadDeliversNoPartialBytes() throws Exception {
        // The latch holds the /big handler after its first half, so the first download stays stuck
        // mid-body until the test releases it.
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 takes a free loopback port, and a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/big", x -> {
            // 4096 bytes are announced but only 2048 are sent before the wait, so the client sees
            // progress without reaching the end.
            x.sendResponseHeaders(200, 4096);
            x.getResponseBody().write(new byte[2048]);
            x.getResponseBody().flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            x.getResponseBody().write(new byte[2048]);
            x.close();
        });
        server.createContext("/small", x -> {
            x.sendResponseHeaders(200, 3);
            x.getResponseBody().write("abc".getBytes());
            x.close();
        });
        // A cached pool keeps the blocked /big exchange from stalling /small; the default executor
        // handles exchanges on the single thread made by start().
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        List<Message> first = new ArrayList<>(), second = new ArrayList<>();
        RemoteData remote = new RemoteData();
        remote.load(base + "/big", collect(first));
        // A first message for the first handler means the big download has started reading.
        waitFor(() -> !first.isEmpty());
        remote.load(base + "/small", collect(second));
        // Messages with what 2 carry the downloaded bytes under "data"; messages with what 1
        // report progress with a "total".
        waitFor(() -> second.stream().anyMatch(m -> m.what == 2));
        // Releasing the latch lets the first exchange send its last 2048 bytes.
        rest.countDown();
        // The replaced download reads on, reports its progress to the current handler, and stops.
        waitFor(() -> second.stream().anyMatch(m -> m.what == 1 && m.getData().getInt("total") == 4096));
        // The sleep and then idle() give any late result from the first download time to be posted
        // and run on the main looper before results are counted.
        Thread.sleep(300);
        TestSupport.idle();
        server.stop(0);

        List<Message> results = second.stream().filter(m -> m.what == 2).collect(Collectors.toList());
        // Exactly one result, "abc" from /small; a result delivered from the replaced 4096-byte
        // download would make two.
        assertEquals(1, results.size());
        assertEquals("abc", new String(results.get(0).getData().getByteArray("data")));
    }

    private static Handler collect(List<Message> into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                into.add(Message.obtain(msg));
            }
        };
    }

    @Test
    public void regulationPageLoadsGivenUrlOrDefault() {
        // An explicit "url" extra is loaded unchanged.
        RegulationActivity page = Robolectric.buildActivity(RegulationActivity.class,
                new Intent(app(), RegulationActivity.class).putExtra("url", "https://app.example/security.html")).setup().get();
        assertEquals("https://app.example/security.html",
                shadowOf((WebView) page.findViewById(R.id.webview_regulation)).getLastLoadedUrl());

        // With no extra, the default regulation page and its title are used.
        RegulationActivity rules = Robolectric.buildActivity(RegulationActivity.class).setup().get();
        assertEquals("https://app.example/regulation.html",
                shadowOf((WebView) rules.findViewById(R.id.webview_regulation)).getLastLoadedUrl());
        assertEquals("管理细则", text(rules, R.id.tv_title));
    }

    @Test
    public void leftoverScreensOpenWithTheirLayouts() {
        MJActivity mj = Robolectric.buildActivity(MJActivity.class).setup().get();
        // A positive height shows that the layout gave layout_top a fixed size; MATCH_PARENT and
        // WRAP_CONTENT are the negative values -1 and -2.
        assertTrue(mj.findViewById(R.id.layout_top).getLayoutParams().height > 0);
        GetFromWXActivity wx = Robolectric.buildActivity(GetFromWXActivity.class).setup().get();
        // A child under the content frame shows that the activity set its layout.
        assertTrue(((ViewGroup) wx.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    private static QBadgeView badgeOf(View target) {
        // The badge is expected as a sibling in the target's parent; the first QBadgeView found is
        // returned, so two badged views sharing a parent would yield the same badge.
        ViewGroup container = (ViewGroup) target.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof QBadgeView) {
                return (QBadgeView) container.getChildAt(i);
            }
        }
        // Throwing instead of returning null makes a missing badge fail at lookup, not later
        // inside a wait.
        throw new IllegalStateException("no badge");
    }
}
