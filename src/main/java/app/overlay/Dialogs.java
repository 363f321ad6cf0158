/*
 * Builds overlay dialogs as full-screen dimmed windows, each with a centred card. open adds the
 * title, adds the window and records it in OPEN. A shared BooleanRef per dialog makes every close
 * path go through dismiss only once. cancel and submit also hide the keyboard and then run the
 * caller's callbacks. closeAll removes whatever is still listed without running any callback. All
 * methods expect a Service, whose WindowManager hosts the windows.
 */
package app.overlay;

import android.app.Service;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.dorlarel.phone.OverlayService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import util.DisplayUtils;

/**
 * The overlay dialogs: input, choice and confirm windows added from the service through the
 * WindowManager.
 */
public final class Dialogs {
    /** The dialog windows now on screen, for the service's stop to take away. */
    private static final List<FrameLayout> OPEN = new ArrayList<>();

    private Dialogs() {
    }

    /** A full-screen dimmed window holding a card; a tap outside the card or Back runs onCancel. */
    private static FrameLayout open(Service svc, WindowManager wm, String title, LinearLayout card, boolean focusable, Function0 onCancel) {
        // Back is handled on ACTION_UP only, so the press and release do not both cancel.
        FrameLayout root = new FrameLayout(svc) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onCancel.invoke();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        root.setBackgroundColor(0x99000000);
        // Any tap on the dim area outside the card cancels.
        root.setOnClickListener(v -> onCancel.invoke());
        int pad = DisplayUtils.dp(svc, 16f);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, pad);
        // The card is clickable so taps on it are consumed and never reach the root's cancel
        // listener.
        card.setClickable(true);
        card.setBackground(DisplayUtils.roundedBackground(svc, 0xF2222833, DisplayUtils.dp(svc, 14f), 0x33FFFFFF, 1));
        // While immersive the card can be see-through; its texts keep their colour.
        if (svc instanceof OverlayService && ((OverlayService) svc).immersive && DisplayUtils.prefs(svc).getBoolean("immersive_dialog_transparent", false)) {
            // The alpha is 0x59 out of 255, about 35% opaque. Only the background drawable
            // changes, so the texts stay solid.
            card.getBackground().setAlpha(0x59);
        }
        TextView head = new TextView(svc);
        head.setText(title);
        head.setTextSize(16f);
        head.setTextColor(0xFFFFFFFF);
        // The title goes in at index 0, above content the caller already added to the card.
        card.addView(head, 0);
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(DisplayUtils.dp(svc, 300f), -2, Gravity.CENTER);
        root.addView(card, clp);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                focusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The window resizes for the keyboard and asks for it to be shown.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        wm.addView(root, lp);
        // Every opened window is listed here until dismiss or closeAll removes it.
        OPEN.add(root);
        return root;
    }

    private static TextView button(Service svc, String text, boolean primary) {
        TextView b = new TextView(svc);
        b.setText(text);
        b.setTextColor(0xFFFFFFFF);
        b.setGravity(Gravity.CENTER);
        int p = DisplayUtils.dp(svc, 8f);
        b.setPadding(p * 2, p, p * 2, p);
        b.setBackground(DisplayUtils.roundedBackground(svc, primary ? 0xFF3D7BFF : 0x33FFFFFF, p, 0, 0));
        return b;
    }

    private static LinearLayout buttons(Service svc, View... views) {
        LinearLayout row = new LinearLayout(svc);
        row.setGravity(Gravity.END);
        // As wide as the card, so that END puts the buttons at its right.
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        for (View v : views) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.leftMargin = DisplayUtils.dp(svc, 8f);
            lp.topMargin = DisplayUtils.dp(svc, 12f);
            row.addView(v, lp);
        }
        return row;
    }

    /** Choice list: a tap picks one item's index; 取消 or a tap outside runs onDismiss (may be null). */
    public static void showChoice(Service svc, String title, List options, Function0 onDismiss, Function1 onPick) {
        WindowManager wm = svc.getSystemService(WindowManager.class);
        // This flag is shared by every close path of this dialog, so the window is removed only
        // once.
        Ref.BooleanRef dismissed = new Ref.BooleanRef();
        LinearLayout card = new LinearLayout(svc);
        LinearLayout list = new LinearLayout(svc);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(svc);
        scroll.addView(list);
        card.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
        // The cancel lambda needs the root before open returns it. The array is filled right
        // after, before any tap can run the lambda.
        FrameLayout[] holder = new FrameLayout[1];
        TextView cancel = button(svc, "取消", false);
        card.addView(buttons(svc, cancel));
        // Choice dialogs are not focusable.
        holder[0] = open(svc, wm, title, card, false, () -> {
            dismiss(dismissed, wm, holder[0]);
            if (onDismiss != null) onDismiss.invoke();
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < options.size(); i++) {
            TextView item = new TextView(svc);
            item.setText(String.valueOf(options.get(i)));
            item.setTextColor(0xFFFFFFFF);
            item.setTextSize(15f);
            int p = DisplayUtils.dp(svc, 10f);
            item.setPadding(p, p, p, p);
            // Each item listener is built after holder[0] is set, so it receives the actual root.
            // The index i is the value handed to onPick.
            item.setOnClickListener(new DismissClickListener(onPick, i, dismissed, wm, holder[0]));
            list.addView(item);
        }
        cancel.setOnClickListener(new DialogButtonListener(onDismiss, dismissed, wm, holder[0], 1));
    }

    /**
     * Input: OK or the keyboard's go/search/done hands the trimmed text to onOk (blank text only when
     * allowEmpty); 取消, Back or a tap outside only closes. after runs whenever the window closes.
     */
    public static void showInput(Service svc, String title, String defaultText, String hint, String okLabel, Function1 onOk, boolean allowEmpty, Function0 after) {
        WindowManager wm = svc.getSystemService(WindowManager.class);
        Ref.BooleanRef dismissed = new Ref.BooleanRef();
        LinearLayout card = new LinearLayout(svc);
        EditText edit = new EditText(svc);
        edit.setSingleLine(true);
        edit.setText(defaultText);
        edit.setHint(hint);
        edit.setTextColor(0xFFFFFFFF);
        edit.setHintTextColor(0x88FFFFFF);
        // With allowEmpty the field uses a URI keyboard with a Go key; otherwise it uses plain
        // text with Done.
        edit.setInputType(allowEmpty ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI : InputType.TYPE_CLASS_TEXT);
        edit.setImeOptions(allowEmpty ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_DONE);
        card.addView(edit, new LinearLayout.LayoutParams(-1, -2));
        TextView cancel = button(svc, "取消", false);
        TextView ok = button(svc, okLabel, true);
        card.addView(buttons(svc, cancel, ok));
        FrameLayout[] holder = new FrameLayout[1];
        holder[0] = open(svc, wm, title, card, true, () -> {
            cancel(dismissed, svc, after, edit, wm, holder[0]);
            return kotlin.Unit.INSTANCE;
        });
        FrameLayout root = holder[0];
        OverlayDetachAction cancelAction = new OverlayDetachAction(dismissed, svc, after, edit, wm, root);
        // This replaces the tap-outside listener that open installed on the root.
        root.setOnClickListener(v -> cancelAction.invoke());
        cancel.setOnClickListener(new EditConfirmListener(dismissed, svc, after, edit, wm, root));
        OverlayAttachAction submit = new OverlayAttachAction(edit, allowEmpty, onOk, dismissed, svc, after, wm, root);
        ok.setOnClickListener(v -> submit.invoke());
        // The keyboard's action key is routed to its own listener; submit checks the same blank
        // rule as the OK button.
        edit.setOnEditorActionListener(new DoneEditorListener(edit, allowEmpty, onOk, dismissed, svc, after, wm, root));
        // Focus is requested so the keyboard shown by the window's soft-input state types into
        // this field.
        edit.requestFocus();
    }

    /** Cancel: closes the window and the keyboard, then runs action (may be null). */
    public static void cancel(Ref.BooleanRef dismissed, Service svc, Function0 action, EditText edit, WindowManager wm, FrameLayout root) {
        // After the dialog has closed, a second tap or Back does nothing.
        if (dismissed.element) return;
        // The keyboard is hidden while the field still has its window token, before the window is
        // removed.
        hideKeyboard(svc, edit);
        dismiss(dismissed, wm, root);
        if (action != null) action.invoke();
    }

    /** Submit: blank text is refused unless allowEmpty; otherwise closes, hands the text on, then runs after. */
    public static void submit(EditText edit, boolean allowEmpty, Function1 onOk, Ref.BooleanRef dismissed, Service svc, Function0 after, WindowManager wm, FrameLayout root) {
        if (dismissed.element) return;
        // The text is trimmed first: "  abc " becomes "abc", and "   " becomes empty.
        String text = StringsKt.trim((CharSequence) edit.getText().toString()).toString();
        if (text.isEmpty() && !allowEmpty) {
            // A blank refusal only shows a toast, and the dialog stays open for another try.
            DisplayUtils.showToast(svc, "请输入内容");
            return;
        }
        hideKeyboard(svc, edit);
        // The window is removed before onOk runs, and after runs last.
        dismiss(dismissed, wm, root);
        onOk.invoke(text);
        if (after != null) after.invoke();
    }

    /** Removes the dialog's window once. */
    public static void dismiss(Ref.BooleanRef dismissed, WindowManager wm, FrameLayout root) {
        if (dismissed.element) return;
        // The flag is set before removal, so a removeView failure still marks the dialog closed.
        // The catch swallows that failure.
        dismissed.element = true;
        OPEN.remove(root);
        try {
            wm.removeView(root);
        } catch (Throwable ignored) {
        }
    }

    /** Removes every dialog window still on screen, running none of their actions. */
    public static void closeAll(WindowManager wm) {
        // Each listed window is removed while ignoring failures. The dialogs' dismissed flags stay
        // false, so a later dismiss tries removeView again and its catch absorbs the error.
        for (FrameLayout root : OPEN) {
            try {
                wm.removeView(root);
            } catch (Throwable ignored) {
            }
        }
        OPEN.clear();
    }

    private static void hideKeyboard(Service svc, EditText edit) {
        InputMethodManager imm = svc.getSystemService(InputMethodManager.class);
        // With no input method service, nothing is hidden.
        if (imm != null) imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static void showInput(android.content.Context ctx, String title, String defaultText, String hint, String okLabel, Function1 onOk, Function0 after) {
        // The context must be a Service or the cast throws. This overload always allows empty
        // text.
        showInput((Service) ctx, title, defaultText, hint, okLabel, onOk, true, after);
    }

    /** Confirm: 确定 runs onOk, 取消 or a tap outside only closes. */
    public static void showConfirm(Service svc, String title, String message, Function0 onOk) {
        WindowManager wm = svc.getSystemService(WindowManager.class);
        Ref.BooleanRef dismissed = new Ref.BooleanRef();
        LinearLayout card = new LinearLayout(svc);
        TextView msg = new TextView(svc);
        msg.setText(message);
        msg.setTextColor(0xDDFFFFFF);
        card.addView(msg);
        TextView cancel = button(svc, "取消", false);
        TextView ok = button(svc, "确定", true);
        card.addView(buttons(svc, cancel, ok));
        FrameLayout[] holder = new FrameLayout[1];
        // Confirm dialogs are not focusable, so outside taps close them but key events do not
        // reach them.
        holder[0] = open(svc, wm, title, card, false, () -> {
            dismiss(dismissed, wm, holder[0]);
            return kotlin.Unit.INSTANCE;
        });
        cancel.setOnClickListener(new DialogButtonListener(null, dismissed, wm, holder[0], 1));
        ok.setOnClickListener(new DialogButtonListener(onOk, dismissed, wm, holder[0], 0));
    }
}
