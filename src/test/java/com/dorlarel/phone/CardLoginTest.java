/*
 * Runs the main screen and the overlay service against a local licence stub whose address is
 * passed through a system property. It checks the login layer, start and stop, auto-login, unbind,
 * the user card, the heartbeat and the purchase links. Each answer the stub gives in these tests
 * is a refusal with status 1001, so the tests follow refusal paths and count the requests it
 * receives. Sessions are seeded straight into the auth preferences before a screen or service is
 * built, and posted work is run by hand so network results reach the views.
 */
package com.dorlarel.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ui.MainButtonAction;
import start.AppStart;
import stubs.LicenceServer;

import static start.AppStart.find;
import static start.AppStart.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login layer, free entry, start/stop, auto-login, unbind, the user card, the heartbeat, purchase. */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LicenceServer server;

    @Before
    public void startServer() throws Exception {
        // The server address is set before any screen or service is built.
        AppStart.resetAppState();
        server = new LicenceServer();
        System.setProperty("lanren.card.server", server.address());
    }

    @After
    public void stopServer() {
        server.close();
        // Clears the address, including the closed-port one the network test sets.
        System.clearProperty("lanren.card.server");
    }

    /**
     * Writes a stored session with the card, the auto-login flag and whether the last login was
     * accepted. It also stores the display fields as a JSON array and the current time as the
     * login time.
     */
    private void storeSession(String card, boolean autoLogin, boolean ok, String... fields) {
        context.getSharedPreferences("lanren_auth", 0).edit().putString("card", card).putBoolean("auto_login", autoLogin)
                .putBoolean("ok", ok).putString("fields", new JSONArray(java.util.Arrays.asList(fields)).toString())
                .putLong("login_at", System.currentTimeMillis()).apply();
    }

    @Test
    public void loginLayerIsPrefilledAndRefusedEntryStaysWithTheMessage() throws Exception {
        storeSession("ABCD1234", false, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainButtonAction(activity, 0).invoke();
        assertEquals("ABCD1234", find(activity.dialogLayout, EditText.class, null).getText().toString());
        assertFalse(find(activity.dialogLayout, CheckBox.class, null).isChecked());
        // Even with the field cleared, entering sends exactly one request. The refusal stays on
        // the layer and the stored acceptance remains false.
        find(activity.dialogLayout, EditText.class, null).setText("");
        findText(activity.dialogLayout, "进入").performClick();
        AppStart.runPostedWork(activity, 0);
        assertEquals(1, server.requests);
        assertNotNull(activity.dialogLayout);
        assertEquals("登录失败：服务器拒绝（状态码 1001）", activity.dialogMessageView.getText().toString());
        assertFalse(context.getSharedPreferences("lanren_auth", 0).getBoolean("ok", false));
    }

    @Test
    public void startNeedsAFreshAcceptedLoginAndStopStopsTheService() throws Exception {
        storeSession("ABCD1234", true, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored accepted session is not enough: starting asks the server again, and on refusal
        // no service is started.
        activity.startButton.performClick();
        AppStart.runPostedWork(activity, 0);
        assertEquals("验证未通过：服务器拒绝（状态码 1001）", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Action 5 stops the overlay service.
        new MainButtonAction(activity, 5).invoke();
        assertEquals(OverlayService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void autoLoginAfterTheCheckShowsTheFormWithTheRefusal() throws Exception {
        storeSession("ABCD1234", true, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With auto-login on and no accepted session, action 10 runs the check and then shows the
        // form with the refusal and an unbind button.
        new MainButtonAction(activity, 10).invoke();
        AppStart.runPostedWork(activity, 0);
        assertEquals("自动登录失败：服务器拒绝（状态码 1001）", activity.dialogMessageView.getText().toString());
        assertNotNull(findText(activity.dialogLayout, "解绑"));
    }

    @Test
    public void unbindRefusesABlankCardAndShowsTheServersAnswer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainButtonAction(activity, 0).invoke();
        // A blank card is refused locally with a toast and no request. With a card, the confirm
        // dialog must be accepted before the request goes out.
        findText(activity.dialogLayout, "解绑").performClick();
        assertEquals("请先输入要解绑的卡密", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests);
        find(activity.dialogLayout, EditText.class, null).setText("ABCD1234");
        findText(activity.dialogLayout, "解绑").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.runPostedWork(activity, 0);
        assertEquals("解绑失败：解绑失败（状态码 1001）", activity.dialogMessageView.getText().toString());
    }

    @Test
    public void userCardShowsTheSessionAndAnExpiredCardStopsTheService() {
        storeSession("ABCDEFGH", true, true, "类型：周卡", "到期：2000-01-01 00:00:00", "绑机数：1");
        Robolectric.buildService(OverlayService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card shows its first four characters and six asterisks, so ABCDEFGH becomes
        // ABCD******. A past expiry shows as expired, relabels the start button and stops the
        // running service.
        assertEquals("类型：周卡    到期：2000-01-01 00:00:00\n剩余：已过期    绑机数：1\n卡号：ABCD******", activity.userInfoView.getText().toString());
        assertEquals("卡密已到期", activity.startButton.getText().toString());
        assertTrue(activity.statusView.getText().toString().endsWith("浮窗服务：已到期"));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void heartbeatRefusedThreeTimesStopsTheServiceAndLogsOut() throws Exception {
        storeSession("ABCD1234", true, true);
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        // Each pass waits for one more heartbeat tick. After the third refusal the service stops
        // itself and the session is marked not accepted.
        for (int i = 0; i < 3; i++) {
            waitForHeartbeat(controller.get(), i + 1);
        }
        assertEquals(3, server.requests);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(context.getSharedPreferences("lanren_auth", 0).getBoolean("ok", true));
    }

    @Test
    public void heartbeatOfAServiceStartedWithoutTheMainScreenSendsTheVersion() throws Exception {
        storeSession("ABCD1234", true, true);
        // With an empty version name, as for a service started without the main screen, the
        // heartbeat query still ends with the version parameter 1.0.
        util.DisplayUtils.versionName = "";
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        waitForHeartbeat(controller.get(), 1);
        assertTrue(server.lastQuery, server.lastQuery.endsWith("&var=1.0"));
        controller.destroy();
    }

    @Test
    public void heartbeatNetworkMissesWarnAtSixAndStopAtTwelve() throws Exception {
        storeSession("ABCD1234", true, true);
        // Pointing at port 1 on the loopback address makes each heartbeat a network miss. The
        // sixth miss shows a retry toast and the twelfth stops the service, while the session
        // stays accepted, unlike after refusals.
        System.setProperty("lanren.card.server", "http://127.0.0.1:1");
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        for (int i = 1; i <= 12; i++) {
            waitForMiss(controller.get(), i);
            if (i == 6) {
                assertEquals("网络异常，卡密心跳正在重试…", ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(context.getSharedPreferences("lanren_auth", 0).getBoolean("ok", false));
    }

    /**
     * Polls up to 200 times, sleeping 20 ms so work off the main thread can finish, and runs due
     * main-looper tasks on each pass. On every fiftieth pass the looper clock jumps 10 s to bring
     * the next heartbeat due. It returns once the tick count reaches the target or the service has
     * stopped itself, so at most about 4 s of real time and 40 s of looper time pass.
     */
    private void waitForHeartbeat(OverlayService service, int ticks) throws InterruptedException {
        for (int i = 0; i < 200 && service.watchdogTicks < ticks && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(service.getMainLooper()).idleFor(Duration.ofSeconds(i % 50 == 49 ? 10 : 0));
        }
    }

    /**
     * Same polling as above, counting network misses instead of ticks.
     */
    private void waitForMiss(OverlayService service, int misses) throws InterruptedException {
        for (int i = 0; i < 200 && service.watchdogMisses < misses && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(service.getMainLooper()).idleFor(Duration.ofSeconds(i % 50 == 49 ? 10 : 0));
        }
    }

    @Test
    public void purchaseAndActivityLinksOpenTheGivenAddresses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Action 1 opens the purchase address as a view intent. The link in the login layer is
        // shown without a scheme and is opened with https added.
        new MainButtonAction(activity, 1).invoke();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://shop.example/s/buy-card", buy.getDataString());
        new MainButtonAction(activity, 0).invoke();
        findText(activity.dialogLayout, "活动详情：docs.example/doc/activity-details").performClick();
        assertEquals("https://docs.example/doc/activity-details", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
