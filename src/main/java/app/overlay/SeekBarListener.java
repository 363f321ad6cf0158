/*
 * Forwards progress changes the user makes on a seek bar to a callback; changes with fromUser
 * false, such as setProgress calls, are ignored. Mode 0 passes the raw progress as an Integer; any
 * other mode passes a Float fraction.
 */
package app.overlay;

import android.widget.SeekBar;

import kotlin.jvm.functions.Function1;

public final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Function1 target;

    public SeekBarListener(int i4, PrefSetter prefSetter) {
        this.mode = i4;
        this.target = prefSetter;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i4, boolean z4) {
        int mode = this.mode;
        Function1 listener = this.target;
        switch(mode) {
            case 0:
                if (z4) {
                    listener.invoke(Integer.valueOf(i4));
                }
                return;
            default:
                if (z4) {
                    // Lower bound of 30%
                    int i5 = i4 < 30 ? 30 : i4;
                    // For example, progress 12 is raised to 30 and sent as 0.3f; 75 is sent as
                    // 0.75f.
                    listener.invoke(Float.valueOf(((float)i5)/100));
                }
                return;
        }
    }

    /**
     * Start and stop of tracking need no action; every value arrives through onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
