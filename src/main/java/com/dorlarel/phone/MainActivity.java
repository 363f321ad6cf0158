/*
 * Builds the whole main screen in code, with no layout resources: a title, a two-column grid of
 * permission rows with status labels, a service status line, start and stop buttons, an
 * immersive-mode toggle, a user-info card and a row of navigation buttons. onCreate puts this tree
 * inside the `shell` FrameLayout. showDialog stacks a full-screen notice or login layer on top of
 * it, and removeDialog takes that layer away. onResume refreshes permission and service state and
 * posts statusUpdater on mainHandler; onPause removes it again. refreshPermissionStatus ends by
 * calling refreshUserInfo, which reads the stored session and masks the card number. Each click is
 * handed to a small action object (MainButtonAction, CardActionTask, FreeEntryAction) wrapped in a
 * ClickDispatcher.
 */
package com.dorlarel.phone;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

import util.DisplayUtils;
import kotlin.collections.EmptyIterator;
import kotlin.collections.SlidingWindowKt;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.UiRefreshTask;

import app.ui.CardActionTask;
import app.ui.ClickDispatcher;
import app.ui.FoundUrl;
import app.ui.FreeEntryAction;
import app.ui.MainButtonAction;
import app.ui.NoticeLoader;
import app.ui.TextViewBinder;
import app.ui.UpdateInfoLoader;

import android.app.Activity;
import android.app.AlertDialog;


import clicks.ButtonClickListener;

import com.dorlarel.phone.ui.CapturePermissionActivity;


import app.core.CardLoginClient;
import app.core.ParsedInfo;
import app.core.PresetStore;
import app.core.SessionInfo;

import kotlin.jvm.functions.Function0;

import app.refs.AppHelper;


import listeners.AutoImmersiveListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import overlay.OverlayState;

import kotlin.Result;


import kotlin.jvm.internal.Intrinsics;

import app.nav.LinkContainer;
import support.ScreenCapture;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MainActivity extends Activity {
    /**
     * Matches either an http/https URL or a bare domain followed by a slash and a path, such as
     * "example.com/page". Both branches stop at whitespace, backticks, square and angle brackets,
     * quotes, and the full-width comma and full stop. A bare domain with no path matches neither
     * branch.
     */
    public static final Regex URL_PATTERN = new Regex("https?://[^\\s`\\[\\]<>\"'，。]+|(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}/[^\\s`\\[\\]<>\"'，。]+");
    /**
     * Static and volatile, so the flag outlives activity recreation within one process. onCreate
     * therefore launches the capture-permission screen at most once per process.
     */
    public static volatile boolean capturePermissionRequested;
    public AlertDialog dialog;
    /**
     * Bound to the main looper, so statusUpdater always runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean notificationRequested;
    public boolean overlayRequested;
    public ProgressBar progressBar;
    public FrameLayout shell;
    public TextView startButton;
    public TextView statusView;
    /**
     * Set by checkUpdate before the background loader starts. While it is true, further
     * checkUpdate calls skip the check and only run their callback.
     */
    public boolean updateInProgress;
    public TextView userInfoView;
    /**
     * The overlay currently stacked on shell, or null. showDialog replaces it and removeDialog
     * clears it.
     */
    public FrameLayout dialogLayout;
    public TextView hintView;
    /**
     * The message view inside the current overlay, kept so its text can be changed after
     * showDialog returns. It is null after removeDialog.
     */
    public TextView dialogMessageView;
    /**
     * Read by refreshPermissionStatus with no null check, so all four must be set before onResume
     * runs. None is assigned directly in this class; in onCreate each permission row's status view
     * is handed to a TextViewBinder, indices 0 to 3, in this same order.
     */
    public TextView overlayPermStatus;
    public TextView notifyPermStatus;
    public TextView capturePermStatus;
    public TextView a11yPermStatus;
    /**
     * Posted on mainHandler in onResume and removed in onPause, so it only runs while the activity
     * is in the foreground.
     */
    public final UiRefreshTask statusUpdater = new UiRefreshTask(10, this);

    /**
     * Opens the fixed purchase page through an ACTION_VIEW intent. Any failure, such as no app
     * being able to handle the intent, is caught and shown as a toast instead of crashing.
     */
    public static final void openPurchasePage(MainActivity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/s/buy-card"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable e) {
            DisplayUtils.showToast(activity, "无法打开购卡页面");
        }
    }

    /**
     * Divides by 1024 twice; for example, 1572864 bytes gives 1.5 and the result "1.5 MB". The
     * copyOf call only rebuilds the one-element varargs array. String.format uses the default
     * locale, so the decimal separator may be a comma.
     */
    public static String formatMegabytes(long bytes) {
        return String.format("%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(bytes / 1024.0 / 1024.0)}, 1));
    }

    /**
     * Appends one styled line to the given container. f is the text size, i the color and f2 the
     * top padding in dp. It is static and uses the activity only as the Context.
     */
    public static final void addInfoLine(LinearLayout linearLayout, MainActivity activity, String str, float f, int i, float f2) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextSize(f);
        textView.setTextColor(i);
        textView.setLineSpacing(DisplayUtils.dp(activity, 3.0f), 1.0f);
        textView.setPadding(0, DisplayUtils.dp(activity, f2), 0, 0);
        linearLayout.addView(textView);
    }

    /**
     * Shows a check or a cross label, with a matching color, for a granted or missing permission.
     */
    public static void setAuthStatus(TextView textView, boolean z) {
        textView.setText(z ? "✔ 已授权" : "✘ 未授权");
        textView.setTextColor(z ? -11870592 : -34182);
    }

    /**
     * Rebuilds the user card text from the stored session. It returns at once while userInfoView
     * is still null, which is the case before onCreate has built it.
     */
    public final void refreshUserInfo() {
        String str;
        if (this.userInfoView == null) {
            return;
        }
        SessionInfo sessionInfo = AppHelper.loadAuthState(this);
        TextView textView = this.userInfoView;
        if (sessionInfo.ok) {
            ParsedInfo parsedInfo = CardLoginClient.parseLoginInfo(sessionInfo.fields);
            // A blank expiry becomes "-", as do the remaining time and device count when they
            // cannot be worked out.
            String str2 = CardLoginClient.parseLoginInfo(sessionInfo.fields).expire;
            if (StringsKt.isBlank(str2)) {
                str2 = "-";
            }
            String str3 = "-";
            if (sessionInfo.ok) {
                String expireText = CardLoginClient.parseLoginInfo(sessionInfo.fields).expire;
                Date expireDate;
                // Prefers a parseable expiry date: remaining seconds = (expiry − now) / 1000.
                // Without one, it uses durationSeconds minus the seconds since login; for example,
                // a duration of 7200 with login 1800 s ago passes 5400. The value can go negative
                // after expiry and is passed on unchanged.
                if (!StringsKt.isBlank(expireText) && (expireDate = AppHelper.parseDateTime(expireText)) != null) {
                    str3 = AppHelper.formatRemainingTime((int) ((expireDate.getTime() - System.currentTimeMillis()) / 1000));
                } else if (sessionInfo.remainSecAtLogin > 0) {
                    str3 = AppHelper.formatRemainingTime(sessionInfo.remainSecAtLogin - ((int) ((System.currentTimeMillis() - sessionInfo.loginAt) / 1000)));
                }
            }
            String str4 = parsedInfo.bindCount;
            if (StringsKt.isBlank(str4)) {
                str4 = "-";
            }
            String cardNo = sessionInfo.card;
            String scannedValue = StringsKt.trim(cardNo).toString();
            // Show only the first 4 characters of the card, mask the rest with at least 6 stars
            String maskedCard;
            // An empty card shows the free-entry label. Longer than four characters keeps the
            // first four plus max(6, length − 4) stars: "ABCDEFGH" becomes "ABCD******", and a
            // 16-character card gets 12 stars. Cards of one to four characters are shown unmasked.
            if (scannedValue.length() == 0) {
                maskedCard = "(免费进入)";
            } else if (scannedValue.length() > 4) {
                char[] stars = new char[Math.max(6, scannedValue.length() - 4)];
                Arrays.fill(stars, '*');
                maskedCard = Intrinsics.stringPlus(scannedValue.substring(0, 4), new String(stars));
            } else {
                maskedCard = scannedValue;
            }
            // Three lines: type and expiry, remaining time and bound-device count, then the masked
            // card.
            str = "类型：" + parsedInfo.cardType + "    到期：" + str2 + "\n剩余：" + str3 + "    绑机数：" + str4 + "\n卡号：" + maskedCard;
        } else {
            str = "未登录（请回到登录页验证卡密；卡密留空可直接免费进入）";
        }
        textView.setText(str);
    }

    /**
     * Removes the overlay from shell if there is one. An exception from removeView is wrapped by
     * createFailure and dropped. Both fields are cleared either way, so a later showDialog starts
     * fresh.
     */
    public final void removeDialog() {
        FrameLayout frameLayout = this.dialogLayout;
        if (frameLayout != null) {
            try {
                this.shell.removeView(frameLayout);
            } catch (Throwable th2) {
                ResultKt.createFailure(th2);
            }
        }
        this.dialogLayout = null;
        this.dialogMessageView = null;
    }

    /**
     * Turns text lines into a scrollable panel. Lines holding a URL become tappable chips; all
     * other lines are joined into one selectable text block. Each line is trimmed and blank lines
     * are dropped before any matching.
     */
    public final ScrollView buildLinkPanel(List<String> list) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 8.0f), DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 6.0f));
        LinkContainer linkContainer = new LinkContainer(this);
        linkContainer.setPadding(0, 0, 0, DisplayUtils.dp(this, 4.0f));
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            arrayList2.add(StringsKt.trim(it.next()).toString());
        }
        ArrayList<String> arrayList3 = new ArrayList<>();
        for (String obj : arrayList2) {
            if (obj.length() > 0) {
                arrayList3.add(obj);
            }
        }
        for (String str : arrayList3) {
            // Strips surrounding brackets, backticks and spaces before matching, so
            // "`example.com/a`" is matched as "example.com/a".
            String cleanLine = StringsKt.trim(str, '[', ']', '`', ' ');
            MatchResult matchResultHolder = URL_PATTERN.find(cleanLine, 0);
            FoundUrl foundUrl = null;
            if (matchResultHolder != null) {
                String groupValue = matchResultHolder.getValue();
                String trimEnd = StringsKt.trimEnd(groupValue, '.', ',', ')', ']', '`', '。');
                String fullUrl = StringsKt.startsWith(trimEnd, "http", true) ? trimEnd : "https://".concat(trimEnd);
                // Keeps the raw match so it can be cut out of the line for the title, and the full
                // URL for opening.
                foundUrl = new FoundUrl(trimEnd, fullUrl);
            }
            if (foundUrl != null) {
                // The chip title is the line with the URL text removed, trimmed, then stripped of
                // the listed edge characters. If nothing is left, it falls back to a generic
                // open-link label.
                String title = StringsKt.trim(StringsKt.trim(StringsKt.replace(cleanLine, foundUrl.raw, "", false)).toString(), '`', ':', (char) 65306, '[', ']');
                if (StringsKt.isBlank(title)) {
                    title = "打开链接";
                }
                MainActivity mainActivity = this;
                // Tapping the chip runs a CardActionTask built with this FoundUrl and mode 0,
                // dispatched through ClickDispatcher mode 2.
                CardActionTask cardActionTask = new CardActionTask(mainActivity, foundUrl, 0);
                TextView textView = new TextView(this);
                textView.setText(title);
                textView.setTextSize(12.0f);
                textView.setTextColor(-1);
                textView.setBackground(DisplayUtils.roundedBackground(mainActivity, 775781375, DisplayUtils.dp(mainActivity, 10.0f), 1715305471, DisplayUtils.dp(mainActivity, 1.0f)));
                textView.setPadding(DisplayUtils.dp(mainActivity, 12.0f), DisplayUtils.dp(mainActivity, 7.0f), DisplayUtils.dp(mainActivity, 12.0f), DisplayUtils.dp(mainActivity, 7.0f));
                textView.setClickable(true);
                textView.setOnClickListener(new ClickDispatcher(2, cardActionTask));
                // Chips use wrap-size params with right and bottom margins of 8 dp, so they keep
                // apart inside LinkContainer.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
                marginLayoutParams.rightMargin = DisplayUtils.dp(mainActivity, 8.0f);
                marginLayoutParams.bottomMargin = DisplayUtils.dp(mainActivity, 8.0f);
                linkContainer.addView(textView, marginLayoutParams);
            } else {
                arrayList.add(cleanLine);
            }
        }
        // The chip container is added only when it has at least one chip, and the text block only
        // when some lines had no URL. An empty list therefore gives an empty padded scroll view.
        if (linkContainer.getChildCount() > 0) {
            linearLayout.addView(linkContainer);
        }
        if (!arrayList.isEmpty()) {
            MainActivity mainActivity2 = this;
            TextView textView2 = new TextView(mainActivity2);
            textView2.setText(CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null));
            textView2.setTextSize(12.0f);
            textView2.setTextColor(-3154962);
            textView2.setLineSpacing(DisplayUtils.dp(mainActivity2, 4.0f), 1.0f);
            textView2.setTextIsSelectable(true);
            textView2.setPadding(0, DisplayUtils.dp(mainActivity2, 4.0f), 0, 0);
            linearLayout.addView(textView2);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout);
        return scrollView;
    }

    /**
     * Wrap-size params with an end margin of i dp, used to space buttons and the checkbox within a
     * row.
     */
    public final LinearLayout.LayoutParams buildEndMarginParams(int i) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginEnd(DisplayUtils.dp(this, i));
        return params;
    }

    /**
     * Builds a full-screen overlay on shell, replacing any earlier one. With showLoginForm false,
     * the right column holds only the message. With true, it holds a card input prefilled from the
     * saved state, an auto-login checkbox, enter, buy and unbind buttons, and the message below
     * them, plus a footer under the scroll area.
     */
    public final void showDialog(String message, boolean showLoginForm) {
        FrameLayout frameLayout2 = this.dialogLayout;
        if (frameLayout2 != null) {
            try {
                this.shell.removeView(frameLayout2);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        FrameLayout frameLayout3 = new FrameLayout(this);
        frameLayout3.setBackgroundColor(-16052192);
        // A clickable background swallows touches, so the main screen's buttons beneath cannot be
        // pressed through the overlay.
        frameLayout3.setClickable(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(DisplayUtils.dp(this, 64.0f), DisplayUtils.dp(this, 16.0f), DisplayUtils.dp(this, 64.0f), DisplayUtils.dp(this, 16.0f));
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER);
        linearLayout2.setPadding(0, 0, 0, DisplayUtils.dp(this, 10.0f));
        TextView title = new TextView(this);
        title.setText("懒人妈宝");
        title.setTextSize(30.0f);
        title.setTextColor(-1);
        linearLayout2.addView(title);
        TextView textView = new TextView(this);
        textView.setText("AI攻略浏览器 · " + getAppVersion());
        textView.setTextSize(14.0f);
        textView.setTextColor(-7363640);
        textView.setPadding(DisplayUtils.dp(this, 12.0f), 0, 0, DisplayUtils.dp(this, 4.0f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.BOTTOM;
        linearLayout2.addView(textView, params);
        linearLayout.addView(linearLayout2);
        // Two columns, each with weight 1: the notice card on the left and the message or login
        // form on the right.
        LinearLayout linearLayout2Inner = new LinearLayout(this);
        linearLayout2Inner.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2Inner.setGravity(Gravity.TOP);
        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.VERTICAL);
        linearLayout3.setBackground(DisplayUtils.roundedBackground(this, 855638016, DisplayUtils.dp(this, 14.0f), 872415231, DisplayUtils.dp(this, 1.0f)));
        linearLayout3.setPadding(DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 14.0f), DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 14.0f));
        MainActivity mainActivity = this;
        addInfoLine(linearLayout3, mainActivity, "用户须知", 14.0f, -1, 0.0f);
        addInfoLine(linearLayout3, mainActivity, "最新活动", 12.0f, -6503169, 10.0f);
        addInfoLine(linearLayout3, mainActivity, "活动1：邀请好友可领取周卡", 12.0f, -4206358, 2.0f);
        addInfoLine(linearLayout3, mainActivity, "活动2：在抖音 / B站 发布视频领取现金！", 12.0f, -4206358, 1.0f);
        TextView textView2 = new TextView(mainActivity);
        textView2.setText("活动详情：docs.example/doc/activity-details");
        textView2.setTextSize(12.0f);
        textView2.setTextColor(-9459457);
        textView2.setPadding(0, DisplayUtils.dp(mainActivity, 3.0f), 0, 0);
        textView2.setClickable(true);
        // Only the activity-details line is clickable; it runs ButtonClickListener with code 3.
        textView2.setOnClickListener(new ButtonClickListener(3, this));
        linearLayout3.addView(textView2);
        addInfoLine(linearLayout3, mainActivity, "免责声明", 12.0f, -6503169, 10.0f);
        addInfoLine(linearLayout3, mainActivity, "本工具是置顶浮窗浏览器，不入侵内存、不修改其它应用，旨在更便捷地跟踪游戏 / 学习 / 编程等攻略。使用产生的一切后果由用户自行承担；如有异议，请立即删除本程序。", 11.0f, -6311732, 3.0f);
        addInfoLine(linearLayout3, mainActivity, "本工具每天有 2 小时免费时间，觉得好用请支持我们。", 11.0f, -6311732, 4.0f);
        ViewGroup.MarginLayoutParams params2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        params2.setMarginEnd(DisplayUtils.dp(mainActivity, 28.0f));
        linearLayout2Inner.addView(linearLayout3, params2);
        LinearLayout linearLayout4 = new LinearLayout(mainActivity);
        linearLayout4.setOrientation(LinearLayout.VERTICAL);
        TextView textView3 = new TextView(mainActivity);
        textView3.setText(message);
        textView3.setTextSize(13.0f);
        textView3.setTextColor(-4206358);
        textView3.setGravity(Gravity.CENTER);
        textView3.setPadding(0, 0, 0, DisplayUtils.dp(mainActivity, 10.0f));
        // Stored before either branch adds it, so callers can update the message. It is added
        // exactly once: first in the plain case, and last after the buttons in the login case.
        this.dialogMessageView = textView3;
        if (!showLoginForm) {
            linearLayout4.addView(textView3);
        }
        if (showLoginForm) {
            TextView textView4 = new TextView(mainActivity);
            textView4.setText("每天有 2 小时免费时间呦！");
            textView4.setTextSize(12.0f);
            textView4.setTextColor(-7363640);
            textView4.setGravity(Gravity.CENTER);
            textView4.setPadding(0, 0, 0, DisplayUtils.dp(mainActivity, 10.0f));
            linearLayout4.addView(textView4);
            EditText editText = new EditText(mainActivity);
            // The input starts with the stored card, and the checkbox with the stored autoLogin
            // flag.
            editText.setText(AppHelper.loadAuthState(mainActivity).card);
            editText.setHint("请输入卡密（留空 = 免费进入）");
            editText.setSingleLine(true);
            editText.setPadding(DisplayUtils.dp(mainActivity, 18.0f), DisplayUtils.dp(mainActivity, 12.0f), DisplayUtils.dp(mainActivity, 18.0f), DisplayUtils.dp(mainActivity, 12.0f));
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(-1, -2);
            params3.bottomMargin = DisplayUtils.dp(mainActivity, 8.0f);
            linearLayout4.addView(editText, params3);
            CheckBox checkBox = new CheckBox(mainActivity);
            checkBox.setText("自动登录（下次启动自动登录）");
            checkBox.setTextSize(12.0f);
            checkBox.setTextColor(-6311732);
            checkBox.setChecked(AppHelper.loadAuthState(mainActivity).autoLogin);
            checkBox.setPadding(0, 0, 0, DisplayUtils.dp(mainActivity, 8.0f));
            linearLayout4.addView(checkBox);
            // FreeEntryAction is given the input field and the checkbox. The button's 44 dp params
            // are replaced by the full-width params passed to addView.
            TextView tv = makeActionButton("进入", -1287816193, new FreeEntryAction(mainActivity, editText, checkBox));
            tv.setTextSize(15.0f);
            linearLayout4.addView(tv, new LinearLayout.LayoutParams(-1, DisplayUtils.dp(mainActivity, 44.0f)));
            LinearLayout linearLayout5 = new LinearLayout(mainActivity);
            linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
            TextView tv2 = makeActionButton("购买卡密", 573820006, new MainButtonAction(mainActivity, 11));
            tv2.setTextSize(13.0f);
            ViewGroup.MarginLayoutParams params4 = new LinearLayout.LayoutParams(0, DisplayUtils.dp(mainActivity, 44.0f), 1.0f);
            params4.setMarginEnd(DisplayUtils.dp(mainActivity, 10.0f));
            linearLayout5.addView(tv2, params4);
            // Unbind runs a CardActionTask with mode 1 on the same input field.
            TextView tv3 = makeActionButton("解绑", 872381050, new CardActionTask(mainActivity, editText, 1));
            tv3.setTextSize(13.0f);
            linearLayout5.addView(tv3, new LinearLayout.LayoutParams(0, DisplayUtils.dp(mainActivity, 44.0f), 1.0f));
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(-1, -2);
            params5.topMargin = DisplayUtils.dp(mainActivity, 10.0f);
            linearLayout4.addView(linearLayout5, params5);
            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(-1, -2);
            params6.topMargin = DisplayUtils.dp(mainActivity, 12.0f);
            linearLayout4.addView(textView3, params6);
        }
        linearLayout2Inner.addView(linearLayout4, new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout.addView(linearLayout2Inner, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout linearLayout6 = new LinearLayout(this);
        linearLayout6.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the scroll area take all leftover space, which keeps the
        // login-only footer pinned at the bottom.
        linearLayout6.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        if (showLoginForm) {
            TextView textView5 = new TextView(this);
            textView5.setText("登录后即代表你同意以上声明");
            textView5.setTextSize(11.0f);
            textView5.setTextColor(-9469278);
            textView5.setGravity(Gravity.CENTER);
            textView5.setPadding(0, DisplayUtils.dp(this, 6.0f), 0, DisplayUtils.dp(this, 8.0f));
            linearLayout6.addView(textView5, new LinearLayout.LayoutParams(-1, -2));
        }
        frameLayout3.addView(linearLayout6, new FrameLayout.LayoutParams(-1, -1));
        // Added last, so it draws above the main scroll view already in shell.
        this.shell.addView(frameLayout3, new FrameLayout.LayoutParams(-1, -1));
        this.dialogLayout = frameLayout3;
    }

    /**
     * Plain label helper: text, size in sp and color, with no padding or layout params.
     */
    public final TextView makeTextView(String str, float f, int i) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(f);
        textView.setTextColor(i);
        return textView;
    }

    /**
     * Returns true at once when AutoClickService.instance is set. Otherwise it reads the secure
     * setting listing enabled services. A read failure or a null value gives false.
     */
    public final boolean isAccessibilityEnabled() {
        Object obj;
        if (AutoClickService.instance != null) {
            return true;
        }
        try {
            obj = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
        } catch (Throwable th) {
            obj = ResultKt.createFailure(th);
        }
        // createFailure yields a Result.Failure in place of the thrown exception, and it is treated
        // the same as a null setting.
        String str = (String) (obj instanceof Result.Failure ? null : obj);
        if (str == null) {
            return false;
        }
        // The system lists enabled services as "package/class" entries separated by ':'
        String str2 = getPackageName() + "/" + AutoClickService.class.getName();
        List list = StringsKt.split(str, new char[]{':'}, false, 0);
        if (!list.isEmpty()) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                String str3 = (String) iterator.next();
                // Each entry is compared with the full component name, ignoring case. A short-form
                // entry using a leading-dot class name would not match.
                if (str3 == null ? str2 == null : str3.equalsIgnoreCase(str2)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Sets up an edge-to-edge window, builds the whole screen, and then runs the startup prompts:
     * notification permission, screen capture, the update overlay and the delayed notice.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // The window is told not to fit system windows, using the API 30 helper where it is
        // available and the older helper otherwise.
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 1792);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= 30) {
            Window window1 = getWindow();
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            window1.setAttributes(attrs);
        }
        Window window2 = getWindow();
        getWindow().getDecorView();
        // The system bars are hidden, and come back for a moment on a swipe; below API 30 the
        // flags set next do the same.
        if (Build.VERSION.SDK_INT >= 30) {
            window2.getInsetsController().hide(WindowInsets.Type.systemBars());
            window2.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The version is cached in DisplayUtils.versionName, so it can be read without a Context.
        DisplayUtils.versionName = getAppVersion();
        // Makes sure at least one preset always exists by saving a default one when the stored
        // list is empty.
        if (PresetStore.loadPresets(this).length() <= 0) {
            PresetStore.savePreset(this, "默认");
        }
        this.shell = new FrameLayout(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-16052192, -15656914, -16447731}));
        scrollView.setFillViewport(true);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DisplayUtils.dp(this, 48.0f), DisplayUtils.dp(this, 28.0f), DisplayUtils.dp(this, 48.0f), DisplayUtils.dp(this, 28.0f));
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        linearLayout.addView(makeTextView("懒人妈宝", 30.0f, -1));
        TextView makeTextView = makeTextView("AI攻略浏览器 · " + getAppVersion(), 13.0f, -7363640);
        makeTextView.setPadding(0, DisplayUtils.dp(this, 6.0f), 0, 0);
        linearLayout.addView(makeTextView);
        TextView makeTextView2 = makeTextView("权限（建议全部授权，只需一次）", 13.0f, -8482640);
        makeTextView2.setPadding(0, DisplayUtils.dp(this, 22.0f), 0, DisplayUtils.dp(this, 8.0f));
        linearLayout.addView(makeTextView2);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setBackground(DisplayUtils.roundedBackground(this, 855638016, DisplayUtils.dp(this, 14.0f), 872415231, DisplayUtils.dp(this, 1.0f)));
        linearLayout2.setPadding(DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 8.0f), DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 8.0f));
        // Each row's button runs MainButtonAction with codes 6 to 9. Its status view goes to
        // TextViewBinder with indices 0 to 3, matching the order of the status fields.
        List permissionRows = CollectionsKt.listOf(new LinearLayout[]{buildPermissionRow("悬浮窗权限", new MainButtonAction(this, 6), new TextViewBinder(this, 0)), buildPermissionRow("通知权限(保活)", new MainButtonAction(this, 7), new TextViewBinder(this, 1)), buildPermissionRow("屏幕录制(AI导航)", new MainButtonAction(this, 8), new TextViewBinder(this, 2)), buildPermissionRow("无障碍服务(连点+雷达追踪)", new MainButtonAction(this, 9), new TextViewBinder(this, 3))});
        // Split the permission rows into pairs, one pair per line
        ArrayList<List> rowPairs;
        // Chunks the rows into pairs. With random access, the capacity is ceil(size / 2): four
        // rows give 2 pairs, and five would give 3 with a single last pair. The start >= 0 test
        // stops the loop if start += 2 overflows.
        if (permissionRows instanceof RandomAccess) {
            int size = permissionRows.size();
            rowPairs = new ArrayList<>(size / 2 + (size % 2 == 0 ? 0 : 1));
            for (int start = 0; start >= 0 && start < size; start += 2) {
                int count = Math.min(2, size - start);
                ArrayList pair = new ArrayList<>(count);
                for (int k = 0; k < count; k++) {
                    pair.add(permissionRows.get(k + start));
                }
                rowPairs.add(pair);
            }
        } else {
            // Without random access, the same pairs come lazily from a SequenceIterator. An empty
            // list uses EmptyIterator and gives no rows.
            rowPairs = new ArrayList<>();
            Iterator iterator = permissionRows.iterator();
            Iterator pairIterator;
            if (!iterator.hasNext()) {
                pairIterator = EmptyIterator.INSTANCE;
            } else {
                pairIterator = SlidingWindowKt.windowedIterator(iterator, 2, 2, true, false);
            }
            while (pairIterator.hasNext()) {
                rowPairs.add((List) pairIterator.next());
            }
        }
        for (List list : rowPairs) {
            LinearLayout linearLayout3 = new LinearLayout(this);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setGravity(Gravity.TOP);
            View view = (View) list.get(0);
            ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            marginLayoutParams.setMarginEnd(DisplayUtils.dp(this, 16.0f));
            linearLayout3.addView(view, marginLayoutParams);
            // A lone last row is padded with an empty weighted spacer, so it keeps half the width
            // instead of stretching.
            if (list.size() > 1) {
                linearLayout3.addView((View) list.get(1), new LinearLayout.LayoutParams(0, -2, 1.0f));
            } else {
                linearLayout3.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
            linearLayout2.addView(linearLayout3);
        }
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
        TextView makeTextView3 = makeTextView("", 13.0f, -4206358);
        makeTextView3.setBackground(DisplayUtils.roundedBackground(this, 855638016, DisplayUtils.dp(this, 14.0f), 872415231, DisplayUtils.dp(this, 1.0f)));
        makeTextView3.setPadding(DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 14.0f), DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 14.0f));
        makeTextView3.setLineSpacing(DisplayUtils.dp(this, 4.0f), 1.0f);
        // Kept so refreshPermissionStatus can rewrite the summary text.
        this.statusView = makeTextView3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = DisplayUtils.dp(this, 20.0f);
        linearLayout.addView(makeTextView3, params);
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout4.setGravity(Gravity.CENTER_VERTICAL);
        // Kept so refreshPermissionStatus can relabel it. Start and stop run MainButtonAction
        // codes 4 and 5.
        TextView makeButton = makeButton("启动浮窗", true, new MainButtonAction(this, 4));
        this.startButton = makeButton;
        linearLayout4.addView(makeButton, buildEndMarginParams(12));
        linearLayout4.addView(makeButton("停止浮窗", false, new MainButtonAction(this, 5)), buildEndMarginParams(16));
        CheckBox checkbox = new CheckBox(this);
        checkbox.setText("自动进入沉浸模式");
        checkbox.setTextSize(13.0f);
        checkbox.setTextColor(-4206358);
        // The toggle starts from the "auto_immersive" preference, false if unset, and
        // AutoImmersiveListener handles changes.
        checkbox.setChecked(getSharedPreferences("lanren_prefs", 0).getBoolean("auto_immersive", false));
        checkbox.setOnCheckedChangeListener(new AutoImmersiveListener(1, this));
        linearLayout4.addView(checkbox, buildEndMarginParams(0));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -2);
        params2.topMargin = DisplayUtils.dp(this, 22.0f);
        linearLayout.addView(linearLayout4, params2);
        TextView makeTextView4 = makeTextView("用户信息", 13.0f, -8482640);
        makeTextView4.setPadding(0, DisplayUtils.dp(this, 22.0f), 0, DisplayUtils.dp(this, 8.0f));
        linearLayout.addView(makeTextView4);
        TextView makeTextView5 = makeTextView("", 13.0f, -4206358);
        makeTextView5.setBackground(DisplayUtils.roundedBackground(this, 855638016, DisplayUtils.dp(this, 14.0f), 872415231, DisplayUtils.dp(this, 1.0f)));
        makeTextView5.setPadding(DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 14.0f), DisplayUtils.dp(this, 18.0f), DisplayUtils.dp(this, 14.0f));
        makeTextView5.setLineSpacing(DisplayUtils.dp(this, 4.0f), 1.0f);
        // Assigned here, so refreshUserInfo does nothing before this point and fills the card from
        // now on.
        this.userInfoView = makeTextView5;
        linearLayout.addView(makeTextView5, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout5.setPadding(0, DisplayUtils.dp(this, 10.0f), 0, 0);
        // The navigation buttons run MainButtonAction codes 0 to 3, in the order shown.
        linearLayout5.addView(makeButton("回到登录页", false, new MainButtonAction(this, 0)), buildEndMarginParams(12));
        linearLayout5.addView(makeButton("购卡", false, new MainButtonAction(this, 1)), buildEndMarginParams(12));
        linearLayout5.addView(makeButton("检查更新", false, new MainButtonAction(this, 2)), buildEndMarginParams(12));
        linearLayout5.addView(makeButton("最新公告", false, new MainButtonAction(this, 3)), buildEndMarginParams(12));
        linearLayout.addView(linearLayout5);
        this.shell.addView(scrollView);
        // The content view is set only after the whole tree is built, and refreshUserInfo then
        // fills the card straight away.
        setContentView(this.shell);
        refreshUserInfo();
        // Only on API 33 and above, and only if the permission is not yet granted, notification
        // permission is requested with request code 1001.
        if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
        }
        // The capture screen is launched only if prompting is allowed, navigation or tracking
        // capture is enabled, capture is not yet granted, the overlay service is not running, and
        // this process has not asked before. A launch failure is swallowed.
        if (DisplayUtils.canPromptCapture(this) && (DisplayUtils.isNavigationCaptureEnabled(this) || DisplayUtils.isTrackingCaptureEnabled(this))) {
            if (!ScreenCapture.isGranted()) {
                // Ask for the capture permission only once per process
                if (!OverlayService.running && !capturePermissionRequested) {
                    capturePermissionRequested = true;
                    try {
                        startActivity(new Intent(this, (Class<?>) CapturePermissionActivity.class));
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
            }
        }
        // A logged-out user sees the overlay with the update message and no login form.
        if (!AppHelper.loadAuthState(this).ok) {
            showDialog("正在检查更新…", false);
        }
        // NoticeLoader is posted on the decor view 1.5 s later, after the first layout has had
        // time to happen.
        getWindow().getDecorView().postDelayed(new NoticeLoader(this, 0), 1500L);
    }

    /**
     * Stops the periodic status updates while the activity is not in the foreground.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.mainHandler.removeCallbacks(this.statusUpdater);
    }

    /**
     * Refreshes the labels at once, then restarts statusUpdater. Removing before posting keeps
     * exactly one pending copy even if onResume runs twice.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshPermissionStatus();
        this.mainHandler.removeCallbacks(this.statusUpdater);
        this.mainHandler.post(this.statusUpdater);
    }

    /**
     * z picks the primary style: an opaque fill with no border. Otherwise the button gets a
     * translucent fill with a 1 dp border. The action runs through ClickDispatcher mode 1.
     */
    public final TextView makeButton(String str, boolean z, MainButtonAction callback) {
        int i = z ? -12747777 : 872415231;
        int i2 = z ? 0 : 1090519039;
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(14.0f);
        textView.setTextColor(-1);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DisplayUtils.dp(this, 20.0f), DisplayUtils.dp(this, 11.0f), DisplayUtils.dp(this, 20.0f), DisplayUtils.dp(this, 11.0f));
        textView.setBackground(DisplayUtils.roundedBackground(this, i, DisplayUtils.dp(this, 22.0f), i2, DisplayUtils.dp(this, 1.0f)));
        textView.setClickable(true);
        textView.setOnClickListener(new ClickDispatcher(1, callback));
        return textView;
    }

    /**
     * Falls back to the app_version string resource when the package lookup throws or its
     * versionName is null.
     */
    public final String getAppVersion() {
        Object versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable th) {
            versionName = ResultKt.createFailure(th);
        }
        String str = (String) (versionName instanceof Result.Failure ? null : versionName);
        if (str == null) {
            str = getString(R.string.app_version);
        }
        return str;
    }

    /**
     * While a check is running, it skips the new request but still invokes the callback, so the
     * caller's follow-up goes ahead. Otherwise it sets the flag, shows a toast for manual checks
     * only, and runs UpdateInfoLoader on a new thread.
     */
    public final void checkUpdate(boolean isManual, Function0 callback) {
        if (this.updateInProgress) {
            if (callback != null) {
                callback.invoke();
                return;
            }
            return;
        }
        this.updateInProgress = true;
        if (isManual) {
            DisplayUtils.showToast(this, "正在检查更新…");
        }
        new Thread(new UpdateInfoLoader(this, isManual, callback)).start();
    }

    /**
     * Builds a full-width button 44 dp tall with a 12 dp radius. Params passed to addView later
     * replace these, as showDialog does. Clicks go through ClickDispatcher mode 0.
     */
    public final TextView makeActionButton(String str, int i, Function0 callback) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(15.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(-1);
        textView.setBackground(DisplayUtils.roundedBackground(this, i, DisplayUtils.dp(this, 12.0f), 1157627903, DisplayUtils.dp(this, 1.0f)));
        textView.setClickable(true);
        textView.setOnClickListener(new ClickDispatcher(0, callback));
        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dp(this, 44.0f)));
        return textView;
    }

    /**
     * Opens any URL in an external viewer. A malformed URL or a missing handler ends in a toast
     * instead of a crash.
     */
    public final void openUrl(String str) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable th) {
            DisplayUtils.showToast(this, "无法打开链接");
        }
    }

    /**
     * If overlay drawing is already allowed, it only shows a toast. Otherwise it opens the system
     * overlay-permission screen for this package through a "package:" URI.
     */
    public final void requestOverlayPermission() {
        if (Settings.canDrawOverlays(this)) {
            DisplayUtils.showToast(this, "悬浮窗权限已授予");
        } else {
            startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Lays out the label, a weighted 1-px spacer that pushes the rest to the end, the status view,
     * and a small grant button. The status view is handed to the binder before it is added to the
     * row.
     */
    public final LinearLayout buildPermissionRow(String text, MainButtonAction callback, TextViewBinder consumer) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(0, DisplayUtils.dp(this, 8.0f), 0, DisplayUtils.dp(this, 8.0f));
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(13.0f);
        textView.setTextColor(-2300169);
        linearLayout.addView(textView);
        linearLayout.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0f));
        TextView textView2 = new TextView(this);
        textView2.setTextSize(12.0f);
        textView2.setPadding(0, 0, DisplayUtils.dp(this, 8.0f), 0);
        consumer.bindTextView(textView2);
        linearLayout.addView(textView2);
        TextView textView3 = makeButton("去授权", false, callback);
        textView3.setTextSize(11.0f);
        textView3.setPadding(DisplayUtils.dp(this, 12.0f), DisplayUtils.dp(this, 5.0f), DisplayUtils.dp(this, 12.0f), DisplayUtils.dp(this, 5.0f));
        linearLayout.addView(textView3);
        return linearLayout;
    }

    /**
     * Notifications count as granted below API 33, where the runtime permission does not exist.
     * Missing permissions are counted; for example, overlay granted and the other three missing
     * gives 3. The overflow check can never fire with four items.
     */
    public final void refreshPermissionStatus() {
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        boolean z = Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0;
        boolean z2 = ScreenCapture.isGranted();
        boolean accessibilityEnabled = isAccessibilityEnabled();
        setAuthStatus(this.overlayPermStatus, canDrawOverlays);
        setAuthStatus(this.notifyPermStatus, z);
        setAuthStatus(this.capturePermStatus, z2);
        setAuthStatus(this.a11yPermStatus, accessibilityEnabled);
        // Count the permissions that are still missing
        List list = CollectionsKt.listOf(new Boolean[]{canDrawOverlays, z, z2, accessibilityEnabled});
        int i = 0;
        if (!list.isEmpty()) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!((Boolean) iterator.next()).booleanValue() && (i = i + 1) < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        // Expired access stops a running overlay service first. "Expired" then takes precedence
        // over "running" in both the summary and the start button label.
        boolean expired = AppHelper.isAuthExpired(this);
        if (expired) {
            if (OverlayService.running) {
                OverlayState.stopService(this);
            }
        }
        String serviceState;
        if (expired) {
            serviceState = "已到期";
        } else if (OverlayService.running) {
            serviceState = "运行中";
        } else {
            serviceState = "未启动";
        }
        String str;
        if (i == 0) {
            str = "权限：✔ 全部就绪" + "    浮窗服务：" + serviceState;
        } else {
            str = "权限：还差 " + i + " 项" + "    浮窗服务：" + serviceState;
        }
        this.statusView.setText(str);
        String buttonText;
        if (expired) {
            buttonText = "卡密已到期";
        } else if (OverlayService.running) {
            buttonText = "浮窗已运行";
        } else {
            buttonText = "启动浮窗";
        }
        this.startButton.setText(buttonText);
        // Re-runs refreshUserInfo, so the remaining time shown updates on every status refresh.
        if (this.userInfoView != null) {
            refreshUserInfo();
        }
    }
}
