package ui

import android.os.Handler

/** Holds the asynchronous main-thread handler that AsyncHandler.kt creates. */
class HandlerHolder(val handler: Handler)
