package app.overlay

/** A bar button's action: 0 flips to the previous page, every other index goes to [FloatingBar.actions]. */
class OverlayAction(val bar: FloatingBar, val index: Int) : () -> Unit {
    override fun invoke() {
        if (index == 0) FloatingBar.flipPage(bar, -1) else bar.actions.onBarAction(index)
    }
}
