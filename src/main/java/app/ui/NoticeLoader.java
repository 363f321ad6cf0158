/*
 * Mode 0 asks the activity to check for updates with force off and a MainButtonAction
 * continuation. Any other mode fetches the announcement note text on the calling thread and hands
 * it to a main-thread CardTask for display.
 */
package app.ui;

import com.dorlarel.phone.MainActivity;

import kotlin.text.StringsKt;
import app.refs.AppHelper;

// ----- 0：检查更新；其他：后台拉取公告，交给主线程的 CardTask 展示 -----
public final class NoticeLoader implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public NoticeLoader(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.checkUpdate(false, new MainButtonAction(activity, 10));
                return;
            default:
                String url = AppHelper.buildNotePreviewUrl("https://share.note.youdao.com/ynoteshare/index.html?id=NOTICE_NOTE_ID");
                String notice;
                String html;
                // A missing URL, a failed fetch or blank text after trimming all become null,
                // which CardTask reports as a failure toast.
                if (url == null || (html = AppHelper.fetchText(url)) == null
                        || (notice = StringsKt.trim(html).toString()) == null || StringsKt.isBlank(notice)) {
                    notice = null;
                }
                // The two-argument CardTask runs in announcement mode, so it is safe to post to
                // the UI thread.
                activity.runOnUiThread(new CardTask(activity, notice));
                return;
        }
    }
}
