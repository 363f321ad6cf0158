package app.nav;

import android.app.Activity;
import android.content.Intent;

/** The parent activity of an activity, as the platform gives it. */
public final class ParentActivityIntents {
    private ParentActivityIntents() {
    }

    public static Intent getParentActivityIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }
}
