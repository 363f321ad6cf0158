package app.nav;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** The app's log: recent lines kept in memory (for the log window) and sent to logcat. */
public final class Logger {
    public static final List<String> lines = new ArrayList<>();
    /** The log's one lock (info, the log window's clear and refresh); Java callers also reach info through it. */
    public static final Logger instance = new Logger();

    private Logger() {
    }

    /** Told of each new line (the open log window); it may run on any thread. */
    public static Runnable listener;

    public static void info(String text) {
        Log.i("Lanren", text);
        Runnable told;
        synchronized (instance) {
            lines.add(text);
            if (lines.size() > 200) {
                lines.remove(0);
            }
            told = listener;
        }
        if (told != null) {
            told.run();
        }
    }

    /** A line at a level (the log window writes "I"); it goes where info's lines go. */
    public static void log(String level, String text) {
        info(text);
    }
}
