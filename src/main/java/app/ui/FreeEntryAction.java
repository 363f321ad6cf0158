package app.ui;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dorlarel.phone.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

// ----- 「进入」：用输入的卡密登录，留空为免费进入 -----
public final class FreeEntryAction implements Function0<Unit> {
    public final MainActivity activity;
    public final EditText cardInput;
    public final CheckBox autoLoginBox;

    public FreeEntryAction(MainActivity activity, EditText cardInput, CheckBox autoLoginBox) {
        this.activity = activity;
        this.cardInput = cardInput;
        this.autoLoginBox = autoLoginBox;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        if (!activity.overlayRequested) {
            activity.overlayRequested = true;
            String card = StringsKt.trim(this.cardInput.getText().toString()).toString();
            if (activity.dialogMessageView != null) {
                activity.dialogMessageView.setText("正在登录…");
            }
            new Thread(new UpdateInfoLoader(activity, card, this.autoLoginBox.isChecked(), 1)).start();
        }
        return Unit.INSTANCE;
    }
}
