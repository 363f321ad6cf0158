/*
 * Builds and shows the add-favourite dialog as a system overlay, given the page's position. The
 * name and address are prefilled from page, or left empty when page is null. Groups come from
 * ListUtils.loadGroups, with the panel's selected group preselected. After show, the save button
 * gets a BookmarkSaveListener holding the fields, the loaded group list and a holder with the
 * dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.core.ListUtils;
import app.overlay.BookmarkSaveListener;
import app.overlay.FloatingPanel;
import app.overlay.PageInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * The ＋ 收藏 dialog (kind 1), given the page's playing position in seconds: name, address, group
 * and position (mm:ss), saved by BookmarkSaveListener.
 */
public final class FavoriteDialogTask extends Lambda implements Function1 {
    public final FloatingPanel panel;
    public final int kind;
    public final PageInfo page;

    public FavoriteDialogTask(FloatingPanel panel, int kind, PageInfo page) {
        super(1);
        this.panel = panel;
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final Object invoke(Object seconds) {
        // Any Number is accepted; a fractional value is truncated by longValue.
        long sec = ((Number) seconds).longValue();
        ContextThemeWrapper wrapper = new ContextThemeWrapper(panel.service, android.R.style.Theme_DeviceDefault_Dialog_Alert);
        LinearLayout layout = new LinearLayout(wrapper);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = panel.dp(16f);
        layout.setPadding(pad, panel.dp(8f), pad, 0);
        EditText name = FloatingPanel.addInputField(layout, wrapper, panel, "名称", page != null ? page.title : "", "网页名称", false);
        EditText url = FloatingPanel.addInputField(layout, wrapper, panel, "网址", page != null ? page.url : "", "https://", true);
        TextView groupLabel = new TextView(wrapper);
        groupLabel.setText("分组");
        layout.addView(groupLabel);
        List<String> groups = ListUtils.loadGroups(panel.appContext);
        Spinner spinner = new Spinner(wrapper);
        spinner.setAdapter(new ArrayAdapter<>(wrapper, android.R.layout.simple_spinner_dropdown_item, groups));
        // indexOf returns -1 when the selected group is not in the list, and max then falls back
        // to the first entry.
        spinner.setSelection(Math.max(0, groups.indexOf(panel.selectedGroup)));
        layout.addView(spinner);
        // Only positive positions are prefilled, through formatDuration; 0 leaves the field empty
        // so its mm:ss hint shows.
        EditText progress = FloatingPanel.addInputField(layout, wrapper, panel, "播放进度", sec > 0 ? ListUtils.formatDuration(sec) : "", "mm:ss", false);
        AlertDialog dialog = new AlertDialog.Builder(wrapper).setTitle("添加收藏").setView(layout)
                .setNegativeButton("取消", null).setPositiveButton("保存", null).create();
        // TYPE_APPLICATION_OVERLAY lets the dialog appear from the service context, which has no
        // activity window to attach to.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // The dialog reaches BookmarkSaveListener through this Ref holder.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        holder.element = dialog;
        dialog.show();
        // getButton returns the button only after the dialog has been shown, so this call must
        // follow show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new BookmarkSaveListener(name, url, progress, spinner, panel, groups, holder));
        return Unit.INSTANCE;
    }
}
