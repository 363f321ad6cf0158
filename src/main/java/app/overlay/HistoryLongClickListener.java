/*
 * Shows a long-press choice dialog for one link entry, titled with the entry's title, through
 * Dialogs.showChoice on the panel's service. Kind 0 offers the history menu. Any other kind offers
 * the favourites menu, which adds a move-to-group option. The chosen option goes to a
 * HistoryMenuAction built from the same panel and entry.
 */
package app.overlay;

import kotlin.collections.CollectionsKt;

import android.view.View;

import java.util.List;

import app.core.LinkEntry;

public final class HistoryLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final FloatingPanel owner;
    public final LinkEntry entry;

    /**
     * kind is stored as given; only 0 is special, and every other value selects the favourites
     * menu and action kind 2.
     */
    public HistoryLongClickListener(FloatingPanel reference, LinkEntry linkEntry, int kind) {
        this.kind = kind;
        this.owner = reference;
        this.entry = linkEntry;
    }

    // kind 0：历史记录的长按菜单；其余：收藏的长按菜单
    @Override
    public final boolean onLongClick(View view) {
        FloatingPanel panel = owner;
        LinkEntry linkEntry = entry;
        // Each menu is paired with an HistoryMenuAction of the matching kind: 0 for history, 2 for
        // favourites. Returning true consumes the long press, so no click follows it.
        switch (this.kind) {
            case 0: {
                List options = CollectionsKt.listOf(new String[]{"复制网址", "复制标题", "删除这条历史"});
                HistoryMenuAction action = new HistoryMenuAction(panel, linkEntry, 0);
                Dialogs.showChoice(panel.service, linkEntry.title, options, null, action);
                return true;
            }
            default: {
                List options = CollectionsKt.listOf(new String[]{"复制网址", "复制标题", "移动到其他分组", "删除收藏"});
                HistoryMenuAction action = new HistoryMenuAction(panel, linkEntry, 2);
                Dialogs.showChoice(panel.service, linkEntry.title, options, null, action);
                return true;
            }
        }
    }
}
