/*
 * Keeps the snapshot as a raw JSON string in private SharedPreferences. writeNext stores the
 * string without parsing it, and next parses it on every read. As a result, malformed JSON is
 * accepted on write but read back as null, which the widget renders as its empty state.
 */
package expo.modules.widget

import android.content.Context
import org.json.JSONObject

/**
 * Small shared store for the next-stop home-screen widget: the JS side pushes a
 * JSON snapshot of the next upcoming stop through the WayditWidget module, the
 * widget renders it.
 */
object WidgetStore {
  private const val PREFS = "waydit_widget"
  private const val KEY_NEXT = "next"

  fun next(context: Context): JSONObject? {
    val raw =
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_NEXT, null)
        ?: return null
    return try {
      JSONObject(raw)
    } catch (_: Exception) {
      null
    }
  }

  /** An empty or null payload clears the snapshot back to the "not set" state. */
  fun writeNext(
    context: Context,
    json: String?,
  ) {
    val editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
    if (json.isNullOrEmpty()) editor.remove(KEY_NEXT) else editor.putString(KEY_NEXT, json)
    // apply writes to disk asynchronously but updates the in-memory preferences at once, so a read
    // made right afterwards already sees the new value.
    editor.apply()
  }
}
