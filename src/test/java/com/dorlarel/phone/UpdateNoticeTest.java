/*
 * Tests the update check, the APK download and the notice against a local NoteServer that serves
 * files from a temporary folder; the app finds the server through the lanren.note.server system
 * property. Each test writes the note files, drives MainActivity or its button actions, then runs
 * posted work so that network threads finish and their results reach dialogs, toasts or views.
 * Assertions read dialog titles and texts, toasts, views and started intents.
 */
package com.dorlarel.phone;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import app.nav.LinkContainer;
import app.ui.MainButtonAction;
import start.AppStart;
import stubs.NoteServer;

import static start.AppStart.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up update check, the manual check, the APK download and the notice, on the note stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {
    private Path notes;
    private NoteServer server;

    @Before
    public void startServer() throws Exception {
        AppStart.resetAppState();
        notes = Files.createTempDirectory("notes");
        server = new NoteServer(notes);
        // Set before any activity is built, so the app's note requests go to this server.
        System.setProperty("lanren.note.server", server.address());
    }

    @After
    public void stopServer() {
        server.close();
        // Cleared so that later tests do not keep the address of a closed server.
        System.clearProperty("lanren.note.server");
    }

    private void version(String latest, String download) throws Exception {
        // Writes a fixed first line, then the latest version, then the download address; an empty
        // address means none is configured.
        Files.writeString(notes.resolve("VERSION_NOTE_ID.txt"), "懒人妈宝\n" + latest + "\n" + download + "\n");
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        AppStart.collectTexts(view, out);
        return out.toString();
    }

    @Test
    public void startUpCheckShowsANewerVersionThenRunsTheFollowUpOnce() throws Exception {
        version("2.0", "");
        Files.writeString(notes.resolve("NOTICE_NOTE_ID.txt"), "修复了若干问题");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1600 ms of looper time lets delayed start-up work run, and the polling loop then lets
        // the fetch threads post their results.
        AppStart.runPostedWork(activity, 1600);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
        String body = texts(dialog.getWindow().getDecorView());
        // The body joins the current version 1.0, the latest 2.0 and the notice text, while the
        // main message still shows the checking text.
        assertTrue(body, body.contains("当前版本：1.0\n最新版本：2.0\n修复了若干问题"));
        assertEquals("正在检查更新…", activity.dialogMessageView.getText().toString());
        // Dismissing with the negative button lets the follow-up run, moving the message to the
        // login prompt.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.runPostedWork(activity, 0);
        assertEquals("请输入卡密登录", activity.dialogMessageView.getText().toString());
    }

    @Test
    public void manualCheckToastsTheResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No version note exists yet, so the fetch fails and a failure toast replaces the checking
        // toast.
        new MainButtonAction(activity, 2).invoke();
        assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
        AppStart.runPostedWork(activity, 0);
        assertEquals("检查更新失败，请检查网络或云笔记地址", ShadowToast.getTextOfLatestToast());
        // The note now names 1.0, which the app reports as its own version, so the toast says it
        // is up to date.
        version("1.0", "");
        new MainButtonAction(activity, 2).invoke();
        AppStart.runPostedWork(activity, 0);
        assertEquals("已是最新版本：1.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // 300,000 bytes is shown as 0.3 MB in the progress text.
        byte[] apk = new byte[300_000];
        apk[0] = 'P';
        Files.write(notes.resolve("new.apk"), apk);
        // The download address points back at the same server.
        version("2.0", server.address() + "/files/new.apk");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Allowing installs from this app lets the download go ahead, instead of opening the
        // unknown-sources settings.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        new MainButtonAction(activity, 2).invoke();
        AppStart.runPostedWork(activity, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which opens the download dialog.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("正在下载更新", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        AppStart.runPostedWork(activity, 0);
        assertEquals("100%    0.3 MB / 0.3 MB", activity.hintView.getText().toString());
        // When the download is done, an install intent is started with the APK MIME type and a
        // FileProvider URI for update.apk, and reading that URI back must yield exactly the served
        // bytes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dorlarel.phone.fileprovider/files/update.apk", install.getDataString());
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void updateWithoutAddressOrPermissionSaysSo() throws Exception {
        version("2.0", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainButtonAction(activity, 2).invoke();
        AppStart.runPostedWork(activity, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // With an empty download address, the positive button only toasts.
        assertEquals("云端未配置下载地址", ShadowToast.getTextOfLatestToast());
        version("2.0", "http://127.0.0.1:1/new.apk");
        // With an address set but installs not allowed, the app is expected to open the
        // unknown-sources settings for its own package.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // Cleared so that the intent read below is the settings one.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        new MainButtonAction(activity, 2).invoke();
        AppStart.runPostedWork(activity, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.dorlarel.phone", settings.getDataString());
    }

    @Test
    public void noticeShowsLinksAsChipsThatOpenThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainButtonAction(activity, 3).invoke();
        AppStart.runPostedWork(activity, 0);
        // With no notice file, the fetch fails and a failure toast is shown.
        assertEquals("获取公告失败，请检查网络或云笔记地址", ShadowToast.getTextOfLatestToast());
        Files.writeString(notes.resolve("NOTICE_NOTE_ID.txt"), "今日公告\n教程：example.com/guide\n");
        new MainButtonAction(activity, 3).invoke();
        AppStart.runPostedWork(activity, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新公告", shadowOf(dialog).getTitle().toString());
        LinkContainer chips = find(dialog.getWindow().getDecorView(), LinkContainer.class, null);
        assertNotNull(chips);
        TextView chip = (TextView) chips.getChildAt(0);
        assertEquals("教程", chip.getText().toString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("今日公告"));
        chip.performClick();
        assertEquals("https://example.com/guide", shadowOf(activity).getNextStartedActivity().getDataString());
    }

}
