package app.core

import android.content.Context
import android.net.Uri
import android.provider.Settings
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The card-key server's client: login (a blank card asks for the free time), and the plain GET
 * that the unbind and the heartbeat use. The server's address is the setting
 * `lanren.card.server` (the address itself is not in the repo); the login path and the cipher of
 * the server's `data` text are not in the repo either, so [decrypt] refuses and callers keep the
 * raw text.
 */
object CardLoginClient {
    /** The path of the login request; the server's own is not in the repo. */
    private const val LOGIN_PATH = "/login/"

    @JvmStatic
    fun login(context: Context, card: String): LoginResult {
        val json = httpGetJson(LOGIN_PATH, mapOf("card" to card.trim(), "mac" to getDeviceId(context), "soft" to "妈宝"))
            ?: return LoginResult(false, 0, "网络连接失败", emptyList<String>(), 0)
        val status = json.optInt("status", 0)
        val raw = json.optJSONObject("data")?.optString("data") ?: ""
        val text = if (raw.isBlank()) raw else runCatching { decrypt(raw) }.getOrDefault(raw)
        if (status != 2000) {
            return LoginResult(false, status, text.trim().ifBlank { "服务器拒绝（状态码 $status）" }, emptyList<String>(), 0)
        }
        val fields = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        return LoginResult(true, status, "OK", fields, parseLoginInfo(fields).remainSec)
    }

    /** The device's id, sent as "mac" so that the server can bind the card to it. */
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** GET on the server with the given query; null when the request fails. */
    @JvmStatic
    fun httpGetJson(path: String, params: Map<String, String>): JSONObject? {
        val base = System.getProperty("lanren.card.server", "")
        if (base.isBlank()) return null
        val uri = Uri.parse(base.trimEnd('/') + path).buildUpon()
        for ((k, v) in params) uri.appendQueryParameter(k, v)
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(uri.build().toString()).openConnection() as HttpURLConnection
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } catch (e: Throwable) {
            null
        } finally {
            conn?.disconnect()
        }
    }

    /** The server's cipher is not in the repo: this always throws, and callers keep the raw text. */
    @JvmStatic
    fun decrypt(text: String): String = throw UnsupportedOperationException("the card server's cipher is not in the repo")

    /** Reads the login's "key：value" lines: card type, expiry, remaining seconds and bound devices. */
    @JvmStatic
    fun parseLoginInfo(fields: List<*>): ParsedInfo {
        var type = ""
        var expire = ""
        var remain = 0
        var bind = ""
        for (line in fields.map { it.toString() }) {
            val key = line.substringBefore('：').substringBefore(':')
            val value = line.substringAfter('：', line.substringAfter(':', "")).trim()
            when {
                "类型" in key -> type = value
                "到期" in key -> expire = value
                "剩余" in key -> remain = value.filter { it.isDigit() }.toIntOrNull() ?: 0
                "绑机" in key || "机器" in key -> bind = value
            }
        }
        return ParsedInfo(type, expire, remain, bind)
    }
}
