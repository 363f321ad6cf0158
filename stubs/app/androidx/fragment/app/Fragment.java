/*
 * Stand-in for AndroidX's Fragment (AndroidX is not served here): only the animation state that
 * AppHelper.createFragmentAnimation reads.
 */

package androidx.fragment.app;

import android.view.ViewGroup;

public class Fragment {
    /** The fragment's animations; null until one is set. */
    public AnimationInfo mAnimationInfo;
    /** The view group that holds the fragment's view. */
    public ViewGroup mContainer;

    /** Enter, exit, pop enter and pop exit animation ids, and the next transition. */
    public static final class AnimationInfo {
        public int mEnterAnim;
        public int mExitAnim;
        public int mPopEnterAnim;
        public int mPopExitAnim;
        public int mNextTransition;
    }

    /** Sets the enter, exit, pop enter and pop exit animations. */
    public void setAnimations(int enter, int exit, int popEnter, int popExit) {
        if (mAnimationInfo == null && enter == 0 && exit == 0 && popEnter == 0 && popExit == 0) {
            return;
        }
        if (mAnimationInfo == null) {
            mAnimationInfo = new AnimationInfo();
        }
        mAnimationInfo.mEnterAnim = enter;
        mAnimationInfo.mExitAnim = exit;
        mAnimationInfo.mPopEnterAnim = popEnter;
        mAnimationInfo.mPopExitAnim = popExit;
    }
}
