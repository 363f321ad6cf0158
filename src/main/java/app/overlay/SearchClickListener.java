/*
 * Click handler for two floating-bar buttons, chosen by kind. Kind 0 lets the owner's onDismiss
 * callback claim the tap first and un-minimizes the bar otherwise. Any other kind hides an
 * attached browser overlay and opens an address-or-search prompt. AddressPromptClosedTask receives
 * whether the browser was hidden.
 */
package app.overlay;

import android.content.Context;
import android.view.View;


import app.ui.AddressPromptClosedTask;

import com.dorlarel.phone.OverlayService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SearchClickListener implements View.OnClickListener {
  public final int kind;
  public final FloatingBar owner;

  public SearchClickListener(FloatingBar owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    FloatingBar owner = this.owner;
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.scheduleDim();
        Function0 callback = owner.onDismiss;
        boolean handled = false;
        // A missing callback, or one that returns false, counts as unhandled and expands the bar.
        if (callback != null && (Boolean) callback.invoke()) {
          handled = true;
        }
        if (!handled) {
          owner.setMinimized(false);
        }
        break;

      default:
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.scheduleDim();
        OverlayService service = (OverlayService) owner.actions;
        FloatingBrowser browser = service.browserOverlay;
        if (browser != null) {
          // The browser's attached state is captured before hiding it, so the close task knows
          // whether it had been showing.
          boolean wasCovered = browser.attached;
          if (wasCovered) {
            browser.hide();
          }
          AddressPromptClosedTask after = new AddressPromptClosedTask(wasCovered, browser, service);
          Context ctx = browser.context;
          Dialogs.showInput(ctx, "搜索 / 打开网址", "", "输入网址，或输入关键词搜索 B 站", "前往",
              new MultiAction(0, browser), after);
        }
        break;

    }
  }
}
