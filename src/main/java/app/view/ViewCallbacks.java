package app.view;

import android.view.View;

/** Told when a view is ready and when it is reset. */
public interface ViewCallbacks {
    void onViewReady(View view);

    void onReset();
}
