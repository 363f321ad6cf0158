/*
 * One-argument callback whose untyped data, context and callback fields mean different things per
 * kind. For kind 0, p1 is a position in seconds, data the FloatingBrowser, context the URL and
 * callback a Function1 told TRUE after saving. For other kinds, p1 is a chosen index into the
 * group list in data, context is the FloatingPanel and callback the LinkEntry being moved.
 */
package app.overlay;

import android.app.Service;

import kotlin.jvm.functions.Function1;
import app.core.ListUtils;
import app.core.LinkEntry;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.Unit;

import java.util.List;

public final class SelectionLambda extends Lambda implements Function1 {
    public final int kind;

    public final Object data;

    public final Object context;

    public final Object callback;

    public SelectionLambda(Object data, Object context, Object callback, int kind) {
        super(1);
        this.kind = kind;
        this.data = data;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object p1) {
        Unit unit = Unit.INSTANCE;
        int kind = this.kind;
        Object callback = this.callback;
        Object context = this.context;
        Object data = this.data;
        switch (kind) {
            case 0: {
                long sec = ((Number) p1).longValue();
                FloatingBrowser browser = (FloatingBrowser) data;
                Service service = browser.service;
                String value = (String) context;
                String pendingUrl = browser.pendingUrl;
                // The bookmark goes into "默认", titled with pendingUrl unless it is blank, in which
                // case the URL doubles as the title.
                ListUtils.addBookmark(service, value, StringsKt.isBlank(pendingUrl) ? value : pendingUrl, "默认", sec);
                ((Function1) callback).invoke(Boolean.TRUE);
                return unit;
            }
            default: {
                // Index of the tapped option in groups. With four entries, index 3 opens the
                // new-group dialog, while index 1 moves the entry into groups.get(1).
                int group = ((Number) p1).intValue();
                List groups = (List) data;
                // the last entry opens the "new group" dialog
                if (group == groups.size() - 1) {
                    FloatingPanel panel = (FloatingPanel) context;
                    HistoryMenuAction onCreate = new HistoryMenuAction(panel, (LinkEntry) callback, 1);
                    List sites = FloatingPanel.Companion.getPages();
                    panel.showInputDialog("新建分组", "", "分组名称", "创建", false, onCreate);
                } else {
                    FloatingPanel panel = (FloatingPanel) context;
                    // Moves the entry, identified by its url, into the chosen group name, then
                    // redraws the panel.
                    ListUtils.moveToGroup(panel.appContext, ((LinkEntry) callback).url, (String) groups.get(group));
                    panel.refreshContent();
                }
                return unit;
            }
        }
    }
}
