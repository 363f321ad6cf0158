/*
 * Builds and manages a floating window, added through WindowManager, with a row of three tab
 * buttons above a content area that is rebuilt for the selected tab. The tabs show a filtered
 * favorites list beside recommended links, a history list grouped by date, or a view supplied by
 * contentProvider. showTab is the entry point: it resets filters when the tab changes, resizes
 * layoutParams from the screen size, attaches or updates rootLayout, and then calls
 * refreshContent, which reads both lists from shared preferences every time. isShowing, tabIndex,
 * searchQuery and selectedGroup are the shared state that showTab, hide and refreshContent read.
 * openUrl and showInputDialog hide the window before handing off to the browser or a dialog.
 */
package app.overlay

import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import util.DisplayUtils
import app.core.LinkEntry
import app.core.ListUtils.formatDuration
import app.core.ListUtils.loadGroups
import app.core.ListUtils.parseLinkEntries as parseLinks
import app.nav.LinkContainer
import app.overlay.DragTouchListener as TabTouchListener
import app.overlay.HistoryLongClickListener as ItemLongPressListener
import app.overlay.MenuActionLambda as TabClickListener
import app.overlay.SeekRetryAction as ShowListenerAction
import app.overlay.ValueSetterLambda as GroupClickListener
import app.ui.ClickDispatcher
import app.ui.OverlayToggle
import clicks.ButtonClickListener
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 收藏夹 / 历史记录 面板：同一窗口内 [收藏夹|历史记录|设置] 切换，正文区按所选标签切内容。
 *   收藏夹：搜索 + 按分组筛选 + 卡片列表 + 推荐网址。
 *   历史记录：按 今日/昨日/具体日期 分组。
 * 标题栏按住拖动。
 */
class FloatingPanel(
    @JvmField val service: Service,
    @JvmField val controller: OverlayToggle,
    val contentProvider: () -> View
) {
    /**
     * Set only after a successful addView in showTab and cleared in hide. showTab uses it to
     * choose between adding and updating the window, and hide uses it to skip a removal.
     */
    @JvmField var isShowing: Boolean = false
    /**
     * refreshContent builds the favorites page for 0, the history page for 1, and the
     * contentProvider view for any other value. The tab buttons highlight indices 0, 1 and 2.
     */
    @JvmField var tabIndex: Int = 0
    /**
     * This is the same Service object as service. It serves as the Context for every view built in
     * refreshContent and for preference reads.
     */
    @JvmField val appContext: Service = service
    /**
     * This is the view attached to the window: the tab bar sits on top and contentFrame fills the
     * space below it.
     */
    val rootLayout: LinearLayout = LinearLayout(service)
    /**
     * refreshContent empties this frame and refills it on every call.
     */
    val contentFrame: FrameLayout = FrameLayout(service)

    /**
     * A single instance is mutated in place by updateLayoutSize and showTab, and the same object
     * is passed to both addView and updateViewLayout.
     */
    val layoutParams: WindowManager.LayoutParams

    /**
     * Category name used to filter favorites. The value "全部" disables the filter, and showTab
     * resets to it whenever the tab changes.
     */
    @JvmField var selectedGroup: kotlin.String
    /**
     * The history and favorites tabs share this query. It is trimmed before matching, and a blank
     * query matches every entry.
     */
    @JvmField var searchQuery: kotlin.String
    /**
     * These are nullable in type but assigned in init before any refresh. refreshContent styles
     * them through safe calls.
     */
    var tabFavorites: TextView?
    var tabHistory: TextView?
    var tabSettings: TextView?

    init {
        // getScreenSize goes through windowManager(), which falls back to service when
        // DisplayUtils.appContext is null.
        val size: Point = getScreenSize()
        // 窗口按屏幕 0.88 × 0.76 居中，再下移 24dp
        val w = (size.x.toFloat() * 0.88f).toInt()
        val h = (size.y.toFloat() * 0.76f).toInt()
        // The window type chosen here from DisplayUtils state is only the starting value, because
        // showTab recomputes lp.type before every addView.
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams(w, h, if (DisplayUtils.overlayEnabled && DisplayUtils.appContext != null) 2032 else 2038, 16778024, -3)
        // TOP|START gravity makes x and y plain offsets from the top-left corner, which the
        // centering arithmetic on the next lines relies on.
        lp.gravity = Gravity.TOP or Gravity.START
        lp.x = (size.x - w) / 2
        lp.y = ((size.y - h) / 2) + dp(24.0f)
        lp.alpha = 1.0f
        layoutParams = lp
        selectedGroup = "全部"
        searchQuery = ""
        rootLayout.orientation = LinearLayout.VERTICAL
        // A two-colour top-to-bottom gradient. The corner radius and 1dp stroke that follow
        // complete the panel frame.
        val panelBg: GradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(-149940960, -99938280))
        panelBg.cornerRadius = DisplayUtils.dpToPxFloat(service, 18.0f)
        panelBg.setStroke(dp(1.0f), 1728053247)
        rootLayout.background = panelBg
        // Clips children to the rounded background outline, so the content does not draw past the
        // corners.
        rootLayout.clipToOutline = true
        val tabs: LinearLayout = LinearLayout(service)
        tabs.orientation = LinearLayout.HORIZONTAL
        tabs.gravity = Gravity.CENTER_VERTICAL
        tabs.setPadding(dp(12.0f), dp(6.0f), dp(8.0f), dp(6.0f))
        // Each tab button hands its own code (5, 6 or 7) to TabClickListener. The same listener
        // class also receives codes 0–4 and 8–11 from toolbar chips built in refreshContent.
        tabFavorites = createTabButton("收藏夹", TabClickListener(this, 5))
        tabHistory = createTabButton("历史记录", TabClickListener(this, 6))
        tabSettings = createTabButton("设置", TabClickListener(this, 7))
        tabs.addView(tabFavorites)
        tabs.addView(tabHistory)
        tabs.addView(tabSettings)
        // With weight 1 and zero width, the hint takes all the width left between the tab buttons
        // and the close button.
        val draghint: TextView = TextView(service)
        draghint.text = "⠿  按住拖动"
        draghint.textSize = 9.0f
        draghint.setTextColor(1728053247)
        draghint.gravity = Gravity.CENTER
        draghint.setPadding(dp(10.0f), 0, dp(10.0f), 0)
        draghint.layoutParams = LinearLayout.LayoutParams(0, -1, 1.0f)
        // New Ref holders are created for this single listener, so the mutable values it keeps
        // between touch events belong to this panel alone.
        draghint.setOnTouchListener(TabTouchListener(Ref.FloatRef(), Ref.FloatRef(), Ref.IntRef(), this@FloatingPanel, Ref.IntRef(), Ref.BooleanRef(), 2))
        tabs.addView(draghint)
        val closeBtn: TextView = TextView(service)
        closeBtn.text = "✕"
        closeBtn.textSize = 15.0f
        closeBtn.setTextColor(-1)
        closeBtn.gravity = Gravity.CENTER
        closeBtn.setPadding(dp(10.0f), dp(2.0f), dp(10.0f), dp(2.0f))
        closeBtn.isClickable = true
        // The close button is wired with code 5 and this panel.
        closeBtn.setOnClickListener(ButtonClickListener(5, this@FloatingPanel))
        tabs.addView(closeBtn)
        // The tab bar has a fixed height of 46dp.
        rootLayout.addView(tabs, LinearLayout.LayoutParams(-1, dp(46.0f)))
        // Zero height plus weight 1 gives contentFrame all the height left below the tab bar.
        rootLayout.addView(contentFrame, LinearLayout.LayoutParams(-1, 0, 1.0f))
    }

    /**
     * Builds a pill-shaped label. Selected chips get full white text and a stronger background;
     * the others get dimmer text. The click is routed through ClickDispatcher with code 5 wrapping
     * onClick, and the 5dp right margin spaces chips placed in a row.
     */
    fun createChip(text: kotlin.String, selected: Boolean, onClick: () -> Unit): TextView {
        val tv: TextView = TextView(appContext)
        tv.text = text
        tv.textSize = 10.5f
        tv.maxLines = 1
        // Keeps long group names or queries on a single line.
        tv.isSingleLine = true
        tv.setTextColor(if (selected) -1 else -1275068417)
        tv.setPadding(dp(8.0f), dp(4.0f), dp(8.0f), dp(4.0f))
        tv.background = roundedBackground(if (selected) -868385793 else 654311423, 9.0f)
        tv.isClickable = true
        tv.setOnClickListener(ClickDispatcher(5, onClick))
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-2, -2)
        lp.rightMargin = dp(5.0f)
        tv.layoutParams = lp
        return tv
    }

    /**
     * Converts dp to pixels through DisplayUtils for appContext. Every size in the panel goes
     * through this, so the layout follows the display density.
     */
    fun dp(value: Float): Int {
        return DisplayUtils.dpToPx(appContext, value)
    }

    /**
     * Centered placeholder text for an empty list. The tall vertical padding keeps it away from
     * the toolbar.
     */
    fun createEmptyView(text: kotlin.String): TextView {
        val tv: TextView = TextView(appContext)
        tv.text = text
        tv.textSize = 10.0f
        tv.setTextColor(-2130706433)
        tv.gravity = Gravity.CENTER
        tv.setPadding(dp(10.0f), dp(28.0f), dp(10.0f), dp(28.0f))
        return tv
    }

    /**
     * Resolved again on every call, preferring DisplayUtils.appContext when it is non-null. As a
     * result, add, update and remove use whichever context is current at that moment.
     */
    fun windowManager(): WindowManager {
        val ctx: Context = DisplayUtils.appContext ?: service
        return ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * runCatching swallows any failure from removeView. isShowing is cleared either way, so the
     * next showTab attempts a fresh addView.
     */
    fun hide() {
        if (!isShowing) {
            return
        }
        runCatching {
            windowManager().removeView(rootLayout)
        }
        isShowing = false
    }

    /**
     * The browser is shown before the URL is loaded. If browserOverlay is null, loadUrl is
     * skipped, but the panel still hides.
     */
    fun openUrl(url: kotlin.String) {
        val overlayService = controller.service
        overlayService.showBrowser(true)
        overlayService.browserOverlay?.loadUrl(url, 0L)
        hide()
    }

    /**
     * Returns a new drawable on each call, so no two views share one background object.
     */
    fun roundedBackground(color: Int, radiusDp: Float): GradientDrawable {
        val bg: GradientDrawable = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.setColor(color)
        bg.cornerRadius = DisplayUtils.dpToPxFloat(appContext, radiusDp)
        return bg
    }

    /**
     * prevTab is read before hide and handed to ShowListenerAction together with the panel.
     * controller.setRunning(true) is called before the dialog opens.
     */
    fun showInputDialog(title: kotlin.String, message: kotlin.String, defaultText: kotlin.String, hint: kotlin.String, isUrl: kotlin.Boolean, callback: (kotlin.String) -> Unit) {
        val prevTab: Int = tabIndex
        if (isShowing) {
            hide()
        }
        controller.setRunning(true)
        Dialogs.showInput(service, title, message, defaultText, hint, callback, isUrl, ShowListenerAction(this, prevTab))
    }

    /**
     * Rebuilds the whole content area from stored data. It first restyles the three tab buttons to
     * match tabIndex.
     */
    fun refreshContent() {
        // Each button is paired with its index. The selected one gets white text and a tinted
        // background; the others get dimmer text and a background with colour 0.
        val pairs = listOf(Pair(tabFavorites, 0), Pair(tabHistory, 1), Pair(tabSettings, 2))
        for ((tv, idx) in pairs) {
            val sel: Boolean = tabIndex == idx
            tv?.setTextColor(if (sel) -1 else -1275068417)
            tv?.background = roundedBackground(if (sel) 859667455 else 0, 10.0f)
        }
        val area: FrameLayout = contentFrame
        // Without this clear, each refresh would stack a new page under the old one.
        area.removeAllViews()
        when (tabIndex) {
            0 -> {
                val root: LinearLayout = LinearLayout(appContext)
                // Windows narrower than 560dp stack the list above the recommendations; wider ones
                // place them side by side. Example: 950 px at density 2.75 is about 345dp, which
                // gives vertical.
                root.orientation = if (layoutParams.width < dp(560.0f)) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                root.setPadding(dp(10.0f), dp(2.0f), dp(10.0f), dp(10.0f))
                val listCol: LinearLayout = LinearLayout(appContext)
                listCol.orientation = LinearLayout.VERTICAL
                // LinearLayout.HORIZONTAL is 0. A vertical root gives the list full width and
                // weighted height; a horizontal root gives it weighted width and full height.
                listCol.layoutParams = if (root.orientation != 0) LinearLayout.LayoutParams(-1, 0, 1.0f) else LinearLayout.LayoutParams(0, -1, 1.0f)
                val toolbar: LinearLayout = LinearLayout(appContext)
                toolbar.orientation = LinearLayout.HORIZONTAL
                toolbar.gravity = Gravity.CENTER_VERTICAL
                // The chip label shows the current query once one is set.
                val searchBtn: TextView = createChip(if (searchQuery.isBlank()) "🔍 搜索收藏" else "🔍 " + searchQuery, false, TabClickListener(this, 0))
                toolbar.addView(searchBtn)
                // The clear chip appears only while a non-blank query is active.
                if (!searchQuery.isBlank()) {
                    val clearBtn: TextView = createChip("✕ 清除", false, TabClickListener(this, 1))
                    toolbar.addView(clearBtn)
                }
                val addBtn: TextView = createChip("＋ 收藏", false, TabClickListener(this, 2))
                toolbar.addView(addBtn)
                val groupBtn: TextView = createChip("＋ 新建分组", false, TabClickListener(this, 3))
                toolbar.addView(groupBtn)
                val clearFavBtn = createChip("清空收藏", false, TabClickListener(this, 4))
                toolbar.addView(clearFavBtn)
                listCol.addView(toolbar)
                val filterRow: LinearLayout = LinearLayout(appContext)
                filterRow.orientation = LinearLayout.HORIZONTAL
                val allGroup = listOf("全部")
                // "全部" is appended after the stored groups, so the all chip is last in the row. A
                // chip is marked selected by plain string equality with selectedGroup.
                for (g: kotlin.String in loadGroups(appContext) + allGroup) {
                    val chip: TextView = createChip(g, selectedGroup == g, GroupClickListener(this, g, 0))
                    filterRow.addView(chip)
                }
                // Lets a long row of group chips scroll sideways instead of wrapping. The
                // scrollbar is hidden.
                val scroll: HorizontalScrollView = HorizontalScrollView(appContext)
                scroll.isHorizontalScrollBarEnabled = false
                scroll.addView(filterRow)
                val slp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-1, -2)
                slp.topMargin = dp(6.0f)
                slp.bottomMargin = dp(4.0f)
                listCol.addView(scroll, slp)
                val listContainer: LinearLayout = LinearLayout(appContext)
                listContainer.orientation = LinearLayout.VERTICAL
                // Trimming means surrounding spaces do not block matches, while searchQuery keeps
                // them for the chip label.
                val q: kotlin.String = searchQuery.trim().toString()
                // Read from preferences on every refresh, so the list shows what is stored at that
                // moment.
                val all = parseLinks(appContext.getSharedPreferences("lanren_prefs", 0).getString("bookmarks", null))
                val inGroup = ArrayList<LinkEntry>()
                // The group filter runs first; "全部" lets every entry through.
                for (link in all) {
                    if (selectedGroup == "全部" || link.category == selectedGroup) {
                        inGroup.add(link)
                    }
                }
                val items = ArrayList<LinkEntry>()
                for (i in inGroup) {
                    // Matching ignores case, so the query "abc" matches the title "ABCD" or any
                    // url containing it.
                    if (q.isBlank() || i.title.contains(q, true) || i.url.contains(q, true)) {
                        items.add(i)
                    }
                }
                // The list is empty after filtering in this case.
                if (items.isEmpty()) {
                    val emptyFav = createEmptyView("还没有收藏，点控制条上的 ☆ 收藏当前页面")
                    listContainer.addView(emptyFav)
                } else {
                    for (item in items) {
                        val card: LinearLayout = LinearLayout(appContext)
                        card.orientation = LinearLayout.HORIZONTAL
                        card.gravity = Gravity.CENTER_VERTICAL
                        card.setPadding(dp(8.0f), dp(7.0f), dp(8.0f), dp(7.0f))
                        card.background = roundedBackground(452984831, 10.0f)
                        card.isClickable = true
                        val bgText: TextView = TextView(appContext)
                        bgText.text = item.category
                        bgText.textSize = 9.0f
                        bgText.setTextColor(-6503169)
                        bgText.setPadding(dp(6.0f), dp(1.0f), dp(6.0f), dp(1.0f))
                        bgText.background = roundedBackground(775781375, 7.0f)
                        val tlp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-2, -2)
                        tlp.rightMargin = dp(8.0f)
                        card.addView(bgText, tlp)
                        val col: LinearLayout = LinearLayout(appContext)
                        col.orientation = LinearLayout.VERTICAL
                        col.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f)
                        val title: TextView = TextView(appContext)
                        title.text = item.title
                        title.textSize = 12.5f
                        title.maxLines = 1
                        title.ellipsize = TextUtils.TruncateAt.END
                        title.setTextColor(-1)
                        col.addView(title)
                        val url: TextView = TextView(appContext)
                        url.text = item.url
                        url.textSize = 9.0f
                        url.maxLines = 1
                        url.ellipsize = TextUtils.TruncateAt.END
                        url.setTextColor(-1275068417)
                        col.addView(url)
                        card.addView(col)
                        // The duration label is added only for a positive progress, and
                        // formatDuration turns it into text.
                        if (item.progress > 0L) {
                            val visitedTv: TextView = TextView(appContext)
                            visitedTv.setText("▶ " + formatDuration(item.progress))
                            visitedTv.setTextSize(10.0f)
                            visitedTv.setMaxLines(1)
                            visitedTv.setTextColor(-6503169)
                            visitedTv.setPadding(dp(8.0f), 0, 0, 0)
                            card.addView(visitedTv)
                        }
                        // Taps go to ItemTapListener. Long presses go to ItemLongPressListener
                        // with code 1; history rows use code 0.
                        card.setOnClickListener(ItemTapListener(item, this))
                        card.setOnLongClickListener(ItemLongPressListener(this, item, 1))
                        val clp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-1, -2)
                        clp.bottomMargin = dp(4.0f)
                        card.layoutParams = clp
                        listContainer.addView(card)
                    }
                }
                // Only the card list scrolls, and its weight lets it shrink so the toolbar and
                // group row stay visible.
                val listScroll: ScrollView = ScrollView(appContext)
                listScroll.addView(listContainer)
                listCol.addView(listScroll, LinearLayout.LayoutParams(-1, 0, 1.0f))
                root.addView(listCol)
                val rec: LinearLayout = LinearLayout(appContext)
                rec.orientation = LinearLayout.VERTICAL
                val recLp: LinearLayout.LayoutParams
                // In the vertical layout the recommendations form a 150dp-high block below the
                // list. In the horizontal layout they form a 300dp-wide column to its right.
                if (root.orientation != 0) {
                    recLp = LinearLayout.LayoutParams(-1, dp(150.0f))
                    recLp.topMargin = dp(8.0f)
                } else {
                    recLp = LinearLayout.LayoutParams(dp(300.0f), -1)
                    recLp.leftMargin = dp(8.0f)
                }
                rec.layoutParams = recLp
                val recBg: GradientDrawable = GradientDrawable()
                recBg.setColor(352321535)
                recBg.cornerRadius = DisplayUtils.dpToPxFloat(appContext, 12.0f)
                rec.background = recBg
                rec.setPadding(dp(8.0f), dp(8.0f), dp(8.0f), dp(8.0f))
                val recTitle: TextView = TextView(appContext)
                recTitle.text = "推荐网址"
                recTitle.textSize = 12.0f
                recTitle.setTextColor(-1)
                recTitle.setPadding(0, 0, 0, dp(6.0f))
                rec.addView(recTitle)
                // Holds one chip per entry in pages, in list order. The ScrollView around it lets
                // the chips scroll when they are taller than the block.
                val grid: LinkContainer = LinkContainer(appContext)
                for ((title, url) in pages) {
                    // Uses the same listener class as the group chips, but with the url and code 1
                    // instead of a group name and code 0.
                    grid.addView(createChip(title, false, GroupClickListener(this, url, 1)))
                }
                val tagScroll: ScrollView = ScrollView(appContext)
                tagScroll.addView(grid)
                rec.addView(tagScroll, LinearLayout.LayoutParams(-1, 0, 1.0f))
                val recNote: TextView = TextView(appContext)
                recNote.text = "ps：以上都是推荐的攻略和常用网址"
                recNote.setTextSize(8.5f)
                recNote.setTextColor(-1275068417)
                recNote.setPadding(dp(2.0f), dp(8.0f), dp(2.0f), 0)
                rec.addView(recNote)
                root.addView(rec)
                area.addView(root)
            }
            1 -> {
                val root: LinearLayout = LinearLayout(appContext)
                root.orientation = LinearLayout.VERTICAL
                root.setPadding(dp(10.0f), dp(2.0f), dp(10.0f), dp(10.0f))
                val toolbar: LinearLayout = LinearLayout(appContext)
                toolbar.orientation = LinearLayout.HORIZONTAL
                toolbar.gravity = Gravity.CENTER_VERTICAL
                // The history toolbar uses codes 8–11, separate from the favorites toolbar codes
                // 0–4.
                val historySearchBtn: TextView = createChip(if (searchQuery.isBlank()) "🔍 搜索历史" else "🔍 " + searchQuery, false, TabClickListener(this, 8))
                toolbar.addView(historySearchBtn)
                if (!searchQuery.isBlank()) {
                    val clearBtn: TextView = createChip("✕ 清除", false, TabClickListener(this, 9))
                    toolbar.addView(clearBtn)
                }
                val clearAllBtn: TextView = createChip("清空历史", false, TabClickListener(this, 10))
                toolbar.addView(clearAllBtn)
                val cacheBtn: TextView = createChip("清理缓存", false, TabClickListener(this, 11))
                toolbar.addView(cacheBtn)
                root.addView(toolbar)
                // History uses the same trim and case-insensitive title/url matching as favorites,
                // but has no group filter.
                val q2: kotlin.String = searchQuery.trim().toString()
                val hist = ArrayList<LinkEntry>()
                for (link in parseLinks(appContext.getSharedPreferences("lanren_prefs", 0).getString("history", null))) {
                    if (q2.isBlank() || link.title.contains(q2, true) || link.url.contains(q2, true)) {
                        hist.add(link)
                    }
                }
                val countTv: TextView = TextView(appContext)
                // The count reflects the entries left after the search filter, not the whole
                // stored list.
                countTv.setText("共 ${hist.size} 条")
                countTv.setTextSize(9.0f)
                countTv.setTextColor(-1275068417)
                countTv.setPadding(dp(2.0f), dp(6.0f), 0, dp(4.0f))
                root.addView(countTv)
                val listContainer: LinearLayout = LinearLayout(appContext)
                listContainer.orientation = LinearLayout.VERTICAL
                if (hist.isEmpty()) {
                    val emptyHist = createEmptyView(if (q2.isBlank()) "暂无历史记录" else "没有匹配的记录")
                    listContainer.addView(emptyHist)
                } else {
                    // LinkedHashMap keeps groups in the order they first appear in the filtered
                    // list, so header order follows the stored order.
                    val groups = LinkedHashMap<kotlin.String, ArrayList<LinkEntry>>()
                    for (e in hist) {
                        val t: Long = e.time
                        val key: kotlin.String
                        // A non-positive timestamp cannot be placed on a day, so these entries are
                        // grouped under "更早".
                        if (t <= 0) {
                            key = "更早"
                        } else {
                            val today: Calendar = Calendar.getInstance()
                            val cal: Calendar = Calendar.getInstance()
                            cal.setTimeInMillis(t)
                            // Fields 1 and 6 are Calendar.YEAR and DAY_OF_YEAR. Example: an entry
                            // from Dec 31 viewed on Jan 1 falls in a different year, so it gets a
                            // yyyy-MM-dd key rather than "昨日".
                            val sameYear: Boolean = today.get(1) == cal.get(1)
                            val diff: Int = today.get(6) - cal.get(6)
                            key = if (sameYear && diff == 0) {
                                "今日"
                            } else if (sameYear && diff == 1) {
                                "昨日"
                            } else if (sameYear) {
                                SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(t))
                            } else {
                                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(t))
                            }
                        }
                        // Get-or-create the list for this key, so entries with the same day share
                        // one header.
                        var arr = groups.get(key)
                        if (arr == null) {
                            arr = ArrayList<LinkEntry>()
                            groups.put(key, arr)
                        }
                        arr.add(e)
                    }
                    for (entry in groups.entries) {
                        val groupLabel: kotlin.String = entry.key
                        val items: ArrayList<LinkEntry> = entry.value
                        val header: TextView = TextView(appContext)
                        // The header shows the label and the number of entries in that group.
                        header.text = "$groupLabel · ${items.size}条"
                        header.textSize = 10.0f
                        header.setTextColor(-6503169)
                        header.setPadding(dp(2.0f), dp(6.0f), 0, dp(4.0f))
                        listContainer.addView(header)
                        for (item in items) {
                            val row: LinearLayout = LinearLayout(appContext)
                            row.orientation = LinearLayout.HORIZONTAL
                            row.gravity = Gravity.CENTER_VERTICAL
                            row.setPadding(dp(8.0f), dp(6.0f), dp(8.0f), dp(6.0f))
                            row.background = roundedBackground(452984831, 10.0f)
                            row.isClickable = true
                            val col: LinearLayout = LinearLayout(appContext)
                            col.orientation = LinearLayout.VERTICAL
                            col.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f)
                            val title: TextView = TextView(appContext)
                            title.text = item.title
                            title.textSize = 12.5f
                            title.maxLines = 1
                            title.ellipsize = TextUtils.TruncateAt.END
                            title.setTextColor(-1)
                            col.addView(title)
                            val url: TextView = TextView(appContext)
                            url.text = item.url
                            url.textSize = 9.0f
                            url.maxLines = 1
                            url.ellipsize = TextUtils.TruncateAt.END
                            url.setTextColor(-1275068417)
                            col.addView(url)
                            row.addView(col)
                            val timeTv: TextView = TextView(appContext)
                            // Only the hour and minute are shown, because the day is already in
                            // the group header.
                            timeTv.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(item.time))
                            timeTv.textSize = 9.0f
                            timeTv.setTextColor(-1275068417)
                            timeTv.setPadding(dp(8.0f), 0, 0, 0)
                            row.addView(timeTv)
                            // Here the arguments are passed as panel first and entry second. Long
                            // presses use code 0.
                            row.setOnClickListener(ItemTapListener(this, item))
                            row.setOnLongClickListener(ItemLongPressListener(this, item, 0))
                            val rlp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-1, -2)
                            rlp.bottomMargin = dp(4.0f)
                            row.layoutParams = rlp
                            listContainer.addView(row)
                        }
                    }
                }
                // The list takes the weighted height, keeping the note below it on screen.
                val histScroll: ScrollView = ScrollView(appContext)
                histScroll.addView(listContainer)
                root.addView(histScroll, LinearLayout.LayoutParams(-1, 0, 1.0f))
                val cacheNote = TextView(appContext)
                cacheNote.setText("缓存堆积会导致网页卡顿，可点「清理缓存」（会清除 Cookie，需重新登录）")
                cacheNote.setTextSize(9.0f)
                cacheNote.setTextColor(-2130706433)
                cacheNote.setPadding(dp(2.0f), dp(6.0f), 0, 0)
                root.addView(cacheNote)
                area.addView(root)
            }
            else -> {
                // contentProvider is invoked on every refresh of this branch. Its view fills the
                // frame inside fixed margins.
                val pageView = contentProvider()
                val lp = FrameLayout.LayoutParams(-1, -1)
                lp.leftMargin = dp(16.0f)
                lp.rightMargin = dp(16.0f)
                lp.topMargin = dp(4.0f)
                lp.bottomMargin = dp(10.0f)
                area.addView(pageView, lp)
            }
        }
    }

    /**
     * Uses the same 0.88 × 0.76 size and centering as init, reusing w and h for the x and y
     * results. showTab calls it each time, so a changed screen size takes effect on the next show.
     */
    fun updateLayoutSize() {
        val size: Point = getScreenSize()
        var w: Int = (size.x.toFloat() * 0.88f).toInt()
        var h: Int = (size.y.toFloat() * 0.76f).toInt()
        layoutParams.width = w
        layoutParams.height = h
        w = (size.x - w) / 2
        h = ((size.y - h) / 2) + dp(24.0f)
        layoutParams.x = w
        layoutParams.y = h
    }

    /**
     * On API 30 and later the size comes from the current window bounds of windowManager(). On
     * older versions it comes from the display metrics of appContext's resources.
     */
    fun getScreenSize(): Point {
        var width: Int
        var height: Int
        val point: Point = Point()
        if (Build.VERSION.SDK_INT >= 30) {
            val b = windowManager().currentWindowMetrics.bounds
            width = b.width()
            height = b.height()
        } else {
            val metrics: DisplayMetrics = appContext.getResources().getDisplayMetrics()
            width = metrics.widthPixels
            height = metrics.heightPixels
        }
        point.set(width, height)
        return point
    }

    /**
     * Every show and tab switch goes through here, and it ends by rebuilding the content.
     */
    fun showTab(index: Int) {
        // Selecting the tab that is already open keeps its search query and group filter.
        if (tabIndex != index) {
            // 切换标签时重置搜索与分组筛选
            searchQuery = ""
            selectedGroup = "全部"
        }
        tabIndex = index
        updateLayoutSize()
        if (!isShowing) {
            val lp: WindowManager.LayoutParams = layoutParams
            val manager: WindowManager = windowManager()
            val accessibility = DisplayUtils.appContext
            // The type is recomputed before each addView, which overrides the value set in init so
            // that it matches the window manager resolved now.
            lp.type = if (accessibility != null && manager == accessibility.getSystemService("window")) WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY else WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            // On failure, a toast shows the exception message and the method returns before
            // setting isShowing or refreshing. tabIndex and the filters have already changed by
            // then.
            val result = runCatching {
                windowManager().addView(rootLayout, layoutParams)
            }
            val errorResult: Throwable? = result.exceptionOrNull()
            if (errorResult != null) {
                DisplayUtils.showToast(appContext, "显示面板失败：" + errorResult.message)
                return
            }
            isShowing = true
        } else {
            // Resizing an already shown window ignores any failure from updateViewLayout.
            runCatching {
                windowManager().updateViewLayout(rootLayout, layoutParams)
            }
        }
        // Runs after both the add path and the update path, but never after a failed add.
        refreshContent()
    }

    /**
     * The colours are left unset here because refreshContent applies them according to tabIndex.
     * The click is wrapped by ClickDispatcher with code 4.
     */
    fun createTabButton(text: kotlin.String, onClick: TabClickListener): TextView {
        val tv: TextView = TextView(service)
        tv.text = text
        tv.textSize = 13.0f
        tv.gravity = Gravity.CENTER
        tv.setPadding(dp(12.0f), dp(6.0f), dp(12.0f), dp(6.0f))
        tv.isClickable = true
        tv.setOnClickListener(ClickDispatcher(4, onClick))
        return tv
    }

    /**
     * The favorites tab turns pages into recommendation chips in list order. Each pair holds the
     * display name first and the address second.
     */
    companion object {
        // 推荐网址：显示名 to 地址
        val pages: List<Pair<kotlin.String, kotlin.String>> = listOf(
            Pair("入铁粉群", "http://fans.example/s/group"),
            Pair("作者B站", "https://author.example"),
            Pair("百度", "https://www.baidu.com"),
            Pair("B站", "https://www.bilibili.com"),
            Pair("抖音", "https://www.douyin.com"),
            Pair("腾讯视频", "https://v.qq.com/"),
            Pair("米游社", "https://www.miyoushe.com/ys/"),
            Pair("UP主甲", "https://creator-a.example"),
            Pair("UP主乙", "https://creator-b.example"),
            Pair("UP主丙", "https://creator-c.example"),
            Pair("UP主丁", "https://creator-d.example"),
            Pair("UP主戊", "https://video.example/v1"),
            Pair("燕云AI自动化", "https://video.example/v2"),
            Pair("鸣潮AI自动化", "https://video.example/v3")
        )

        /**
         * runCatching covers both the service lookup and the cast, as well as setPrimaryClip. A
         * toast reports either "已复制" plus the label or a failure message.
         */
        @JvmStatic
        fun copyToClipboard(panel: FloatingPanel, label: kotlin.String, text: kotlin.String) {
            val result = runCatching {
                val clipboard = panel.service.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
            }
            val message = if (result.isSuccess) "已复制" + label else "复制失败"
            DisplayUtils.showToast(panel.appContext, message)
        }

        /**
         * Appends a label TextView and then a single-line EditText to layout, in that order. It
         * returns the EditText so the caller can read the value later, and both views use the
         * wrapper's theme.
         */
        @JvmStatic
        fun addInputField(layout: LinearLayout, wrapper: ContextThemeWrapper, panel: FloatingPanel, label: kotlin.String, value: kotlin.String, hint: kotlin.String, isUrl: kotlin.Boolean): EditText {
            val labelView = TextView(wrapper)
            labelView.text = label
            labelView.textSize = 12.0f
            labelView.setTextColor(-7363648)
            layout.addView(labelView)
            val input = EditText(wrapper)
            input.setText(value)
            input.hint = hint
            input.isSingleLine = true
            // The input type is 1, with 16 added as an extra bit when isUrl is true.
            input.inputType = 1 or (if (isUrl) 16 else 0)
            val lp = LinearLayout.LayoutParams(-1, -2)
            // Spacing comes from the panel's dp conversion, so it matches the panel's density.
            lp.bottomMargin = panel.dp(6.0f)
            layout.addView(input, lp)
            return input
        }
    }
}
