/*
 * One-argument callback serving three menu behaviours, chosen by mode. Mode 0 handles a history
 * entry's menu choice, and mode 1 receives a group name for the bookmark's URL. Any other mode
 * handles a bookmark's menu choice. Choices arrive as a Number index and go to handleAction, while
 * a group name arrives as a String. History deletion rewrites the "history" string in the
 * "lanren_prefs" SharedPreferences and then refreshes the panel; every invocation returns Unit.
 */
package app.overlay;

import android.content.Context;

import java.util.ArrayList;

import kotlin.Unit;
import app.core.ListUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import app.core.LinkEntry;
import app.core.UrlUtils;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class HistoryMenuAction extends Lambda implements Function1 {
    /**
     * Only 0 and 1 have their own branches in invoke; every other value falls through to the
     * bookmark menu.
     */
    public final int mode;
    public final FloatingPanel owner;
    public final LinkEntry item;

    public HistoryMenuAction(FloatingPanel panel, LinkEntry linkEntry, int i4) {
        super(1);
        this.mode = i4;
        this.owner = panel;
        this.item = linkEntry;
    }

    @Override
    public final Object invoke(Object obj) {
        int i4 = this.mode;
        FloatingPanel panel = this.owner;
        LinkEntry linkEntry = this.item;
        switch (i4) {
            case 0:
                handleAction(((Number) obj).intValue());
                break;
            case 1:
                // Mode 1 expects a String argument; the menu modes expect a Number.
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "name");
                // Surrounding whitespace is trimmed first, so " Work " is stored as the group
                // "Work".
                ListUtils.moveToGroup(panel.appContext, linkEntry.url, StringsKt.trim(str).toString());
                break;
            default:
                handleAction(((Number) obj).intValue());
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * which is the tapped menu index; indexes with no branch do nothing. History menu: 0 copies
     * the URL, 1 the title, 2 deletes the entry. Bookmark menu: 0 and 1 the same, 2 opens the
     * group picker, 3 removes the bookmark.
     */
    public final void handleAction(int which) {
        int i4 = this.mode;
        LinkEntry linkEntry = this.item;
        FloatingPanel panel = this.owner;
        switch (i4) {
            case 0:
                // The title label is the default; index 0 replaces it with the URL label before
                // copying.
                String str = "标题";
                if (which == 0) {
                    str = "网址";
                    FloatingPanel.copyToClipboard(panel, str, linkEntry.url);
                    break;
                } else if (which == 1) {
                    FloatingPanel.copyToClipboard(panel, str, linkEntry.title);
                    break;
                } else if (which == 2) {
                    // Remove every history entry pointing to the same URL
                    Context context = panel.appContext;
                    String str2 = linkEntry.url;
                    Intrinsics.checkNotNullParameter(context, "c");
                    Intrinsics.checkNotNullParameter(str2, "url");
                    // A missing "history" key hands null to parseLinkEntries. Entries are matched with
                    // isSameUrl rather than equals, so every stored variant of the URL is dropped.
                    ArrayList links = ListUtils.parseLinkEntries(context.getSharedPreferences("lanren_prefs", 0).getString("history", null));
                    ArrayList arrayList = new ArrayList();
                    for (Object obj : links) {
                        if (!UrlUtils.isSameUrl(((LinkEntry) obj).url, str2)) {
                            arrayList.add(obj);
                        }
                    }
                    // The filtered list is what gets saved, replacing the whole stored history
                    // string.
                    ArrayList arrayList2 = (ArrayList) CollectionsKt.toMutableList(arrayList);
                    context.getSharedPreferences("lanren_prefs", 0).edit().putString("history", ListUtils.serialize(arrayList2)).apply();
                    // Refreshing redraws the panel so the deleted row disappears.
                    panel.refreshContent();
                    break;
                }
                break;
            default:
                String str3 = "标题";
                if (which == 0) {
                    str3 = "网址";
                    FloatingPanel.copyToClipboard(panel, str3, linkEntry.url);
                    break;
                } else if (which == 1) {
                    FloatingPanel.copyToClipboard(panel, str3, linkEntry.title);
                    break;
                } else if (which == 2) {
                    // The existing groups plus one trailing new-group entry, so the last index in
                    // the dialog is the new-group choice.
                    ArrayList groups = (ArrayList) CollectionsKt.toMutableList(ListUtils.loadGroups(panel.appContext));
                    groups.add("＋ 新建分组…");
                    // The same list is handed to the dialog and to SelectionLambda, so a chosen
                    // index matches the entry shown.
                    SelectionLambda selectionLambda = new SelectionLambda(groups, panel, linkEntry, 1);
                    Dialogs.showChoice(panel.service, "移动到分组", groups, null, selectionLambda);
                    break;
                } else if (which == 3) {
                    // Removal is keyed by URL, then the panel is redrawn.
                    ListUtils.removeBookmark(panel.appContext, linkEntry.url);
                    panel.refreshContent();
                    break;
                }
                break;
        }
    }
}
