/*
 * Persists and reads the caller-ID data that the notification service uses. Caller entries are a
 * JSON array kept in a file in app-private storage. The title, channel name and lock-screen flag
 * are kept in shared preferences. lookup reads only that file, so it returns null until write has
 * run. Each lookup re-reads and re-parses the whole file, so a write is seen on the next call.
 * Numbers go through keyOf before matching, so an entry's "key" field must already hold that digit
 * form.
 */
package expo.modules.callerid

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the cached caller-ID book written by the app and stores the title,
 * channel name and lock-screen setting for the caller-ID notifications.
 *
 * Entries are matched on the LAST 10 DIGITS of the number, and a visit whose
 * `until` time (epoch ms) has not passed supplies the caller's `next` line.
 */
object CallerIdStore {

    private const val PREFS = "waydit_caller_id"
    private const val FILE = "waydit_caller_id.json"

    /** Last-10-digits caller key, or null when there's no usable number. */
    fun keyOf(number: String?): String? {
        // Keeps only digits. For example, "+1 (555) 123-4567" gives "15551234567", which has 11
        // digits and is cut to "5551234567". "123-45" has 5 digits and yields null. Numbers of 7
        // to 10 digits are kept whole.
        val digits = (number ?: "").filter { it.isDigit() }
        if (digits.length < 7) return null
        return if (digits.length > 10) digits.takeLast(10) else digits
    }

    /**
     * Parsing first throws on malformed JSON before anything is written, so neither the file nor
     * the title changes in that case. The text goes to a sibling temp file that is then renamed
     * over the target, rather than writing the target in place.
     */
    fun write(context: Context, json: String, title: String) {
        // Validate before persisting so a malformed call can't clobber the cache.
        JSONArray(json)
        val dest = File(context.filesDir, FILE)
        val tmp  = File(context.filesDir, "$FILE.tmp")
        tmp.writeText(json)
        tmp.renameTo(dest)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("title", title)
            .apply()
    }

    /**
     * Falls back to the default title when write has never stored one.
     */
    fun title(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("title", null) ?: "Waydit"

    /** Name the app's dedicated caller-ID notification channel (user-facing). */
    fun setChannelName(context: Context, name: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString("channel", name).apply()
    }

    fun channelName(context: Context): String {
        val v = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("channel", null)?.trim()
        // A stored name that is blank or only whitespace also falls back to the default.
        return if (v.isNullOrEmpty()) "Who's calling" else v
    }

    /** When true, a known caller's details may show on the lock screen.
     *  Default off. */
    fun setLockDetails(context: Context, show: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean("lockDetails", show).apply()
    }

    fun lockDetails(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean("lockDetails", false)

    class Caller(
        val label: String?,
        val name: String?,
        val who: String?,
        val business: String?,
        // Accent colour string, parsed where rendered.
        val color: String?,
        // Business-icon codename, resolved to a drawable where rendered.
        val icon: String?,
        // Text of the active visit, or null.
        val next: String?
    )

    /**
     * Turns JSON null, a missing field, and empty or whitespace-only text into null, and returns
     * anything else trimmed.
     */
    private fun text(o: JSONObject, field: String): String? =
        if (o.isNull(field)) null else o.optString(field).trim().ifEmpty { null }

    /** Text of the first visit whose `until` (epoch ms) hasn't passed at
     *  [now], else null. */
    private fun visitOverlay(visits: JSONArray?, now: Long): String? {
        if (visits == null) return null
        val len = visits.length()
        var i = 0
        while (i < len) {
            val o = visits.optJSONObject(i)
            // A visit without "until" counts as 0, so it is never active against a real clock, and
            // an until equal to now still counts. The first active visit wins even when its text
            // is blank, which gives null; later visits are not tried.
            if (o != null && o.optLong("until", 0L) >= now) {
                return text(o, "text")
            }
            i++
        }
        return null
    }

    /**
     * Entry for [number], or null if nothing cached for it / it hasn't been
     * personalized yet (no label AND no name).
     */
    fun lookup(context: Context, number: String?): Caller? {
        val key = keyOf(number) ?: return null
        val file = File(context.filesDir, FILE)
        if (!file.exists()) return null
        return try {
            val arr = JSONArray(file.readText())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // Only the first entry with a matching key is considered; later duplicates are
                // never reached.
                if (o.optString("key") != key) continue

                val overlay = visitOverlay(o.optJSONArray("visits"), System.currentTimeMillis())

                val c = Caller(
                    label = text(o, "label"), name = text(o, "name"),
                    who = text(o, "who"), business = text(o, "business"),
                    color = text(o, "color"), icon = text(o, "icon"),
                    next = overlay
                )
                // An entry with neither label nor name is treated as absent, even if it has other
                // fields or an active visit.
                return if (c.label == null && c.name == null) null else c
            }
            null
        } catch (e: Exception) {
            null
        }
    }
}
