package start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlarel.phone.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import stubs.LicenceServer;
import stubs.NoteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches MainActivity as Android would (create, start, resume, visible),
 * with the licence-server and cloud-note stand-ins on loopback, lets its posted work run, prints
 * the texts its window shows and saves target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h560dp-land-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Path notes = Files.createTempDirectory("notes");
        Files.writeString(notes.resolve("VERSION_NOTE_ID.txt"), "懒人妈宝\n1.0\n\n1.0");
        Files.writeString(notes.resolve("NOTICE_NOTE_ID.txt"), "欢迎使用懒人妈宝");
        try (LicenceServer licence = new LicenceServer(); NoteServer noteServer = new NoteServer(notes)) {
            System.setProperty("lanren.card.server", licence.address());
            System.setProperty("lanren.note.server", noteServer.address());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            runPostedWork(activity, 1600);
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("=== The main screen shows:\n" + texts);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            Files.createDirectories(Path.of("target"));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Saved target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }

    /** Clears the app's process-wide statics, which outlive one test in Robolectric's sandbox. */
    public static void resetAppState() {
        com.dorlarel.phone.OverlayService.running = false;
        com.dorlarel.phone.AutoClickService.instance = null;
        com.dorlarel.phone.OverlayService.instance = null;
        util.DisplayUtils.overlayEnabled = false;
        util.DisplayUtils.appContext = null;
        MainActivity.capturePermissionRequested = false;
        support.ScreenCapture.setConsent(0, null);
    }

    /** Advances the main looper by the given time, then lets worker threads finish and their posts run. */
    public static void runPostedWork(MainActivity activity, long millis) throws InterruptedException {
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    /** The windows the window manager holds, bottom to top. */
    public static List<View> windows(Context context) {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(context.getSystemService(WindowManager.class))).getViews();
    }

    /** The first view of the type under root, depth first, whose text is text (any view of the type where text is null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView findText(View root, String text) {
        return find(root, TextView.class, text);
    }

    public static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
