package app.overlay

/** What the bar's buttons ask of the service that holds the bar (OverlayAction 1 to 15). */
interface BarActions {
    fun onBarAction(index: Int)
}
