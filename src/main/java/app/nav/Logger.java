package app.nav;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** The app's log: recent lines kept in memory (for the log window) and sent to logcat. */
public final class Logger {
    public static final List<String> lines = new ArrayList<>();

    private Logger() {
    }

    public static synchronized void info(String text) {
        Log.i("Lanren", text);
        lines.add(text);
        if (lines.size() > 200) {
            lines.remove(0);
        }
    }
}
