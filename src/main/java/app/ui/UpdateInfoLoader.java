/*
 * Does background work and hands the result to a main-thread ResultHandler. Modes 0 and 1 log in
 * with the card, and the modes are crossed: loader mode 0 posts ResultHandler mode 1 (verify and
 * start the overlay), and loader mode 1 posts mode 0 (plain login). Mode 2 reads the version note,
 * where the line at index 1 is the latest version, index 2 the download address and index 3 an
 * extra version field. It then fetches the announcement note to use as the changelog. If the
 * version line is missing or blank, a null VersionInfo is posted.
 */
package app.ui;

import kotlin.collections.CollectionsKt;

import com.dorlarel.phone.MainActivity;

import java.util.List;

import app.core.CardLoginClient;
import app.core.LoginResult;
import app.core.VersionInfo;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.refs.AppHelper;

// ----- 后台：卡密登录 / 验证，或从云笔记读取版本信息，结果交给主线程的 ResultHandler -----
public final class UpdateInfoLoader implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Object payload;
    /**
     * Passed on as ResultHandler's force flag.
     */
    public final boolean showDialog;

    public UpdateInfoLoader(MainActivity activity, String str, boolean showDialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = str;
        this.showDialog = showDialog;
    }

    public UpdateInfoLoader(MainActivity activity, boolean showDialog, Function0 callback) {
        this.mode = 2;
        this.activity = activity;
        this.showDialog = showDialog;
        this.payload = callback;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Object payload = this.payload;
        switch (this.mode) {
            case 0: {
                String card = (String) payload;
                boolean showDialog = this.showDialog;
                LoginResult loginResult = CardLoginClient.INSTANCE.login(activity, card);
                // Loader mode 0 maps to ResultHandler mode 1, which starts the overlay on success.
                activity.runOnUiThread(new ResultHandler(activity, loginResult, card, showDialog, 1));
                return;
            }
            case 1: {
                String card = (String) payload;
                boolean showDialog = this.showDialog;
                LoginResult loginResult2 = CardLoginClient.INSTANCE.login(activity, card);
                // Loader mode 1 maps to ResultHandler mode 0, which only logs in.
                activity.runOnUiThread(new ResultHandler(activity, loginResult2, card, showDialog, 0));
                return;
            }
            default: {
                Function0 onDone = (Function0) payload;
                String url = AppHelper.buildNotePreviewUrl("https://share.note.youdao.com/ynoteshare/index.html?id=VERSION_NOTE_ID");
                VersionInfo versionInfo = null;
                String notice = null;
                if (url != null) {
                    String html = AppHelper.fetchText(url);
                    if (html != null) {
                        // Index 0 is never read. For lines ["header", "1.2.0", "dl", ""], latest
                        // is "1.2.0", download is "dl" and the index-3 value falls back to
                        // "1.2.0".
                        List split = StringsKt.split(html, new String[]{"\n"}, false, 0);
                        String str = (String) CollectionsKt.getOrNull(split, 1);
                        String trim;
                        String latest;
                        if (str != null && (trim = StringsKt.trim(str).toString()) != null) {
                            // After trimming whitespace, any leading byte-order marks are also
                            // removed so the version compares cleanly.
                            latest = StringsKt.trimStart(trim, '\ufeff');
                        } else {
                            latest = null;
                        }
                        String changelog = "";
                        if (latest == null) {
                            latest = "";
                        }
                        // A blank version leaves versionInfo null, which ResultHandler treats as a
                        // failed check.
                        if (!StringsKt.isBlank(latest)) {
                            String str5 = (String) CollectionsKt.getOrNull(split, 2);
                            String trim2;
                            String download;
                            if (str5 != null && (trim2 = StringsKt.trim(str5).toString()) != null) {
                                download = StringsKt.trimStart(trim2, '\ufeff');
                            } else {
                                download = null;
                            }
                            if (download == null) {
                                download = "";
                            }
                            String str8 = (String) CollectionsKt.getOrNull(split, 3);
                            String trim3;
                            String thirdLine;
                            if (str8 != null && (trim3 = StringsKt.trim(str8).toString()) != null) {
                                thirdLine = StringsKt.trimStart(trim3, '\ufeff');
                            } else {
                                thirdLine = null;
                            }
                            if (thirdLine == null) {
                                thirdLine = "";
                            }
                            // A blank line at index 3 falls back to the latest version string.
                            if (StringsKt.isBlank(thirdLine)) {
                                thirdLine = latest;
                            }
                            // The changelog comes from the announcement note, not the version
                            // note; if that fetch fails or is blank, a fixed placeholder is used.
                            String url2 = AppHelper.buildNotePreviewUrl("https://share.note.youdao.com/ynoteshare/index.html?id=NOTICE_NOTE_ID");
                            if (url2 != null) {
                                String html2 = AppHelper.fetchText(url2);
                                if (html2 != null) {
                                    notice = StringsKt.trim(html2).toString();
                                }
                            }
                            if (notice != null) {
                                changelog = notice;
                            }
                            String log = StringsKt.isBlank(changelog) ? "暂无更新日志" : changelog;
                            versionInfo = new VersionInfo(latest, thirdLine, log, download);
                        }
                    }
                }
                // Posted on every outcome, so ResultHandler always gets the chance to run onDone.
                activity.runOnUiThread(new ResultHandler(activity, versionInfo, this.showDialog, onDone));
                return;
            }
        }
    }
}
