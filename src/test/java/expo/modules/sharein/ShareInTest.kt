/*
 * Checks how shares reach JavaScript. MainActivity is launched, or handed a new intent, as the
 * share sheet would do. The WayditShareIn module then either returns the share once through take
 * or emits it as onShare. Stream shares are copied into a share-in cache folder under a name built
 * from the uri's last path segment.
 */
package expo.modules.sharein

import android.content.Intent
import android.net.Uri
import com.jalrizo.waydit.MainActivity
import expo.modules.kotlin.ExpoHost
import java.io.File
import java.io.IOException
import java.io.InputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareInTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ExpoHost(app).apply { loadConfig() }
  private val streams = shadowOf(app.contentResolver)
  /**
   * The decoded last segment is "re:port?.pdf"; its ':' and '?' turn into underscores in the
   * stored name.
   */
  private val uri = Uri.parse("content://files.example/docs/re%3Aport%3F.pdf")
  private val cache = File(app.cacheDir, "share-in")

  @After
  fun tearDown() = host.destroy()

  private fun send(text: String? = null, stream: Uri? = null, type: String = "text/plain") =
    Intent(Intent.ACTION_SEND).setType(type).apply {
      text?.let { putExtra(Intent.EXTRA_TEXT, it) }
      stream?.let { putExtra(Intent.EXTRA_STREAM, it) }
    }

  /** Launches MainActivity with [intent], as the share sheet does, and asks take() like JavaScript. */
  private fun take(intent: Intent): Any? {
    // setup() runs the activity with the share intent, so the share is already held when take is
    // asked.
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    return host.call("WayditShareIn", "take")
  }

  /** A stream of [size] zero bytes, read without holding them. */
  private fun zeros(size: Long) = object : InputStream() {
    var left = size
    // Counts down instead of holding data, so a stream just over the size limit costs no memory;
    // the bulk read reports n bytes without writing into the buffer.
    override fun read() = if (left-- > 0) 0 else -1
    override fun read(b: ByteArray, off: Int, len: Int): Int {
      if (left <= 0) return -1
      val n = minOf(len.toLong(), left).toInt()
      left -= n
      return n
    }
  }

  @Test
  fun takeReturnsALaunchTextShareOnce() {
    // take gives null before any share, the share once after launch, and null again once it has
    // been taken.
    assertNull(host.call("WayditShareIn", "take"))
    assertEquals(mapOf("text" to "Gate code 1234", "uri" to null, "mimeType" to "text/plain", "name" to null),
      take(send("Gate code 1234")))
    assertNull(host.call("WayditShareIn", "take"))
  }

  @Test
  fun takeCopiesAStreamShareIntoTheCache() {
    streams.registerInputStream(uri, "PDF-DATA".byteInputStream())
    @Suppress("UNCHECKED_CAST")
    val shared = take(send("See this", uri, "application/pdf")) as Map<String, Any?>
    assertEquals("re_port_.pdf", shared["name"])
    assertEquals("application/pdf", shared["mimeType"])
    assertEquals("See this", shared["text"])
    val file = File(Uri.parse(shared["uri"] as String).path!!)
    assertEquals(cache, file.parentFile)
    // The cached file name ends with a dash followed by the cleaned name.
    assertTrue(file.name.endsWith("-re_port_.pdf"))
    assertEquals("PDF-DATA", file.readText())
  }

  @Test
  fun takeGivesNullForWhatCannotBeShared() {
    // A non-send intent, blank text, a stream one byte over 25 MiB, and a stream that fails to
    // read all give null, and the oversized copy leaves no file behind.
    assertNull(take(Intent(Intent.ACTION_VIEW, uri)))
    assertNull(take(send("   ")))
    streams.registerInputStream(uri, zeros(25L * 1024 * 1024 + 1))
    assertNull(take(send(stream = uri, type = "application/pdf")))
    assertEquals(0, cache.listFiles()!!.size)
    streams.registerInputStream(uri, object : InputStream() {
      override fun read(): Int = throw IOException("gone")
    })
    assertNull(take(send(stream = uri, type = "application/pdf")))
  }

  @Test
  fun aShareReachingTheRunningActivityIsEmitted() {
    val events = mutableListOf<Pair<String, Any?>>()
    host.eventListener = { _, name, body -> events += name to body }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Only the send intent emits onShare, carrying the same map take returns; the view intent
    // emits nothing.
    activity.newIntent(send("Later"))
    activity.newIntent(Intent(Intent.ACTION_VIEW))
    assertEquals(listOf("onShare" to mapOf("text" to "Later", "uri" to null, "mimeType" to "text/plain", "name" to null)),
      events)
  }
}
