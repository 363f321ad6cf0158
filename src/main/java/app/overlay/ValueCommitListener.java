/*
 * Click handler for one speed option in SpeedPanel, carrying the speed it stands for. A tap sets
 * the owner's speed, redraws the panel and tells the controller, unless that speed is already
 * current.
 */
package app.overlay;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;


public final class ValueCommitListener implements View.OnClickListener {
  public final SpeedPanel owner;
  public final float value;

  public ValueCommitListener(SpeedPanel owner, float value) {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public final void onClick(View view) {
    SpeedPanel owner = this.owner;
    Intrinsics.checkNotNullParameter(owner, "this$0");
    float value = this.value;
    // Floats are compared with a 0.001 tolerance, so 1.0 against 1.0004 counts as unchanged and
    // triggers no notification.
    if (!(Math.abs(value - owner.speed) < 0.001f)) {
      owner.speed = value;
      owner.updateViews();
      owner.controller.onSpeedChanged(value);
    }
  }
}
