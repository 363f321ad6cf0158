/*
 * Stand-in for AndroidX's FragmentAnim (AndroidX is not served here): only its holder of a loaded
 * animation.
 */

package androidx.fragment.app;

import android.animation.Animator;
import android.view.animation.Animation;

public final class FragmentAnim {
    private FragmentAnim() {
    }

    /** A fragment's loaded animation: a view Animation or an Animator. */
    public static final class AnimationOrAnimator {
        public final Animation animation;
        public final Animator animator;

        public AnimationOrAnimator(Animation animation) {
            this.animation = animation;
            this.animator = null;
        }

        public AnimationOrAnimator(Animator animator) {
            this.animation = null;
            this.animator = animator;
        }
    }
}
