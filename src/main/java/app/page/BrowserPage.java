package app.page;

/** The item that AppHelper.applyTransform moves; it is only passed on. */
public interface BrowserPage {
}
