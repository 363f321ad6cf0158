package androidx.fragment.app;

import android.animation.Animator;
import android.view.animation.Animation;

/** R8 name of a fragment's loaded animation: a view Animation or an Animator. */
public final class y_2 {
    public final Animation a;
    public final Animator b;

    public y_2(Animation animation) {
        this.a = animation;
        this.b = null;
    }

    public y_2(Animator animator) {
        this.a = null;
        this.b = animator;
    }
}
