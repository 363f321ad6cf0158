package app.overlay;

import android.app.Service;

import app.callback.Listener;
import app.core.CoreUtils;
import app.core.LinkEntry;
import app.refs.LambdaBase;
import kotlin.text.StringsKt;
import app.types.Unit;

import java.util.List;

/**
 * One-argument callback. Kind 0 saves a bookmark at a start time; any other kind applies a group
 * choice to an existing entry.
 */
public final class SelectionLambda extends LambdaBase implements Listener {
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
                // p1 is the start position in seconds. The title is pendingUrl, or the URL itself
                // when pendingUrl is blank.
                long sec = ((Number) p1).longValue();
                FloatingBrowser browser = (FloatingBrowser) data;
                Service service = browser.service;
                String value = (String) context;
                String pendingUrl = browser.pendingUrl;
                CoreUtils.addBookmark(service, value, StringsKt.isBlank(pendingUrl) ? value : pendingUrl, "默认", sec);
                ((Listener) callback).invoke(Boolean.TRUE);
                return unit;
            }
            default: {
                int group = ((Number) p1).intValue();
                List groups = (List) data;
                // the last entry opens the "new group" dialog
                if (group == groups.size() - 1) {
                    FloatingPanel panel = (FloatingPanel) context;
                    GroupInputLambda onCreate = new GroupInputLambda(panel, (LinkEntry) callback, 1);
                    List sites = FloatingPanel.recommendedSites;
                    panel.showInputDialog("新建分组", "", "分组名称", "创建", false, onCreate);
                } else {
                    FloatingPanel panel = (FloatingPanel) context;
                    CoreUtils.moveToCategory(panel.appContext, ((LinkEntry) callback).url, (String) groups.get(group));
                    panel.refreshContent();
                }
                return unit;
            }
        }
    }
}
