package app.ui;

import android.graphics.Typeface;

/** Receives a font once it is loaded (TaskRunnable kind 1). */
public interface FontTarget {
    void applyFont(Typeface typeface);
}
