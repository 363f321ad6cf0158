package app.nav;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** The app's log: recent lines kept in memory (for the log window) and sent to logcat. */
public final class Logger {
    public static final List<String> lines = new ArrayList<>();
    /** The lock the log window's clear takes; Java callers also reach info through it. */
    public static final Logger instance = new Logger();

    private Logger() {
    }

    public static synchronized void info(String text) {
        Log.i("Lanren", text);
        lines.add(text);
        if (lines.size() > 200) {
            lines.remove(0);
        }
    }

    /** A line at a level (the log window writes "I"); it goes where info's lines go. */
    public static void log(String level, String text) {
        info(text);
    }
}
