/*
 * Collects static helpers for the app: storing a login session in shared preferences and judging
 * when it expires, recording browsing history, choosing fragment transition animations, parsing
 * font-family XML and SVG path data, enforcing theme attributes on styled views, keeping app
 * locales in a private file, and fetching remote text over HTTP. AppHelper itself is an abstract
 * ViewCallbacks with empty view hooks, and its subclasses supply applyTransform and isReady.
 * Everything else lives in the companion object as JvmStatic functions that call each other.
 * isAuthExpired reads what saveAuthState wrote, through loadAuthState and parseDateTime.
 * buildNotePreviewUrl and fetchText go through fetchUrlContent, parseFontFamily leans on
 * skipElement and readBase64Arrays, and createPathFromData runs parsePathData, which uses
 * copyOfFloats.
 */
package app.refs

import android.animation.AnimatorInflater
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.util.Xml
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentAnim

import app.core.CardLoginClient
import app.core.LinkEntry
import app.core.ListUtils
import app.core.SessionInfo
import app.core.UrlUtils
import app.drawable.DrawableTints
import app.font.TypedArrays
import app.font.FontFamilyEntry
import app.font.FontFileEntry
import app.font.FontFilesEntry
import app.font.ProviderFontEntry
import app.nav.ParentActivityIntents
import app.page.BrowserPage
import app.path.PathNode
import app.res.StyleableIds
import app.theme.ThemeStyleables
import app.view.ViewCallbacks

import com.dorlarel.phone.MainActivity
import com.dorlarel.phone.R

import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Gives ViewCallbacks empty defaults for onViewReady and onReset, so a subclass overrides only
 * what it needs, and leaves applyTransform and isReady for each subclass to define.
 */
abstract class AppHelper : ViewCallbacks {
    override fun onViewReady(view: View?) {
    }

    override fun onReset() {
    }

    abstract fun applyTransform(f: Float, f2: Float, item: BrowserPage)

    abstract fun isReady(): Boolean

    companion object {
        @kotlin.jvm.JvmField
        val syncLockA: Any = Any()

        @kotlin.jvm.JvmField
        val syncLockB: Any = Any()

        @kotlin.jvm.JvmField
        val syncLockC: Any = Any()

        /**
         * One-attribute sets for checkThemeAttributes: colorPrimary must resolve for the AppCompat
         * check, and colorPrimaryVariant for the MaterialComponents check.
         */
        @kotlin.jvm.JvmField
        val colorPrimaryAttrs: IntArray = intArrayOf(R.attr.colorPrimary)

        @kotlin.jvm.JvmField
        val colorPrimaryVariantAttrs: IntArray = intArrayOf(R.attr.colorPrimaryVariant)

        @kotlin.jvm.JvmField
        val emptyIntArray: IntArray = IntArray(0)

        @kotlin.jvm.JvmField
        val emptyObjectArray: Array<Any?> = arrayOfNulls(0)

        @kotlin.jvm.JvmField
        val booleanBuffer: BooleanArray = BooleanArray(3)

        @kotlin.jvm.JvmField
        val rgbToLmsMatrix: Array<FloatArray?> = arrayOf(floatArrayOf(0.401288f, 0.650173f, -0.051461f), floatArrayOf(-0.250268f, 1.204414f, 0.045854f), floatArrayOf(-0.002079f, 0.048952f, 0.953127f))

        @kotlin.jvm.JvmField
        val lmsToRgbMatrix: Array<FloatArray?> = arrayOf(floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f), floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f), floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f))

        @kotlin.jvm.JvmField
        val whitePointD65: FloatArray = floatArrayOf(95.047f, 100.0f, 108.883f)

        @kotlin.jvm.JvmField
        val rgbToXyzMatrix: Array<FloatArray?> = arrayOf(floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f), floatArrayOf(0.2126f, 0.7152f, 0.0722f), floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f))

        /**
         * Converts one 8-bit sRGB channel to linear light on a 0 to 100 scale.
         */
        @kotlin.jvm.JvmStatic
        fun channelToLuminance(i: Int): Float {
            // Maps 0..255 onto 0..1; values outside that range are not clamped.
            val f = i.toFloat() / 255.0f
            // At or below 0.04045 the curve is linear (divide by 12.92); above it the value is
            // ((f+0.055)/1.055)^2.4. For example, 255 gives f=1 and so 100, 0 gives 0, and 128
            // gives f≈0.502, then 0.528^2.4≈0.216, so about 21.6.
            return (if (f <= 0.04045f) f / 12.92f else Math.pow(((f + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()) * 100.0f
        }

        /**
         * Rebuilds the SessionInfo that saveAuthState stored under lanren_auth. Missing keys fall
         * back to an empty card, zero login time, zero remaining seconds, ok false and auto-login
         * true.
         */
        @kotlin.jvm.JvmStatic
        fun loadAuthState(c: Context): SessionInfo {
            var strFields: List<String>
            val sp = c.getSharedPreferences("lanren_auth", 0)
            val fieldsJson = sp.getString("fields", null)
            // A missing, blank or malformed fields value gives an empty list instead of failing
            // the whole load.
            if (fieldsJson == null || fieldsJson.isBlank()) {
                strFields = emptyList<String>()
            } else {
                try {
                    val cached = JSONArray(fieldsJson)
                    // optString turns each element into text, so the list keeps one string per
                    // array index.
                    strFields = (0 until cached.length()).map { cached.optString(it) }
                } catch (th: Throwable) {
                    strFields = emptyList<String>()
                }
            }
            // The argument order must match SessionInfo's constructor: card, fields, login time,
            // remaining seconds, ok flag, auto-login flag.
            return SessionInfo(sp.getString("card", "") ?: "", strFields, sp.getLong("login_at", 0L), sp.getInt("remain_sec", 0), sp.getBoolean("ok", false), sp.getBoolean("auto_login", true))
        }

        /**
         * Chooses the enter or exit animation for a fragment transition. It returns a view
         * Animation or an Animator wrapped in AnimationOrAnimator, or null when none applies.
         */
        @kotlin.jvm.JvmStatic
        fun createFragmentAnimation(context: Context, fragment: Fragment, enter: Boolean, isPop: Boolean): FragmentAnim.AnimationOrAnimator? {
            val info = fragment.mAnimationInfo
            // Pop transitions use the pop-enter and pop-exit ids, and other transitions use enter
            // and exit. A fragment without animation info gives 0 for every id and transit.
            val transit = info?.mNextTransition ?: 0
            var nextAnim: Int = if (isPop) {
                if (enter) info?.mPopEnterAnim ?: 0 else info?.mPopExitAnim ?: 0
            } else {
                if (enter) info?.mEnterAnim ?: 0 else info?.mExitAnim ?: 0
            }
            // Resets the fragment's stored animation ids once they have been read into nextAnim,
            // so the ids are used up by this call.
            fragment.setAnimations(0, 0, 0, 0)
            val container = fragment.mContainer
            // Removes the visible-removing marker tag from the container, if one is set.
            if (container != null && container.getTag(R.id.visible_removing_fragment_view_tag) != null) {
                fragment.mContainer.setTag(R.id.visible_removing_fragment_view_tag, null)
            }
            val group = fragment.mContainer
            // When the container has a LayoutTransition, no fragment animation is returned at all.
            if (group != null && group.layoutTransition != null) {
                return null
            }
            // The transit code picks a default only when no explicit id was set: 4097 maps to the
            // open animators, 4099 to fade and 8194 to close, and any other nonzero code becomes
            // -1.
            if (nextAnim == 0 && transit != 0) {
                nextAnim = when (transit) {
                    4097 -> if (enter) R.animator.fragment_open_enter else R.animator.fragment_open_exit
                    4099 -> if (enter) R.animator.fragment_fade_enter else R.animator.fragment_fade_exit
                    8194 -> if (enter) R.animator.fragment_close_enter else R.animator.fragment_close_exit
                    else -> -1
                }
            }
            if (nextAnim != 0) {
                // The resource type name decides the order: 'anim' resources try AnimationUtils
                // first, and every other type goes straight to AnimatorInflater.
                val isAnimResource = "anim" == context.resources.getResourceTypeName(nextAnim)
                var successfulLoad = false
                if (isAnimResource) {
                    try {
                        val animation = AnimationUtils.loadAnimation(context, nextAnim)
                        if (animation != null) {
                            return FragmentAnim.AnimationOrAnimator(animation)
                        }
                        // This line runs only when loadAnimation returned null; setting the flag
                        // skips the animator attempt, so the method ends with null.
                        successfulLoad = true
                    } catch (e: Resources.NotFoundException) {
                        throw e
                    } catch (e: RuntimeException) {
                        // not a view animation, try an animator below
                    }
                }
                if (!successfulLoad) {
                    try {
                        val animator = AnimatorInflater.loadAnimator(context, nextAnim)
                        if (animator != null) {
                            return FragmentAnim.AnimationOrAnimator(animator)
                        }
                    } catch (e: RuntimeException) {
                        // An 'anim' resource that already failed as a view animation and now fails
                        // as an animator has its error rethrown. Any other type falls back to
                        // loading a view animation.
                        if (isAnimResource) {
                            throw e
                        }
                        val animation2 = AnimationUtils.loadAnimation(context, nextAnim)
                        if (animation2 != null) {
                            return FragmentAnim.AnimationOrAnimator(animation2)
                        }
                    }
                }
            }
            return null
        }

        /**
         * Splits a version string on '.', '_', '-' or '+' and keeps, in order, the pieces that
         * parse as integers. For example, '1.2.3-beta' gives [1, 2, 3], and 'beta' alone gives an
         * empty list.
         */
        @kotlin.jvm.JvmStatic
        fun parseVersionParts(version: String): ArrayList<Int> {
            val matcher: java.util.regex.Matcher = Pattern.compile("[._\\-+]").matcher(version)
            val textParts: List<String>
            if (matcher.find()) {
                val destination = ArrayList<String>(10)
                var startPos = 0
                do {
                    // Each piece runs from the end of the previous separator to the start of the
                    // current one, so two separators in a row produce an empty piece.
                    destination.add(version.subSequence(startPos, matcher.start()).toString())
                    startPos = matcher.end()
                } while (matcher.find())
                // The text after the last separator is added here; a trailing separator therefore
                // adds an empty piece, which is dropped below.
                destination.add(version.subSequence(startPos, version.length).toString())
                textParts = destination
            } else {
                textParts = listOf(version)
            }
            val destParts = ArrayList<Int>()
            for (textPart in textParts) {
                // Pieces are trimmed first. Non-numeric pieces and numbers outside the Int range
                // give null and are skipped.
                val parsedNum = textPart.trim().toIntOrNull()
                if (parsedNum != null) {
                    destParts.add(parsedNum)
                }
            }
            return destParts
        }

        /**
         * Runs both theme checks, which throw IllegalArgumentException on a mismatch, and only
         * then returns the styled attributes. The caller must recycle the returned TypedArray.
         */
        @kotlin.jvm.JvmStatic
        fun obtainThemedAttributes(context: Context, attrs: AttributeSet?, set: IntArray, defStyleAttr: Int, defStyleRes: Int, vararg textAppearanceRequiredAttrs: Int): TypedArray {
            checkMaterialTheme(context, attrs, defStyleAttr, defStyleRes)
            checkTextAppearance(context, attrs, set, defStyleAttr, defStyleRes, *textAppearanceRequiredAttrs)
            return context.obtainStyledAttributes(attrs, set, defStyleAttr, defStyleRes)
        }

        /**
         * Reads a font-family resource into a ProviderFontEntry when provider attributes are
         * present, otherwise into a FontFilesEntry with one entry per font child. A family with no
         * font children gives null.
         */
        @kotlin.jvm.JvmStatic
        @kotlin.Throws(IOException::class, XmlPullParserException::class)
        fun parseFontFamily(parser: XmlResourceParser, resources: Resources): FontFamilyEntry? {
            var type: Int
            while (true) {
                // Skips ahead to the first START_TAG (2) or END_DOCUMENT (1), which are
                // XmlPullParser event codes; reaching the end first throws.
                type = parser.next()
                if (type == 2 || type == 1) break
            }
            if (type != 2) {
                throw XmlPullParserException("No start tag found")
            }
            // require throws XmlPullParserException unless the current event is a START_TAG named
            // font-family.
            parser.require(2, null as String?, "font-family")
            if (parser.name == "font-family") {
                // The values are read by index from StyleableIds.fontFamily into authority,
                // package, query, certificate array id, strategy (default 1), timeout (default
                // 500) and system family name.
                val array = resources.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.fontFamily)
                val authority = array.getString(0)
                val providerPackage = array.getString(4)
                val query = array.getString(5)
                val certsId = array.getResourceId(1, 0)
                val strategy = array.getInteger(2, 1)
                val timeoutMs = array.getInteger(3, 500)
                val providerSystemFontFamily = array.getString(6)
                // The array is recycled before the children are parsed, because only the copied
                // values are needed from here on.
                array.recycle()
                // A provider font needs all three of authority, package and query; if any is
                // missing, the children are read as font files.
                if (authority != null && providerPackage != null && query != null) {
                    // downloadable font served by a font provider
                    while (parser.next() != XmlPullParser.END_TAG) {
                        skipElement(parser)
                    }
                    // A certificate id of 0 gives an empty signature list; see readBase64Arrays.
                    val signatures = readBase64Arrays(certsId, resources)
                    return ProviderFontEntry(androidx.core.provider.FontRequest(authority, providerPackage, query, signatures), strategy, timeoutMs, providerSystemFontFamily)
                }
                val fonts = ArrayList<FontFileEntry>()
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Text and other events that are not start tags between children are passed
                    // over.
                    if (parser.eventType != 2) {
                        continue
                    }
                    if (parser.name == "font") {
                        val array2 = resources.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.fontFamilyFont)
                        // Each font attribute is looked up at two indices in pairs (8 or 1 for
                        // weight, 6 or 2 for style, 9 or 3 for TTC index, 7 or 4 for variation
                        // settings, 5 or 0 for the font), and the first index wins when it has a
                        // value. Weight defaults to 400.
                        var weightAttr = 8
                        if (!array2.hasValue(8)) {
                            weightAttr = 1
                        }
                        val weight = array2.getInt(weightAttr, 400)
                        val italicAttr = 6
                        // The font counts as italic only when the style value is exactly 1; it
                        // defaults to 0.
                        val italic = 1 == array2.getInt(if (array2.hasValue(6)) italicAttr else 2, 0)
                        var ttcIndexAttr = 9
                        if (!array2.hasValue(9)) {
                            ttcIndexAttr = 3
                        }
                        var variationSettingsAttr = 7
                        if (!array2.hasValue(7)) {
                            variationSettingsAttr = 4
                        }
                        val variationSettings = array2.getString(variationSettingsAttr)
                        val ttcIndex = array2.getInt(ttcIndexAttr, 0)
                        var fontFileResIdAttr = 5
                        if (!array2.hasValue(5)) {
                            fontFileResIdAttr = 0
                        }
                        val fontFileResId = array2.getResourceId(fontFileResIdAttr, 0)
                        // Both the resource id and the raw string of the same font attribute are
                        // kept, so an entry can refer to the font either way.
                        val fontFileId = array2.getString(fontFileResIdAttr)
                        array2.recycle()
                        // Any nested content inside a font element is skipped up to its end tag.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipElement(parser)
                        }
                        fonts.add(FontFileEntry(weight, ttcIndex, fontFileResId, fontFileId, variationSettings, italic))
                        continue
                    }
                    // Child tags other than font are skipped whole, nested elements included.
                    skipElement(parser)
                }
                // A family with no font children falls through to null.
                if (fonts.isNotEmpty()) {
                    return FontFilesEntry(fonts.toTypedArray())
                }
            } else {
                skipElement(parser)
            }
            return null
        }

        /**
         * Accepts '-' or '/' date separators and tries three patterns from most to least detailed.
         * It returns the first one that parses, or null if none does.
         */
        @kotlin.jvm.JvmStatic
        fun parseDateTime(raw: String): Date? {
            // '/' becomes '-' so both separator styles match the same patterns.
            val s = raw.trim().replace("/", "-")
            val patterns = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")
            for (p in patterns) {
                try {
                    // parse throws when the text ends before the pattern does, so a value without
                    // seconds falls to the second pattern and a bare date to the third. Extra text
                    // after a successful match is ignored.
                    return SimpleDateFormat(p, Locale.getDefault()).parse(s)
                } catch (e: Throwable) {
                    // try the next pattern
                }
            }
            return null
        }

        /**
         * Writes the locale string as the application_locales attribute of a single locales
         * element in an app-private XML file. An empty string deletes the file instead.
         */
        @kotlin.jvm.JvmStatic
        fun storeAppLocales(context: Context, appLocales: String) {
            if (appLocales == "") {
                context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
                return
            }
            val fos: FileOutputStream
            try {
                // Mode 0 is MODE_PRIVATE, which replaces any earlier record.
                fos = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0)
            } catch (e: FileNotFoundException) {
                // A failure to open the file is only logged; nothing is thrown to the caller.
                Log.w("AppLocalesStorageHelper", String.format("Storing App Locales : FileNotFoundException: Cannot open file %s for writing ", "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"))
                return
            }
            val xmlSerializer = Xml.newSerializer()
            try {
                xmlSerializer.setOutput(fos, null)
                xmlSerializer.startDocument("UTF-8", true)
                xmlSerializer.startTag(null, "locales")
                xmlSerializer.attribute(null, "application_locales", appLocales)
                xmlSerializer.endTag(null, "locales")
                xmlSerializer.endDocument()
                Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: $appLocales persisted successfully.")
            } catch (e: Exception) {
                // Serializer errors are logged and swallowed, so a half-written file can remain on
                // disk.
                Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: $appLocales", e)
            } finally {
                try {
                    // The stream is closed in finally on both paths, and any close error is
                    // ignored.
                    fos.close()
                } catch (e: IOException) {
                }
            }
        }

        /**
         * Loads certificate sets from an array resource and Base64-decodes each string, returning
         * one inner list per set. An id of 0 or an empty array gives an empty list.
         */
        @kotlin.jvm.JvmStatic
        fun readBase64Arrays(certsId: Int, resources: Resources): List<List<ByteArray>> {
            if (certsId == 0) {
                return Collections.emptyList()
            }
            val typedArray = resources.obtainTypedArray(certsId)
            try {
                if (typedArray.length() == 0) {
                    return Collections.emptyList()
                }
                val resultList = ArrayList<List<ByteArray>>()
                // either an array of string-array references or a single string-array
                if (TypedArrays.typeOf(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                    // Each referenced string-array becomes one set, and entries whose id is 0 are
                    // skipped.
                    val size = typedArray.length()
                    for (i in 0 until size) {
                        val id = typedArray.getResourceId(i, 0)
                        if (id != 0) {
                            val sigValue = resources.getStringArray(id)
                            val newList = ArrayList<ByteArray>()
                            for (signature in sigValue) {
                                // Flag 0 is Base64.DEFAULT. A malformed string makes decode throw
                                // IllegalArgumentException, which reaches the caller after the
                                // array is recycled.
                                newList.add(Base64.decode(signature, 0))
                            }
                            resultList.add(newList)
                        }
                    }
                } else {
                    // The resource itself is read as one string-array, so the result holds a
                    // single set.
                    val sigValue = resources.getStringArray(certsId)
                    val newList = ArrayList<ByteArray>()
                    for (signature in sigValue) {
                        newList.add(Base64.decode(signature, 0))
                    }
                    resultList.add(newList)
                }
                return resultList
            } finally {
                // The recycle in finally also covers the early empty return and any decode
                // failure.
                typedArray.recycle()
            }
        }

        /**
         * Reads back the string written by storeAppLocales. It returns an empty string when the
         * file is missing, cannot be parsed or has no value, and in that last case it deletes the
         * file.
         */
        @kotlin.jvm.JvmStatic
        fun loadAppLocales(context: Context): String {
            var appLocales = ""
            val fis: FileInputStream
            try {
                fis = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
            } catch (e: FileNotFoundException) {
                Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
                return appLocales
            }
            try {
                val parser = Xml.newPullParser()
                parser.setInput(fis, "UTF-8")
                // Remembers the starting depth so the loop can stop at the end tag that closes
                // this level.
                val outerDepth = parser.depth
                while (true) {
                    val next = parser.next()
                    // Stops at END_DOCUMENT (1) or at an END_TAG (3) no deeper than the start.
                    if (next == 1 || next == 3 && parser.depth <= outerDepth) {
                        break
                    }
                    // Skips end tags, TEXT events (4) and any element not named locales; the first
                    // locales element ends the search.
                    if (next == 3 || next == 4 || parser.name != "locales") {
                        continue
                    }
                    appLocales = parser.getAttributeValue(null, "application_locales")
                    break
                }
            } catch (e: XmlPullParserException) {
                // Parse and I/O errors are only logged, so the method returns whatever was read,
                // usually the empty string.
                Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
            } catch (e: IOException) {
                Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
            } finally {
                try {
                    fis.close()
                } catch (e: IOException) {
                }
            }
            // An empty result deletes the file, so a useless record does not stay behind.
            if (appLocales.isNotEmpty()) {
                Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file , appLocales: $appLocales")
            } else {
                context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
            }
            return appLocales
        }

        /**
         * Turns a shared-note link into a preview address. It reads the link's id parameter,
         * fetches the note's public JSON and appends the JSON's p path to the preview endpoint.
         * Blank input, a missing or blank id, a failed fetch, a blank p or any exception all give
         * null.
         */
        @kotlin.jvm.JvmStatic
        fun buildNotePreviewUrl(input: String): String? {
            if (input.isBlank()) {
                return null
            }
            return try {
                // the shared note's "id" query parameter is looked up to find its file path
                val id = Uri.parse(input).getQueryParameter("id")
                if (id != null) {
                    if (!id.isBlank()) {
                        // The request goes through fetchUrlContent, so the note server property
                        // can change its host, and any non-2xx status or error gives null.
                        val jsonText = fetchUrlContent("https://note.youdao.com/yws/public/note/$id?editorType=0&cstk=YOUR_CSTK")
                        if (jsonText == null) {
                            return null
                        }
                        // optString returns an empty string when p is absent, and that counts as
                        // blank.
                        val pPath = JSONObject(jsonText).optString("p")
                        return if (pPath.isBlank()) {
                            null
                        } else {
                            "https://note.youdao.com/yws/api/personal/preview$pPath?method=convert&shareToken=$id&engine=nyozo"
                        }
                    }
                }
                null
            } catch (th: Throwable) {
                null
            }
        }

        /**
         * Writes the session that loadAuthState reads back. fields is stored as a JSON array
         * string, login_at as the current time, and ok is always true.
         */
        @kotlin.jvm.JvmStatic
        fun saveAuthState(activity: MainActivity, card: String, fields: List<String>, remainSec: Int, autoLogin: Boolean) {
            val array = JSONArray()
            for (f in fields) {
                array.put(f)
            }
            // apply writes to disk in the background, while later reads in this process see the
            // new values at once.
            activity.getSharedPreferences("lanren_auth", 0).edit()
                    .putString("card", card)
                    .putString("fields", array.toString())
                    .putLong("login_at", System.currentTimeMillis())
                    .putInt("remain_sec", remainSec)
                    .putBoolean("ok", true)
                    .putBoolean("auto_login", autoLogin)
                    .apply()
        }

        /**
         * Stores the surrounding text and the selection bounds in EditorInfo.extras under the
         * EditorInfoCompat keys, creating the Bundle when it is absent.
         */
        @kotlin.jvm.JvmStatic
        fun setSurroundingText(info: EditorInfo, text: CharSequence?, selStart: Int, selEnd: Int) {
            if (info.extras == null) {
                info.extras = Bundle()
            }
            // Non-null text is copied into a SpannableStringBuilder together with its spans; null
            // is stored as null.
            val sequenceToSpannable: SpannableStringBuilder? = if (text != null) SpannableStringBuilder(text) else null
            info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", sequenceToSpannable)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selStart)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selEnd)
        }

        /**
         * This helper and the two after it only forward to DrawableTints.
         */
        @kotlin.jvm.JvmStatic
        fun setDrawableTint(drawable: Drawable, tint: Int) {
            DrawableTints.setTint(drawable, tint)
        }

        @kotlin.jvm.JvmStatic
        fun setDrawableTintList(drawable: Drawable, tint: ColorStateList?) {
            DrawableTints.setTintList(drawable, tint)
        }

        @kotlin.jvm.JvmStatic
        fun setDrawableTintMode(drawable: Drawable, tintMode: PorterDuff.Mode?) {
            DrawableTints.setTintMode(drawable, tintMode)
        }

        /**
         * Consumes events until the end tag that matches the current start tag, counting nested
         * START_TAG (2) and END_TAG (3) events; it must be called on a start tag. For an element
         * holding one child, the depth goes 1, 2, 1, 0.
         */
        @kotlin.jvm.JvmStatic
        @kotlin.Throws(IOException::class, XmlPullParserException::class)
        fun skipElement(parser: XmlResourceParser) {
            var depth = 1
            while (depth > 0) {
                when (parser.next()) {
                    2 -> depth++
                    3 -> depth--
                }
            }
        }

        /**
         * Evaluates ((50+16)/116)^3 × 100 with a fixed 50, which gives about 18.42; it takes no
         * input.
         */
        @kotlin.jvm.JvmStatic
        fun getLabelLightness(): Float {
            var t = (50.0f + 16.0)
            t /= 116.0
            return Math.pow(t, 3.0).toFloat() * 100.0f
        }

        /**
         * Puts the page at the head of the history in lanren_prefs, drops earlier entries for the
         * same normalised URL, and keeps at most 200 entries.
         */
        @kotlin.jvm.JvmStatic
        fun addToHistory(c: Service, url: String, title: String) {
            // Blank and about: URLs are never recorded; the prefix check is case sensitive.
            if (url.isBlank() || url.startsWith("about:", false)) {
                return
            }
            val normUrl = UrlUtils.normalizeUrl(url)
            // A URL that normalises to blank is also dropped.
            if (!normUrl.isBlank()) {
                val sp = c.getSharedPreferences("lanren_prefs", 0)
                val thisIsFirst = sp.getString("history", null)
                // newest entry first, without older entries for the same page
                val thisHistory = ListUtils.parseLinkEntries(thisIsFirst).filter { !UrlUtils.isSameUrl(it.url, normUrl) }.toMutableList()
                // A blank title falls back to the normalised URL.
                val pageTitle = if (title.isBlank()) normUrl else title
                val createdAt = System.currentTimeMillis()
                // Every new entry gets the same fixed fourth value and 0 as its last value.
                thisHistory.add(0, LinkEntry(normUrl, pageTitle, createdAt, "\u9ed8\u8ba4", 0L))
                // Trimming from the tail removes the oldest entries. For example, 200 distinct
                // entries plus a new one leaves 200, with the last old entry gone.
                while (thisHistory.size > 200) {
                    thisHistory.removeAt(thisHistory.size - 1)
                }
                sp.edit().putString("history", ListUtils.serialize(thisHistory)).apply()
            }
        }

        /**
         * Binary search over the first elementCount entries, which must be sorted ascending. It
         * returns the index of a match, or the bitwise inverse of the insertion point. For
         * example, with data [2,5,9] and value 6: mid 1 (5<6) moves left to 2, mid 2 (9>6) moves
         * right to 1, and the result is inv(2) = -3.
         */
        @kotlin.jvm.JvmStatic
        fun binarySearchInt(elementCount: Int, value: Int, bufferedData: IntArray): Int {
            var left = 0
            var right = elementCount - 1
            while (left <= right) {
                // ushr keeps the midpoint non-negative even when left+right overflows Int.
                val midIdx = (left + right).ushr(1)
                val v = bufferedData[midIdx]
                if (v < value) {
                    left = midIdx + 1
                } else {
                    if (v > value) {
                        right = midIdx - 1
                    } else {
                        return midIdx
                    }
                }
            }
            // The inverse of the insertion point is always negative, so a caller can tell a miss
            // from a hit and recover the slot with inv().
            return left.inv()
        }

        /**
         * Same search over a LongArray; note that the array comes first here. With duplicates, any
         * matching index may be returned.
         */
        @kotlin.jvm.JvmStatic
        fun binarySearchLong(array: LongArray, size: Int, value: Long): Int {
            var low = 0
            var high = size - 1
            var mid: Int
            var midVal: Long
            while (low <= high) {
                mid = (low + high).ushr(1)
                midVal = array[mid]
                // Passing both >= and <= means the two values are equal.
                if (midVal >= value) {
                    if (midVal <= value) {
                        return mid
                    }
                    high = mid - 1
                } else {
                    low = mid + 1
                }
            }
            return low.inv()
        }

        /**
         * True only when both arrays exist, have the same length, and match node by node in type
         * and parameter count. The parameter values themselves are not compared.
         */
        @kotlin.jvm.JvmStatic
        fun isPathCompatible(nodes: Array<PathNode>?, targetNodes: Array<PathNode>?): Boolean {
            if (nodes == null || targetNodes == null) return false
            if (nodes.size != targetNodes.size) return false
            for (idx in nodes.indices) {
                if (nodes[idx].type != targetNodes[idx].type || nodes[idx].params.size != targetNodes[idx].params.size) {
                    return false
                }
            }
            return true
        }

        /**
         * Throws IllegalArgumentException with the given message when the condition is false; note
         * that the message comes first.
         */
        @kotlin.jvm.JvmStatic
        fun checkArgument(message: String, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Rejects negative values with an IllegalArgumentException that has no message.
         */
        @kotlin.jvm.JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * When themeEnforcement index 1 is set, requires isMaterialTheme to be true or
         * colorPrimaryVariant to resolve. colorPrimary must resolve in every case.
         */
        @kotlin.jvm.JvmStatic
        fun checkMaterialTheme(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
            val typedArray = context.obtainStyledAttributes(attributeSet, ThemeStyleables.themeEnforcement, defStyleAttr, defStyleRes)
            val checkMaterial = typedArray.getBoolean(1, false)
            typedArray.recycle()
            if (checkMaterial) {
                val a = TypedValue()
                val found = context.theme.resolveAttribute(R.attr.isMaterialTheme, a, true)
                // Type 18 is TypedValue.TYPE_INT_BOOLEAN, so data 0 means the attribute is false.
                // An attribute that is missing or false makes colorPrimaryVariant mandatory.
                if (!found || a.type == 18 && a.data == 0) {
                    checkThemeAttributes(context, colorPrimaryVariantAttrs, "Theme.MaterialComponents")
                }
            }
            // This check runs whatever index 1 says, so every caller needs an AppCompat-style
            // theme.
            checkThemeAttributes(context, colorPrimaryAttrs, "Theme.AppCompat")
        }

        /**
         * Throws NullPointerException with the given message when value is null.
         */
        @kotlin.jvm.JvmStatic
        fun checkNotNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * When themeEnforcement index 2 is set, every listed required attribute (an index into
         * set) must resolve to a resource id. If none are listed, themeEnforcement index 0 must
         * resolve instead. Otherwise IllegalArgumentException is thrown.
         */
        @kotlin.jvm.JvmStatic
        fun checkTextAppearance(context: Context, attributeSet: AttributeSet?, set: IntArray, defStyleAttr: Int, defStyleRes: Int, vararg textAppearanceRequiredAttrs: Int) {
            val themedAttributes = context.obtainStyledAttributes(attributeSet, ThemeStyleables.themeEnforcement, defStyleAttr, defStyleRes)
            var valid = false
            // With enforcement off, nothing is checked and the method returns at once.
            if (!themedAttributes.getBoolean(2, false)) {
                themedAttributes.recycle()
                return
            } else if (textAppearanceRequiredAttrs.isNotEmpty()) {
                val attributes = context.obtainStyledAttributes(attributeSet, set, defStyleAttr, defStyleRes)

                var tidx = 0
                val tend = textAppearanceRequiredAttrs.size
                while (true) {
                    if (tidx >= tend) {
                        valid = true
                        break
                    }
                    val idx = textAppearanceRequiredAttrs[tidx]
                    // A default of -1 marks an unresolved attribute; the first missing one ends
                    // the loop with valid still false.
                    if (attributes.getResourceId(idx, -1) == -1) {
                        break
                    }
                    tidx++
                }
                attributes.recycle()
                themedAttributes.recycle()
            } else {
                // With no required attributes listed, the component's own text appearance (index
                // 0) must be set.
                if (themedAttributes.getResourceId(0, -1) != -1) {
                    valid = true
                    themedAttributes.recycle()
                } else {
                    themedAttributes.recycle()
                }
            }
            if (!valid) {
                throw IllegalArgumentException("This component requires that you specify a valid TextAppearance attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).")
            }
        }

        /**
         * Resolves set against the context's theme and throws when any attribute has no value; the
         * message names themeParent.
         */
        @kotlin.jvm.JvmStatic
        fun checkThemeAttributes(context: Context, set: IntArray, themeParent: String) {
            val a = context.obtainStyledAttributes(set)
            var valid = true
            var tidx = 0
            val tend = set.size
            while (true) {
                if (tidx >= tend) {
                    a.recycle()
                    break
                }
                // Stops at the first missing attribute. Each exit path recycles the array exactly
                // once before the throw.
                if (!a.hasValue(tidx)) {
                    valid = false
                    a.recycle()
                    break
                }
                tidx++
            }
            if (!valid) {
                throw IllegalArgumentException("The style on this component requires your app theme to be $themeParent (or a descendant).")
            }
        }

        /**
         * Returns a new array of length i holding the first min(i, fs.size) values, padded with
         * zeros when i is larger; a negative i throws. For example, i=2 on [1,2,3] gives [1,2],
         * and i=4 gives [1,2,3,0].
         */
        @kotlin.jvm.JvmStatic
        fun copyOfFloats(i: Int, fs: FloatArray): FloatArray {
            if (i < 0) throw IllegalArgumentException()
            val arrayLength = fs.size
            if (arrayLength < 0) throw ArrayIndexOutOfBoundsException()
            val resultLength = i - 0
            val copyLength = Math.min(resultLength, arrayLength - 0)
            val result = FloatArray(resultLength)
            System.arraycopy(fs, 0, result, 0, copyLength)
            return result
        }

        /** Splits SVG path data into one node per command letter with its numeric arguments. */
        @kotlin.jvm.JvmStatic
        @kotlin.Throws(java.lang.RuntimeException::class)
        fun parsePathData(pathData: String?): Array<PathNode>? {
            // Null data gives null, not an empty array.
            if (pathData == null) return null
            val list = ArrayList<PathNode>()
            // start marks the current command letter and end scans for the next one. numberEndPos
            // counts the floats parsed in the current segment and is reset for each segment.
            var start = 0
            var end = 1
            var numberEndPos = 0
            while (end < pathData.length) {
                // advance to the next command letter; 'e'/'E' belong to exponents
                while (end < pathData.length) {
                    val c = pathData[end]
                    // A character is a letter when it lies in A..Z or a..z, since the product of
                    // its distances to the two ends is then ≤ 0. e and E are excluded because they
                    // appear in exponents such as 1e-3.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }
                // Trimming with it <= ' ' removes spaces and control characters around the
                // segment.
                val substrWithPathCommand = pathData.substring(start, end).trim { it <= ' ' }
                if (substrWithPathCommand.isNotEmpty()) {
                    val values: FloatArray
                    // z and Z close the path and take no numbers.
                    if (substrWithPathCommand[0] != 'z' && substrWithPathCommand[0] != 'Z') {
                        try {
                            // The buffer is sized to the segment length, an upper bound because
                            // each number needs at least one character.
                            val results = FloatArray(substrWithPathCommand.length)
                            val resultsLast = substrWithPathCommand.length
                            // Starts at 1 to skip the command letter. For example, 'M10-5.5.5'
                            // splits at the inner '-' and at the second '.', giving [10, -5.5,
                            // 0.5].
                            var i = 1
                            var foundSeparator = false
                            while (i < resultsLast) {
                                var endWithNegOrDot = false
                                var hasDot = false
                                var isExponentialNotation = false
                                var findingNumber = i
                                while (findingNumber < substrWithPathCommand.length) {
                                    val ch = substrWithPathCommand[findingNumber]
                                    if (ch != ' ') {
                                        // The exponent flag is set so that the very next '-' is
                                        // read as the exponent's sign, not as the start of a new
                                        // number.
                                        if (ch == 'E' || ch == 'e') {
                                            isExponentialNotation = true
                                        } else {
                                            when (ch) {
                                                ',' -> foundSeparator = true
                                                '-' -> if (findingNumber != i && !isExponentialNotation) {
                                                    endWithNegOrDot = true
                                                    foundSeparator = true
                                                }
                                                '.' -> if (!hasDot) {
                                                    hasDot = true
                                                } else {
                                                    // A second '.' ends the current number, so '.5.5'
                                                    // reads as 0.5 and 0.5.
                                                    endWithNegOrDot = true
                                                    foundSeparator = true
                                                }
                                                else -> {
                                                }
                                            }
                                            isExponentialNotation = false
                                        }
                                    } else {
                                        // A space ends the number and clears any pending exponent.
                                        foundSeparator = true
                                        isExponentialNotation = false
                                    }
                                    if (foundSeparator) {
                                        break
                                    }
                                    findingNumber++
                                }
                                // Two separators in a row leave an empty run, which adds nothing.
                                if (i < findingNumber) {
                                    // toFloat throws NumberFormatException on malformed text,
                                    // which is rethrown below together with the offending segment.
                                    results[numberEndPos] = substrWithPathCommand.substring(i, findingNumber).toFloat()
                                    numberEndPos++
                                }
                                // a '-' or second '.' starts the next number, so it is not skipped
                                if (!endWithNegOrDot) {
                                    findingNumber++
                                }
                                i = findingNumber
                                foundSeparator = false
                            }
                            // Trims the buffer to the number of floats actually parsed.
                            values = copyOfFloats(numberEndPos, results)
                        } catch (e: NumberFormatException) {
                            throw RuntimeException("error in parsing \"$substrWithPathCommand\"", e)
                        }
                    } else {
                        values = FloatArray(0)
                    }
                    // The node keeps the letter's original case, so relative and absolute commands
                    // stay distinct.
                    val command = PathNode(substrWithPathCommand[0], values)
                    list.add(command)
                }
                numberEndPos = 0
                start = end
                // Moving end past the letter just found lets the inner scan look for the following
                // one.
                end += 1
            }
            // A lone command letter at the very end forms a one-character segment that the loop
            // never handles, so it is added here with no values.
            if ((end - start) == 1 && start < pathData.length) {
                val command = PathNode(pathData[start], FloatArray(0))
                list.add(command)
            }
            return list.toTypedArray()
        }

        /**
         * Builds an android Path from path data and wraps any conversion error with the full data
         * string. For a non-null string parsePathData never returns null, so a Path always comes
         * back unless something throws.
         */
        @kotlin.jvm.JvmStatic
        fun createPathFromData(pathData: String): Path? {
            val path = Path()
            val nodes = parsePathData(pathData)
            if (nodes != null) {
                try {
                    PathNode.toPath(nodes, path)
                } catch (e: RuntimeException) {
                    throw RuntimeException("Error in parsing $pathData", e)
                }
                return path
            }
            return null
        }

        @kotlin.jvm.JvmStatic
        fun deepCopyPathNodes(source: Array<PathNode>?): Array<PathNode>? {
            if (source == null) {
                return null
            }
            val n = source.size
            // Each node is rebuilt through PathNode's constructor that takes a node; null input
            // gives null.
            val copy = Array(n) { assignmentIndex -> PathNode(source[assignmentIndex]) }
            return copy
        }

        /** Downloads a page and returns the unescaped text of its first pre block, or the whole page. */
        @kotlin.jvm.JvmStatic
        fun fetchText(url: String): String? {
            // A failed or non-2xx fetch gives null.
            var html = fetchUrlContent(url) ?: return null
            html = html.replace("&lt;", "<")
            html = html.replace("&gt;", ">")
            html = html.replace("&quot;", "\"")
            html = html.replace("&#39;", "'")
            html = html.replace("&nbsp;", " ")
            html = html.replace("&middot;", "\u00b7")
            html = html.replace("&hellip;", "\u2026")
            html = html.replace("&mdash;", "\u2014")
            // &amp; is replaced after the other named entities, so '&amp;lt;' ends as '&lt;' and
            // is not turned into '<'.
            html = html.replace("&amp;", "&")
            // Decimal numeric references become characters. Code points that are out of range or
            // invalid leave the reference as it was.
            html = Regex("&#(\\d+);").replace(html) { match ->
                runCatching { String(Character.toChars(match.groupValues[1].toInt())) }.getOrDefault(match.value)
            }
            // Hexadecimal references are handled the same way, and the hex digits may be upper or
            // lower case.
            html = Regex("&#x([0-9a-fA-F]+);").replace(html) { match ->
                runCatching { String(Character.toChars(match.groupValues[1].toInt(16))) }.getOrDefault(match.value)
            }
            // Only the first pre block is kept, and only when its closing tag comes after it.
            // Matching is case sensitive, so uppercase PRE or a pre tag with attributes is not
            // found.
            val preStart = html.indexOf("<pre>")
            val preEnd = html.indexOf("</pre>", if (preStart >= 0) preStart else 0)
            if (preStart >= 0 && preEnd > preStart) {
                html = html.substring(preStart + "<pre>".length, preEnd)
            }
            // Exactly one trailing newline is removed.
            if (html.endsWith("\n")) {
                html = html.substring(0, html.length - "\n".length)
            }
            // Text that is blank after all the steps gives null.
            return if (!html.isBlank()) html else null
        }

        /**
         * Shows a second count as days, hours, minutes and seconds, each with its own suffix
         * string and with zero parts left out. Zero or negative input gives a separate fixed
         * string. For example, 90061 shows 1 day, 1 hour, 1 minute and 1 second.
         */
        @kotlin.jvm.JvmStatic
        fun formatRemainingTime(seconds: Int): String {
            if (seconds <= 0) return "\u5df2\u8fc7\u671f"
            // 86400 seconds make a day and 3600 an hour; each later part works on the remainder of
            // the larger units.
            val days = seconds / 86400
            val hours = (seconds % 86400) / 3600
            val minutes = ((seconds % 86400) % 3600) / 60
            val secs = ((seconds % 86400) % 3600) % 60
            val sb = StringBuilder()
            if (days > 0) sb.append("${days}\u5929")
            if (hours > 0) sb.append("${hours}\u5c0f\u65f6")
            if (minutes > 0) sb.append("${minutes}\u5206")
            if (secs > 0) sb.append("${secs}\u79d2")
            if (sb.isEmpty()) return "\u4e0d\u8db31\u5206\u949f"
            return sb.toString()
        }

        /**
         * Finds the Up-navigation target: ParentActivityIntents first, then the parent name
         * declared in the manifest. It returns null when no parent is declared.
         */
        @kotlin.jvm.JvmStatic
        fun getParentActivityIntent(activity: Activity): Intent? {
            val parentActivityIntent = ParentActivityIntents.getParentActivityIntent(activity)
            if (parentActivityIntent != null) {
                return parentActivityIntent
            }
            val parentActivity: String?
            try {
                parentActivity = getParentActivityName(activity, activity.componentName)
            } catch (e: PackageManager.NameNotFoundException) {
                // A lookup failure for the activity's own component is turned into an
                // IllegalArgumentException.
                throw IllegalArgumentException(e)
            }
            if (parentActivity == null) {
                return null
            }
            val target = ComponentName(activity, parentActivity)
            try {
                val parentIntent: Intent
                // A parent that declares no parent of its own gets a MAIN-action intent from
                // Intent.makeMainActivity; any other parent gets a plain component intent.
                if (getParentActivityName(activity, target) == null) {
                    parentIntent = Intent.makeMainActivity(target)
                } else {
                    parentIntent = Intent().setComponent(target)
                }
                return parentIntent
            } catch (e2: PackageManager.NameNotFoundException) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '$parentActivity' in manifest")
                return null
            }
        }

        /**
         * Prefers the platform's parentActivityName, then the android.support.PARENT_ACTIVITY
         * meta-data. A value starting with '.' is made absolute by prefixing the package name, so
         * '.Settings' in package p becomes 'p.Settings'.
         */
        @kotlin.jvm.JvmStatic
        @kotlin.Throws(PackageManager.NameNotFoundException::class)
        fun getParentActivityName(context: Context, componentName: ComponentName): String? {
            val activityInfo = context.packageManager.getActivityInfo(componentName, 269222528)
            if (activityInfo.parentActivityName != null) {
                return activityInfo.parentActivityName
            }
            // Without meta-data there is no parent, so the result is null.
            val bundle = activityInfo.metaData ?: return null
            var value = bundle.getString("android.support.PARENT_ACTIVITY")
            if (value != null) {
                if (value[0] == '.') {
                    value = context.packageName + value
                }
                return value
            }
            return null
        }

        /**
         * Sends a GET with 10-second connect and read timeouts and a desktop browser User-Agent.
         * It returns the UTF-8 body for 2xx responses and null for any other status or any error.
         */
        @kotlin.jvm.JvmStatic
        fun fetchUrlContent(urlStr: String): String? {
            var conn: HttpURLConnection? = null
            val result: String? = try {
                // The setting lanren.note.server points the cloud-note addresses at another host.
                val noteServer = System.getProperty("lanren.note.server")
                // A blank or unset property leaves the URL as it is. Otherwise only the scheme and
                // host part matched by the pattern is replaced, and the path and query are kept.
                val target = if (noteServer.isNullOrBlank()) urlStr else urlStr.replaceFirst(Regex("^https?://[^/]*note\\.youdao\\.com"), noteServer)
                conn = URL(target).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
                val code = conn.responseCode
                if (code !in 200..299) null else {
                    // The whole body is read into memory, and use closes the reader even on
                    // failure.
                    conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                }
            } catch (e: Throwable) {
                null
            }
            try {
                // The connection is released on every path, and errors from disconnect are
                // ignored.
                conn?.disconnect()
            } catch (e: Throwable) {
            }
            return result
        }

        /**
         * True on API 33 or newer, and on API 32 preview builds whose codename sorts at or after
         * TIRAMISU in an uppercase string comparison. Release builds report the codename REL and
         * are excluded from that second test.
         */
        @kotlin.jvm.JvmStatic
        fun isAtLeastAndroid13(): Boolean {
            val sdk = Build.VERSION.SDK_INT
            return if (sdk >= 33) {
                true
            } else if (sdk >= 32 && "REL" != Build.VERSION.CODENAME && Build.VERSION.CODENAME.uppercase(Locale.ROOT) >= "Tiramisu".uppercase(Locale.ROOT)) {
                true
            } else {
                false
            }
        }

        /**
         * Gives false when no successful login is stored. With an expiry string, it compares the
         * parsed time with now, and an expiry that cannot be parsed counts as not expired.
         * Otherwise it subtracts the seconds elapsed since login_at from remain_sec; for example,
         * 3600 remaining and a login 4000 s ago leaves -400, which counts as expired.
         */
        @kotlin.jvm.JvmStatic
        fun isAuthExpired(c: Context): Boolean {
            val info = loadAuthState(c)
            if (!info.ok) return false
            val login = CardLoginClient.parseLoginInfo(info.fields)
            if (!login.expire.isBlank()) {
                val expiry = parseDateTime(login.expire) ?: return false
                // The expiry instant itself already counts as expired.
                return expiry.time <= System.currentTimeMillis()
            } else {
                val remain = info.remainSecAtLogin
                if (remain > 0) {
                    val elapsed = (System.currentTimeMillis() - info.loginAt) / 1000
                    val left = remain - elapsed
                    return left <= 0
                }
                // A stored remaining time of zero or less means the session never expires by
                // count.
                return false
            }
        }
    }
}
