/*
 * Drives MainActivity under Robolectric to check the permission rows. Each grant action is
 * invoked, and the intent, run-time permission request or toast it produces is read back from the
 * shadow application or activity. A second test follows capture consent from the launch prompt,
 * through CapturePermissionActivity's result, to the status text on a fresh MainActivity. A third
 * checks the accessibility service's manifest entry, the all-ready status line and the service's
 * static instance. Every test starts from AppStart.resetAppState, because the app's statics
 * outlive a single test in the sandbox.
 */
package com.dorlarel.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;

import com.dorlarel.phone.ui.CapturePermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.ui.MainButtonAction;
import support.ScreenCapture;

import start.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four permission rows, the capture consent and the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRowsTest {
    @Before
    public void resetState() {
        // Clears the once-per-process capture flag and the stored consent among other statics, so
        // an earlier test cannot suppress the launch prompt the second test expects.
        AppStart.resetAppState();
    }

    @Test
    public void grantButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents started during setup, so the next started activity read below is the one
        // this action opened.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        new MainButtonAction(activity, 6).invoke();
        Intent overlay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.dorlarel.phone", overlay.getDataString());
        // Once the overlay permission is reported as granted, the same action only toasts instead
        // of opening settings again.
        ShadowSettings.setCanDrawOverlays(true);
        new MainButtonAction(activity, 6).invoke();
        assertEquals("悬浮窗权限已授予", ShadowToast.getTextOfLatestToast());
        new MainButtonAction(activity, 7).invoke();
        // This action makes a run-time permission request instead of starting an activity, and the
        // shadow activity records that request.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Cleared again so the intent read next comes from the following action and not from an
        // earlier one.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        new MainButtonAction(activity, 8).invoke();
        assertEquals(CapturePermissionActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        new MainButtonAction(activity, 9).invoke();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void captureConsentIsKeptAndAskedOncePerProcessAtStart() {
        // Seeds ai_location_enabled in lanren_prefs before launch; with this flag on, the first
        // launch is expected to start CapturePermissionActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("lanren_prefs", 0).edit().putBoolean("ai_location_enabled", true).apply();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent asked = shadowOf(first.getApplication()).getNextStartedActivity();
        // Skips started intents that have no component, such as implicit settings actions, to
        // reach the first explicit one.
        while (asked != null && asked.getComponent() == null) {
            asked = shadowOf(first.getApplication()).getNextStartedActivity();
        }
        assertEquals(CapturePermissionActivity.class.getName(), asked.getComponent().getClassName());
        // A second MainActivity in the same process must not ask again, so no explicit intent
        // follows and the loop ends on null.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent again = shadowOf(first.getApplication()).getNextStartedActivity();
        while (again != null && again.getComponent() == null) {
            again = shadowOf(first.getApplication()).getNextStartedActivity();
        }
        assertNull(again);

        ActivityController<CapturePermissionActivity> consent = Robolectric.buildActivity(CapturePermissionActivity.class).setup();
        // CapturePermissionActivity starts its consent request for a result when created; the test
        // answers it with RESULT_OK and an arbitrary data intent.
        Intent request = shadowOf(consent.get()).getNextStartedActivityForResult().intent;
        shadowOf(consent.get()).receiveResult(request, Activity.RESULT_OK, new Intent("granted"));
        assertTrue(ScreenCapture.isGranted());
        assertTrue(consent.get().isFinishing());
        // A new MainActivity reads the kept consent when it fills its rows.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("✔ 已授权", main.get().capturePermStatus.getText().toString());
    }

    @Test
    public void accessibilityServiceIsListedUnderItsFullNameAndKeepsItsInstance() throws Exception {
        // Reads the manifest entry for AutoClickService together with its metadata, so that the
        // bind permission and the accessibility config key can be checked.
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(new ComponentName("com.dorlarel.phone", AutoClickService.class.getName()), PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", info.permission);
        assertTrue(info.metaData.containsKey("android.accessibilityservice"));
        // The enabled list holds two colon-separated entries and the app's full component name is
        // the second, so the lookup must look past the first entry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_accessibility_services",
                "other/x.Y:com.dorlarel.phone/com.dorlarel.phone.AutoClickService");
        // Grants the other rows as well, so the status line reads all ready while the overlay
        // service has not started.
        ShadowSettings.setCanDrawOverlays(true);
        ScreenCapture.setConsent(-1, new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("✔ 已授权", activity.a11yPermStatus.getText().toString());
        assertEquals("权限：✔ 全部就绪    浮窗服务：未启动", activity.statusView.getText().toString());

        // onServiceConnected publishes the static instance and onUnbind clears it again.
        AutoClickService service = Robolectric.buildService(AutoClickService.class).create().get();
        service.onServiceConnected();
        assertSame(service, AutoClickService.instance);
        service.onUnbind(new Intent());
        assertNull(AutoClickService.instance);
    }
}
