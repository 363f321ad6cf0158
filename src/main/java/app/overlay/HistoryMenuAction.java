package app.overlay;

import android.content.Context;

import java.util.ArrayList;

import app.base.Unit;
import app.core.Intrinsics;
import app.core.LinkEntry;
import app.core.UrlUtils;
import app.functions.Listener;
import app.refs.LambdaBase;
import kotlin.text.StringsKt;
import app.util.ListUtils;

/**
 * One listener shared by several menus, chosen by mode. Mode 0 handles the history menu (copy URL,
 * copy title, delete). Mode 1 receives a typed group name. Any other mode handles copy URL, copy
 * title, a group picker and removeBookmark.
 */
public final class HistoryMenuAction extends LambdaBase implements Listener {
    public final int mode;
    public final LinkListPanel owner;
    public final LinkEntry item;

    public HistoryMenuAction(LinkListPanel panel, LinkEntry linkEntry, int i4) {
        super(1);
        this.mode = i4;
        this.owner = panel;
        this.item = linkEntry;
    }

    @Override
    public final Object invoke(Object obj) {
        int i4 = this.mode;
        LinkListPanel panel = this.owner;
        LinkEntry linkEntry = this.item;
        switch (i4) {
            case 0:
                // Every mode except 1 expects a Number index. Passing any other type throws
                // ClassCastException.
                handleAction(((Number) obj).intValue());
                break;
            case 1:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "name");
                // The name is trimmed before it is passed on, so surrounding spaces never reach
                // moveToGroup.
                Intrinsics.moveToGroup(panel.appContext, linkEntry.url, StringsKt.trim(str).toString());
                break;
            default:
                handleAction(((Number) obj).intValue());
                break;
        }
        return Unit.INSTANCE;
    }

    public final void handleAction(int which) {
        int i4 = this.mode;
        LinkEntry linkEntry = this.item;
        LinkListPanel panel = this.owner;
        switch (i4) {
            case 0:
                // The label defaults to the title label. Index 0 swaps it for the URL label before
                // copying the url.
                String str = "标题";
                if (which == 0) {
                    str = "网址";
                    LinkListPanel.copyToClipboard(panel, str, linkEntry.url);
                    break;
                } else if (which == 1) {
                    LinkListPanel.copyToClipboard(panel, str, linkEntry.title);
                    break;
                } else if (which == 2) {
                    // Remove every history entry pointing to the same URL
                    Context context = panel.appContext;
                    String str2 = linkEntry.url;
                    Intrinsics.checkNotNullParameter(context, "c");
                    Intrinsics.checkNotNullParameter(str2, "url");
                    // A missing "history" key hands null to parseEntries. Entries are matched with
                    // isSameUrl rather than equals, so every stored variant of the URL is dropped.
                    ArrayList links = Intrinsics.parseEntries(context.getSharedPreferences("lanren_prefs", 0).getString("history", null));
                    ArrayList arrayList = new ArrayList();
                    for (Object obj : links) {
                        if (!UrlUtils.isSameUrl(((LinkEntry) obj).url, str2)) {
                            arrayList.add(obj);
                        }
                    }
                    ArrayList arrayList2 = ListUtils.toMutableList(arrayList);
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so refreshContent below already reads the filtered list.
                    context.getSharedPreferences("lanren_prefs", 0).edit().putString("history", Intrinsics.serializeEntries(arrayList2)).apply();
                    panel.refreshContent();
                    break;
                }
                // An index outside 0..2 does nothing.
                break;
            default:
                String str3 = "标题";
                if (which == 0) {
                    str3 = "网址";
                    LinkListPanel.copyToClipboard(panel, str3, linkEntry.url);
                    break;
                } else if (which == 1) {
                    LinkListPanel.copyToClipboard(panel, str3, linkEntry.title);
                    break;
                } else if (which == 2) {
                    ArrayList groups = ListUtils.toMutableList(Intrinsics.loadGroupNames(panel.appContext));
                    // The new-group entry is appended last, at index groups.size() - 1. The same
                    // list is given to both SelectionLambda and the dialog.
                    groups.add("＋ 新建分组…");
                    SelectionLambda selectionLambda = new SelectionLambda(groups, panel, linkEntry, 1);
                    androidx.lifecycle.d0_2.b(panel.service, "移动到分组", groups, null, selectionLambda);
                    break;
                } else if (which == 3) {
                    Intrinsics.removeBookmark(panel.appContext, linkEntry.url);
                    panel.refreshContent();
                    break;
                }
                // An index outside 0..3 does nothing.
                break;
        }
    }
}
