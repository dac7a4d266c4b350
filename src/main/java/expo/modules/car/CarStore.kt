package expo.modules.car

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Shared state for the car screens: the trip plan persisted in SharedPreferences,
 * the live drive snapshot, a pending toast, and change listeners.
 */
object CarStore {
    private const val PREFS = "waydit_car"
    private const val KEY_TRIP = "trip"

    private val listeners = mutableSetOf<() -> Unit>()
    private val main = Handler(Looper.getMainLooper())

    /** The persisted plan JSON, or null when it is missing or unparsable. */
    fun trip(context: Context): JSONObject? {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TRIP, null)
            ?: return null
        return try { JSONObject(raw) } catch (_: Exception) { null }
    }

    fun writeTrip(context: Context, json: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TRIP, json).apply()
        notifyChanged()
    }

    /** Live drive-mode snapshot, or null when none is set or it can't be parsed. */
    @Volatile
    var drive: JSONObject? = null
        private set

    @Volatile
    private var toast: String? = null

    fun writeDrive(json: String?) {
        drive = if (json.isNullOrEmpty()) null else try { JSONObject(json) } catch (_: Exception) { null }
        notifyChanged()
    }

    fun showToast(text: String?) {
        if (!text.isNullOrEmpty()) {
            synchronized(this) { toast = text }
            notifyChanged()
        }
    }

    fun takeToast(): String? = synchronized(this) { toast.also { toast = null } }

    fun addListener(listener: () -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: () -> Unit) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /** Always delivers to listeners on the main thread. */
    private fun notifyChanged() {
        val snapshot = synchronized(listeners) { listeners.toList() }
        main.post { snapshot.forEach { it() } }
    }
}
