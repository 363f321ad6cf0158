/*
 * Runs one of two actions picked by mode. Mode 0 opens a FoundUrl target's url through the
 * activity; any other mode reads an EditText target and asks for confirmation before unbinding the
 * card key typed there.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.EditText;

import com.dorlarel.phone.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import util.DisplayUtils;

// ----- 0：打开公告里的链接；1：确认后解绑输入的卡密 -----
public final class CardActionTask implements Function0<Unit> {
    public final MainActivity activity;
    /**
     * Its type must match mode: FoundUrl for 0 and EditText for any other value, otherwise the
     * cast in invoke throws a ClassCastException.
     */
    public final Object target;
    public final int mode;

    public CardActionTask(MainActivity activity, Object target, int mode) {
        this.activity = activity;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.openUrl(((FoundUrl) this.target).url);
                break;
            default: {
                // Whitespace is trimmed so the confirmation and UnbindClickListener get the bare
                // key; an empty or blank field only shows a toast and opens no dialog.
                String card = StringsKt.trim(((EditText) this.target).getText().toString()).toString();
                if (StringsKt.isBlank(card)) {
                    DisplayUtils.showToast(activity, "请先输入要解绑的卡密");
                    break;
                }
                // Unbinding itself is left to UnbindClickListener on the positive button; the
                // negative button only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("解绑")
                        .setMessage("确定把卡密从本机解绑吗？")
                        .setPositiveButton("解绑", new UnbindClickListener(activity, card))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
