package androidx.fragment.app;

import android.view.ViewGroup;

/** R8 name of a fragment, with the animation state that AppHelper.createFragmentAnimation reads. */
public class r_2 {
    /** The fragment's animations; null until one is set. */
    public AnimationInfo H;
    /** The view group that holds the fragment's view. */
    public ViewGroup D;

    /** Enter (d), exit (e), pop enter (f) and pop exit (g) animation ids, and the transition (h). */
    public static final class AnimationInfo {
        public int d;
        public int e;
        public int f;
        public int g;
        public int h;
    }

    /** Sets the enter, exit, pop enter and pop exit animations. */
    public void E(int enter, int exit, int popEnter, int popExit) {
        if (H == null && enter == 0 && exit == 0 && popEnter == 0 && popExit == 0) {
            return;
        }
        if (H == null) {
            H = new AnimationInfo();
        }
        H.d = enter;
        H.e = exit;
        H.f = popEnter;
        H.g = popExit;
    }
}
