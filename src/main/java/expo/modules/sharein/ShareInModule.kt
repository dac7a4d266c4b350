package expo.modules.sharein

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.OpenableColumns

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File
import java.io.FileOutputStream

/**
 * Native receiver for Android SEND share intents.
 *
 * Shared content is copied out of the content:// grant into our own cache dir
 * and handed to JS as a plain file path. Cold starts are pulled on demand via
 * take(); warm deliveries are pushed via the onShare event. A marker extra
 * stops the same intent being consumed twice.
 */
class ShareInModule : Module() {

  override fun definition() = ModuleDefinition {
    Name("WayditShareIn")

    Events("onShare")

    // Cold-start pull — reads the intent the current activity was launched with.
    AsyncFunction("take") {
      // Returns null when no activity is attached, so a JS caller gets null rather than an error.
      val activity = appContext.currentActivity ?: return@AsyncFunction null
      read(activity.intent)
    }

    // Warm delivery — a new share intent reaches the running activity.
    OnNewIntent { intent ->
      read(intent)?.let { sendEvent("onShare", it) }
    }
  }

  /**
   * Builds the JS payload, either text alone or text plus a cached file URI, MIME type and cleaned
   * name. Returns null for non-SEND intents, already consumed intents, blank text with no stream,
   * an oversized or unreadable stream, or any thrown exception.
   */
  private fun read(intent: Intent?): Map<String, Any?>? {
    if (intent == null || intent.action != Intent.ACTION_SEND) return null
    if (intent.getBooleanExtra(TAKEN, false)) return null
    // The intent is marked before any copy, so even a failed read leaves it consumed, and a later
    // take() on the same activity intent returns null.
    intent.putExtra(TAKEN, true)

    val context = appContext.reactContext ?: return null
    return try {
      val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
      val uri = streamOf(intent)

      if (uri == null) {
        if (text.isNullOrBlank()) null
        else mapOf(
          "text" to text,
          "uri" to null,
          "mimeType" to intent.type,
          "name" to null,
        )
      } else {
        val name = nameOf(context, uri)
        // A null copy drops the whole share, including any text that came with it.
        val file = copyToCache(context, uri, name) ?: return null
        // The intent's declared type wins, and the resolver's type is only a fallback.
        mapOf(
          "text" to text,
          "uri" to Uri.fromFile(file).toString(),
          "mimeType" to (intent.type ?: context.contentResolver.getType(uri)),
          "name" to name,
        )
      }
    } catch (e: Exception) {
      null
    }
  }

  private fun streamOf(intent: Intent): Uri? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // API 33 and later use the typed overload, while older releases cast, so a non-Uri
      // parcelable yields null.
      intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
    } else {
      @Suppress("DEPRECATION")
      intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
    }

  private fun nameOf(context: Context, uri: Uri): String {
    var name: String? = try {
      // Only the first row's DISPLAY_NAME is read, and a missing column, empty cursor or query
      // failure falls through to null.
      context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        val col = if (cursor.moveToFirst()) cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) else -1
        if (col >= 0) cursor.getString(col) else null
      }
    } catch (e: Exception) {
      null
    }
    // Fallback order is the provider's display name, then the URI's last path segment, then
    // "shared".
    if (name == null) name = uri.lastPathSegment ?: "shared"

    // For example, "a/b:c?.png" keeps "b:c?.png" and becomes "b_c_.png". Long names keep their
    // last 80 characters, so the extension survives.
    return name!!
      .substringAfterLast('/')
      .replace(Regex("[^A-Za-z0-9._ -]"), "_")
      .takeLast(80)
      .ifBlank { "shared" }
  }

  private fun copyToCache(context: Context, uri: Uri, name: String): File? {
    val dir = File(context.cacheDir, "share-in")
    if (!dir.exists()) dir.mkdirs()
    // Only one pending share at a time — drop anything older.
    dir.listFiles()?.forEach { it.delete() }

    // The millisecond prefix keeps repeated shares of the same name from colliding.
    val out = File(dir, "${System.currentTimeMillis()}-$name")
    val stream = context.contentResolver.openInputStream(uri) ?: return null

    stream.use { input ->
      FileOutputStream(out).use { output ->
        var total = 0L
        val buf = ByteArray(64 * 1024)
        while (true) {
          val read = input.read(buf)
          if (read < 0) break
          // Counting before writing means a stream of exactly MAX_BYTES is kept, and one byte more
          // is discarded without being written.
          total += read
          // Size guard — oversized content is discarded.
          if (total > MAX_BYTES) {
            // Closing first lets the partial file be deleted, and the outer use then closes the
            // stream again with no effect.
            output.close()
            out.delete()
            return null
          }
          output.write(buf, 0, read)
        }
      }
    }
    return out
  }

  companion object {
    /**
     * Extra key written back onto the intent to mark it as consumed.
     */
    private const val TAKEN = "waydit_share_taken"
    /**
     * 25 MiB, that is 26,214,400 bytes.
     */
    private const val MAX_BYTES = 25L * 1024 * 1024
  }
}
