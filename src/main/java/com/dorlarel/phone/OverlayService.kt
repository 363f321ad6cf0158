package com.dorlarel.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.refs.AppHelper
import app.task.TaskRunnable

/** The foreground service that holds the floating windows and runs the card heartbeat. */
class OverlayService : Service() {
    @JvmField val watchdogHandler = Handler(Looper.getMainLooper())
    @JvmField var wakeScheduled = false
    @JvmField var watchdogMisses = 0
    @JvmField var watchdogTicks = 0

    /** One heartbeat: the request runs on a worker, its result comes back as TaskRunnable kind 4. */
    @JvmField val watchdogTask = Runnable {
        if (running && !wakeScheduled) {
            wakeScheduled = true
            Thread(TaskRunnable(this, 3, AppHelper.loadAuthState(this))).start()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "浮窗服务", NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_menu_view)
            .setContentTitle("懒人妈宝")
            .setContentText("浮窗运行中")
            .build())
        watchdogHandler.post(watchdogTask)
    }

    override fun onDestroy() {
        running = false
        watchdogHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "overlay"

        @JvmField @Volatile var running = false

        fun start(context: Context) {
            context.startForegroundService(Intent(context, OverlayService::class.java))
        }
    }
}
