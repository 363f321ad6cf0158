/*
 * Runs one of three card jobs, chosen by mode. Mode 0 logs in with the card on the calling thread
 * and posts the LoginResult to the UI thread through MainActivityTask mode 1. Mode 1, which the
 * two-argument constructor sets, treats the card field as announcement text and shows it in a
 * dialog, so it must run on the main thread. Any other mode sends an unbind request, turns the
 * reply into an UnbindResult and posts it through TaskRunnable mode 2.
 */
package app.ui;

import kotlin.ResultKt;

import android.widget.ScrollView;

import com.dorlarel.phone.MainActivity;

import util.DisplayUtils;
import kotlin.collections.MapsKt;
import app.core.CardLoginClient;
import app.core.LoginResult;
import app.core.UnbindResult;
import android.app.AlertDialog;
import app.task.TaskRunnable;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result;
import kotlin.text.StringsKt;

// ----- 0：卡密登录；1：主线程展示公告；其他：后台请求解绑 -----
public final class CardTask implements Runnable {
    public final int mode;
    public final String card;
    public final MainActivity activity;

    /**
     * Always mode 1, so str is announcement text rather than a card; NoticeLoader passes null when
     * the fetch failed.
     */
    public CardTask(MainActivity activity, String str) {
        this.mode = 1;
        this.card = str;
        this.activity = activity;
    }

    public CardTask(MainActivity activity, String param2, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.card = param2;
    }

    @Override
    public final void run() {
        String card = this.card;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                LoginResult loginResult = CardLoginClient.INSTANCE.login(activity, card);
                activity.runOnUiThread(new MainActivityTask(activity, loginResult, card, 1));
                return;
            }
            case 1: {
                // A null notice means the fetch failed upstream; a blank one is treated the same
                // way, and both show the failure toast.
                if (card == null || StringsKt.isBlank(card)) {
                    DisplayUtils.showToast(activity, "获取公告失败，请检查网络或云笔记地址");
                } else {
                    // Each line becomes one panel entry; limit 0 keeps empty lines, so "a\n\nb"
                    // gives three entries ["a", "", "b"].
                    ScrollView linkPanel = activity.buildLinkPanel(StringsKt.split(card, new String[]{"\n"}, false, 0));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("最新公告");
                    builder.setView(linkPanel);
                    builder.setPositiveButton("知道了", null);
                    AlertDialog alertDialog = builder.create();
                    // The show listener must be set before show(), or the width change would not
                    // run for this display.
                    alertDialog.setOnShowListener(new DialogWidthListener(activity, alertDialog, 1));
                    alertDialog.show();
                    // Posting defers the scroll until the panel has been laid out.
                    linkPanel.post(new ScrollToTopRunnable(linkPanel, 1));
                }
                return;
            }
            default: {
                Pair[] pairArr = new Pair[3];
                CardLoginClient client = CardLoginClient.INSTANCE;
                pairArr[0] = new Pair("card", card);
                String deviceId = client.getDeviceId(activity);
                pairArr[1] = new Pair("mac", deviceId);
                pairArr[2] = new Pair("soft", "妈宝");
                // Query parameters are the card, the device id sent as "mac", and a fixed soft
                // name; a null reply leaves unbindResult null, and it is posted unchanged.
                JSONObject httpGetJson = CardLoginClient.httpGetJson("/PAwXPCZgO812Uk0VGfZ03yjO/", MapsKt.mapOf(pairArr));
                Object unbindResult = null;
                if (httpGetJson != null) {
                    int optInt = httpGetJson.optInt("status", 0);
                    JSONObject optJSONObject = httpGetJson.optJSONObject("data");
                    String str2 = null;
                    Object result = null;
                    if (optJSONObject != null) {
                        str2 = optJSONObject.optString("data");
                        result = str2;
                    }
                    // A missing "data" object yields an empty message instead of null.
                    if (result == null) {
                        str2 = "";
                        result = str2;
                    }
                    // A non-blank payload is decrypted; if decryption throws, the failure is
                    // caught and the raw payload is kept as the message.
                    if (!StringsKt.isBlank(str2)) {
                        Object decrypted;
                        try {
                            decrypted = CardLoginClient.decrypt(str2);
                        } catch (Throwable e) {
                            decrypted = ResultKt.createFailure(e);
                        }
                        if (!(decrypted instanceof Result.Failure)) {
                            result = decrypted;
                        }
                    }
                    // Only status 2000 counts as success. A blank message becomes a default text,
                    // e.g. status 500 with no message gives the failure text with "500" in it.
                    boolean success = optInt == 2000;
                    String message = StringsKt.trim((String) result).toString();
                    boolean isBlank = StringsKt.isBlank(message);
                    if (success) {
                        if (isBlank) {
                            message = "解绑成功";
                        }
                    } else if (isBlank) {
                        message = "解绑失败（状态码 " + optInt + "）";
                    }
                    unbindResult = new UnbindResult(success, optInt, message);
                }
                activity.runOnUiThread(new TaskRunnable(activity, 2, unbindResult));
                return;
            }
        }
    }
}
