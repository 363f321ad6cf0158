/*
 * Runs one of several small jobs, chosen by the integer kind, on whatever thread posts this
 * Runnable. Kinds 3 and 7 do network work and then post a follow-up TaskRunnable (kinds 4 and 8)
 * carrying their result to the owner's handler. The follow-up applies that result to the owner's
 * state. Kind 4 updates the shared watchdog counters on OverlayService and reposts watchdogTask,
 * so the heartbeat check repeats every 10 seconds until the service stops.
 */
package app.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.Log
import app.core.CardLoginClient
import app.core.HeartbeatResult
import app.core.SessionInfo
import app.core.UnbindResult
import app.nav.Logger
import app.overlay.AvatarOverlay
import app.pose.DetectionResult
import app.pose.Pose
import app.pose.PoseEstimator
import overlay.OverlayState
import app.ui.FontTarget
import util.DisplayUtils
import com.dorlarel.phone.MainActivity
import com.dorlarel.phone.OverlayService
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** 按 kind 分发执行的多用途 Runnable。 */
class TaskRunnable(
    val target: Any,
    val kind: Int,
    val payload: Any?,
) : Runnable {
    override fun run() {
        // Each branch casts target and payload to the types it expects, so a mismatched kind and
        // payload throws ClassCastException.
        when (kind) {
            0 -> {
                val g = target as TaskChain
                val r = payload as Runnable
                // The finally block makes sure scheduleNext runs even when r throws, so the chain
                // keeps going while the exception still propagates.
                try {
                    r.run()
                } finally {
                    g.scheduleNext()
                }
            }
            1 -> { val ft = target as FontTarget; val tf = payload as Typeface; ft.applyFont(tf) }
            2 -> {
                val a = target as MainActivity
                // A null result stands for a network failure, not a server refusal.
                val r = payload as UnbindResult?
                a.notificationRequested = false
                if (r == null) {
                    val msg = "解绑失败：网络连接失败"
                    DisplayUtils.showToast(a, msg)
                    a.dialogMessageView?.text = msg
                } else if (r.ok) {
                    // Clearing the lanren_auth preferences removes the saved login before the
                    // overlay service is stopped and the UI reloads user and permission state.
                    a.getSharedPreferences("lanren_auth", Context.MODE_PRIVATE).edit().clear().apply()
                    OverlayState.stopService(a)
                    a.refreshUserInfo()
                    a.refreshPermissionStatus()
                    a.showDialog("已解绑，请重新登录", true)
                    DisplayUtils.showToast(a, "解绑成功")
                } else {
                    val msg = "解绑失败：${r.message}"
                    DisplayUtils.showToast(a, msg)
                    a.dialogMessageView?.text = msg
                }
            }
            3 -> {
                val s = target as OverlayService
                val session = payload as SessionInfo
                val params = mapOf(
                    "card" to session.card,
                    "mac" to CardLoginClient.getDeviceId(s),
                    "soft" to "妈宝",
                    "var" to DisplayUtils.versionName,
                )
                // A null response makes result null, which kind 4 counts as a network miss rather
                // than a failed status.
                val response: JSONObject? = CardLoginClient.httpGetJson("/bYLmgFRDepLbwfUr246m8OYh/", params)
                val result = response?.let { json ->
                    val code = json.optInt("status", 0)
                    // Missing data objects yield an empty string, which is shown as-is without
                    // trying to decrypt it.
                    val raw = json.optJSONObject("data")?.optString("data") ?: ""
                    // 解密失败时沿用原文
                    val shown = if (raw.isBlank()) raw
                    else runCatching { CardLoginClient.decrypt(raw) }.getOrDefault(raw)
                    // Status 2000 always gives "OK" and ignores the data. For a non-2000 status,
                    // decrypted text that is blank falls back to the table. For example, status
                    // 1005 with empty data gives the expired-card message, and an unlisted 1234
                    // gives the generic message with the code.
                    val msg = if (code == 2000) "OK" else shown.trim()
                        .ifBlank {
                            when (code) {
                                1000 -> "服务器维护中"
                                1001 -> "卡号不存在"
                                1002 -> "卡号已封停"
                                1003 -> "卡号已暂停使用"
                                1004 -> "版本号已过期"
                                1005 -> "卡号已到期"
                                1006 -> "您已被挤掉"
                                1007 -> "机器码变动 / 异地登录"
                                1008 -> "在别处登录被挤掉"
                                1009 -> "超过登录最大机器数"
                                1010 -> "解绑被挤下线"
                                1011 -> "一天扣一点点数不足"
                                else -> "心跳失败（状态码 $code）"
                            }
                        }
                    HeartbeatResult(code, msg)
                }
                // The result is handed to watchdogHandler so that counters and rescheduling are
                // handled by kind 4 on that handler's thread.
                s.watchdogHandler.post(TaskRunnable(s, 4, result))
            }
            4 -> {
                val s = target as OverlayService
                val r = payload as HeartbeatResult?
                s.wakeScheduled = false
                // Once the service has stopped, the result is dropped and no further check is
                // scheduled.
                if (!OverlayService.running) return
                if (r == null) {
                    s.watchdogMisses++
                    Logger.info("心跳网络失败 ${s.watchdogMisses} 次，继续重试")
                    // The warning toast fires only on exactly the sixth consecutive miss. On the
                    // twelfth miss the service stops, after eleven 10-second retry waits plus
                    // request time.
                    if (s.watchdogMisses == 6) {
                        DisplayUtils.showToast(s, "网络异常，卡密心跳正在重试…")
                    }
                    if (s.watchdogMisses >= 12) {
                        DisplayUtils.showToast(s, "网络持续异常，浮窗已关闭")
                        s.stopSelf()
                    } else {
                        // Removing pending copies before posting keeps a single queued
                        // watchdogTask.
                        s.watchdogHandler.removeCallbacks(s.watchdogTask)
                        s.watchdogHandler.postDelayed(s.watchdogTask, 10_000L)
                    }
                    return
                }
                val code = r.status
                // Success resets both counters, so only consecutive failures count toward
                // shutdown.
                if (code == 2000) {
                    if (s.watchdogTicks > 0 || s.watchdogMisses > 0) {
                        Logger.info("心跳已恢复（之前失效状态 ${s.watchdogTicks} 次 / 网络失败 ${s.watchdogMisses} 次）")
                    }
                    s.watchdogTicks = 0
                    s.watchdogMisses = 0
                    s.watchdogHandler.removeCallbacks(s.watchdogTask)
                    s.watchdogHandler.postDelayed(s.watchdogTask, 10_000L)
                } else {
                    val shown = r.message
                    // Status 0 is what optInt returns when status is absent, and 1000 is
                    // maintenance. For these two, the service still shuts down after three ticks
                    // but the saved ok flag is kept.
                    val authInvalid = code != 0 && code != 1000
                    // Failure ticks and network misses are separate counters; a bad status does
                    // not reset misses, and a miss does not reset ticks.
                    s.watchdogTicks++
                    Logger.info("心跳失效状态 ${s.watchdogTicks}/3：$shown")
                    if (s.watchdogTicks >= 3) {
                        if (authInvalid) {
                            s.getSharedPreferences("lanren_auth", Context.MODE_PRIVATE)
                                .edit().putBoolean("ok", false).apply()
                        }
                        DisplayUtils.showToast(s, "卡密验证失败：$shown，浮窗已关闭")
                        s.stopSelf()
                    } else {
                        s.watchdogHandler.removeCallbacks(s.watchdogTask)
                        s.watchdogHandler.postDelayed(s.watchdogTask, 10_000L)
                    }
                }
            }
            5 -> {
                val e = target as PoseEstimator
                val r = payload as Pose
                // bufferA and bufferB are nullable callbacks; when unset, the result is discarded.
                e.bufferA?.invoke(r)
            }
            6 -> {
                val e = target as PoseEstimator
                val r = payload as DetectionResult
                e.bufferB?.invoke(r)
            }
            7 -> {
                val o = target as AvatarOverlay
                val url = payload as String
                // 候选链接：原URL → "@"前
                val candidates = buildList {
                    add(url)
                    val at = url.indexOf('@')
                    if (at > 0) add(url.substring(0, at))
                }
                var bmp: Bitmap? = null
                for (u in candidates) {
                    var conn: HttpURLConnection? = null
                    try {
                        conn = URL(u).openConnection() as HttpURLConnection
                        conn.connectTimeout = 6000
                        conn.readTimeout = 6000
                        conn.instanceFollowRedirects = true
                        conn.setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"
                        )
                        conn.setRequestProperty("Referer", "https://www.bilibili.com/")
                        conn.setRequestProperty("Accept", "image/avif,image/webp,image/apng,image/*,*/*;q=0.8")
                        // A non-200 response, or data BitmapFactory cannot decode, leaves bmp
                        // null, so the loop moves on to the next candidate.
                        if (conn.responseCode == 200) {
                            bmp = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                        }
                    } catch (e: Throwable) {
                        Log.d("LanrenRadar", "头像下载失败 $u: ${e.message}")
                        bmp = null
                    } finally {
                        runCatching { conn?.disconnect() }
                    }
                    if (bmp != null) break
                }
                val cropped = bmp?.let { AvatarOverlay.cropToSquare(it) }
                if (cropped != null) {
                    runCatching {
                        // Caching runs only for a decoded image, and write errors are swallowed.
                        // urlFile records the requested url even when the stripped candidate is
                        // the one that succeeded.
                        FileOutputStream(o.avatarFile).use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        o.urlFile.writeText(url)
                    }
                }
                // The result is posted even when null, so kind 8 can always clear the loading
                // flag.
                o.handler.post(TaskRunnable(o, 8, cropped))
            }
            else -> {
                // This branch handles the kind 8 follow-up, but any other unlisted kind also lands
                // here and is cast to AvatarOverlay.
                val o = target as AvatarOverlay
                val b = payload as Bitmap?
                o.loading = false
                if (b != null) {
                    o.avatar = b
                    o.view.invalidate()
                }
            }
        }
    }
}
