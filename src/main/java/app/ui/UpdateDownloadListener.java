/*
 * Handles the "update now" button. It sets startedUpdate so the dismiss listener stands aside.
 * Then a blank download address gives a toast; if the install permission is granted, it builds a
 * progress dialog, stores its views on the activity and downloads on a new thread with
 * MainActivityTask mode 2; otherwise it toasts and opens the settings screen for unknown sources.
 * Apart from the download path, the completion callback runs directly at the end.
 */
package app.ui;

import kotlin.ResultKt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlarel.phone.MainActivity;

import util.DisplayUtils;
import app.core.VersionInfo;
import android.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;

// ----- 更新弹窗「立即更新」：有下载地址且允许安装未知应用时，弹出进度框并在后台下载 -----
public final class UpdateDownloadListener implements DialogInterface.OnClickListener {
    public final Ref.BooleanRef startedUpdate;
    public final MainActivity activity;
    public final VersionInfo info;
    public final Ref.BooleanRef finished;
    public final Function0 runAfterDismiss;

    public UpdateDownloadListener(Ref.BooleanRef booleanRef, MainActivity activity, VersionInfo versionInfo, Ref.BooleanRef booleanRef2, Function0 callback) {
        this.startedUpdate = booleanRef;
        this.activity = activity;
        this.info = versionInfo;
        this.finished = booleanRef2;
        this.runAfterDismiss = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Ref.BooleanRef booleanRef = this.startedUpdate;
        MainActivity mainActivity = this.activity;
        Ref.BooleanRef booleanRef2 = this.finished;
        // Set before anything else, because the dialog dismisses after this click and the dismiss
        // listener must already see it as true.
        booleanRef.element = true;
        // Shares the same finished flag and callback, so this completion path and the dismiss path
        // cannot both run the callback.
        UpdateFinishedCallback nextRun = new UpdateFinishedCallback(booleanRef2, this.runAfterDismiss);
        VersionInfo info = this.info;
        if (StringsKt.isBlank(info.download)) {
            DisplayUtils.showToast(mainActivity, "云端未配置下载地址");
        } else {
            if (mainActivity.getPackageManager().canRequestPackageInstalls()) {
                // Download progress dialog: progress bar + percent / MB label.
                ProgressBar pr = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
                // A maximum of 100 makes the progress value a percentage.
                pr.setMax(100);
                TextView hint = new TextView(mainActivity);
                // Starts at zero, in the same percent and MB form the download updates use.
                hint.setText("0%    0.0 MB / 0.0 MB");
                hint.setTextSize(13.0f);
                hint.setPadding(DisplayUtils.dpToPx(mainActivity, 20.0f), DisplayUtils.dpToPx(mainActivity, 8.0f),
                        DisplayUtils.dpToPx(mainActivity, 20.0f), DisplayUtils.dpToPx(mainActivity, 4.0f));

                LinearLayout content = new LinearLayout(mainActivity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(DisplayUtils.dpToPx(mainActivity, 20.0f), DisplayUtils.dpToPx(mainActivity, 10.0f),
                        DisplayUtils.dpToPx(mainActivity, 20.0f), DisplayUtils.dpToPx(mainActivity, 6.0f));
                content.addView(hint);
                content.addView(pr);

                // Kept on the activity fields so code holding the activity can update them during
                // the download.
                mainActivity.progressBar = pr;
                mainActivity.hintView = hint;

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle("正在下载更新");
                builder.setView(content);
                // Not cancelable, so the back key cannot close it while a download is running.
                builder.setCancelable(false);
                AlertDialog downloadDialog = builder.create();
                downloadDialog.show();
                mainActivity.dialog = downloadDialog;
                // The early return skips nextRun.invoke below; on this path completion is left to
                // the download task, which holds nextRun.
                new Thread(new MainActivityTask(mainActivity, info, nextRun, 2)).start();
                return;
            }
            DisplayUtils.showToast(mainActivity, "请先允许「安装未知应用」");
            try {
                // Opens the unknown-sources settings page for this package only.
                mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                        .setData(Uri.parse("package:" + mainActivity.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable th2) {
                // If the settings page cannot be opened, the error is swallowed and the callback
                // still runs below.
                ResultKt.createFailure(th2);
            }
        }
        // Reached for a blank address or a missing permission, so the callback chain continues
        // even though nothing was downloaded.
        nextRun.invoke();
    }
}
