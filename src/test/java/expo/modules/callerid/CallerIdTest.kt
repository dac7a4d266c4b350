/*
 * Drives the WayditCallerId module through the Expo host as JavaScript would, and screens calls
 * through the CallScreeningService that the manifest registers. The tests check the role state,
 * the stored caller book, and the notification each screened call posts. writeEntries stores a
 * JSON list of entries together with a title. screen() then resolves the service, hands it a call,
 * and keeps both the call response and the notification. Robolectric shadows of the role manager,
 * the notification manager and the keyguard let each test set the device state.
 */
package expo.modules.callerid

import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.telecom.Call
import android.telecom.CallScreeningService
import com.jalrizo.waydit.MainActivity
import expo.modules.kotlin.ExpoHost
import expo.modules.kotlin.HostPromise
import java.io.File
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import org.robolectric.shadows.ShadowRoleManager

@RunWith(RobolectricTestRunner::class)
class CallerIdTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * loadConfig registers the modules before any call; tearDown destroys the host after each test.
   */
  private val host = ExpoHost(app).apply { loadConfig() }
  /**
   * requestEnable starts its request from the current activity; without one it resolves false, as
   * a later test shows.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val roles = Shadow.extract<ShadowRoleManager>(app.getSystemService(RoleManager::class.java))
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
  private val role = RoleManager.ROLE_CALL_SCREENING
  /**
   * One hour ahead, so the visit in entry() is still running when a call is screened.
   */
  private val later = System.currentTimeMillis() + 3_600_000
  /**
   * Each screen() call sets this to the response the service gave, for the tests that check the
   * allow and reject flags.
   */
  private lateinit var response: CallScreeningService.CallResponse

  @After
  fun tearDown() = host.destroy()

  private fun call(function: String, vararg args: Any?) = host.call("WayditCallerId", function, *args)

  /**
   * One full entry; extra appends more JSON fields before the closing brace, and tests alter it by
   * string replace, such as the colour or the visit time.
   */
  private fun entry(extra: String = "") =
    """{"key":"5551234567","name":"Ana Ruiz","who":"Ana","business":"Shine Co","label":"Client",
      "color":"#3366FF","icon":"home-outline","visits":[{"until":$later,"text":"Visit 10:00"}]$extra}"""

  /**
   * writeEntries takes all entries as one JSON array string, plus the title that appears as sub
   * text, or as the title when an entry has no name.
   */
  private fun book(vararg entries: String) = call("writeEntries", "[${entries.joinToString()}]", "Waydit Pro")

  /** Screens a call through the service that the manifest registers; gives the posted notification. */
  private fun screen(number: String, direction: Int = Call.Details.DIRECTION_INCOMING): Notification? {
    // The service class is looked up through the package manager rather than named, so the test
    // also proves the manifest registers it for the screening interface.
    val found = app.packageManager.resolveService(
      Intent(CallScreeningService.SERVICE_INTERFACE).setPackage(app.packageName), 0)!!
    @Suppress("UNCHECKED_CAST")
    val service = Robolectric.setupService(
      Class.forName(found.serviceInfo.name) as Class<CallScreeningService>)
    service.onScreenCall(CallDetailsBuilder.newBuilder().setCallDirection(direction)
      .setHandle(Uri.fromParts("tel", number, null)).build())
    // lastRespondToCallInput holds what the service passed to respondToCall; get() throws if the
    // service never responded.
    response = Shadow.extract<ShadowCallScreeningService>(service).lastRespondToCallInput.get().callResponse
    // Null when nothing was posted under this notification id.
    return notifications.getNotification(4711)
  }

  private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

  @Test
  fun supportAndEnabledFollowTheRole() {
    // Both are false while the role is unavailable; an available role makes it supported, and a
    // held role makes it enabled.
    assertEquals(listOf(false, false), listOf(call("isSupported"), call("isEnabled")))
    roles.addAvailableRole(role)
    assertEquals(listOf(true, false), listOf(call("isSupported"), call("isEnabled")))
    roles.addHeldRole(role)
    assertEquals(listOf(true, true), listOf(call("isSupported"), call("isEnabled")))
  }

  @Test
  fun requestEnableAsksForTheRoleAndSettlesOnTheResult() {
    // While the role is unavailable, requestEnable returns false at once instead of a promise.
    assertEquals(false, call("requestEnable"))
    roles.addAvailableRole(role)
    // Two requests in a row: by the time the second is made, the first has settled false, and the
    // second waits on the result of the started request.
    val first = call("requestEnable") as HostPromise
    val second = call("requestEnable") as HostPromise
    assertEquals(false, first.value)
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(4712, started.requestCode)
    roles.addHeldRole(role)
    // The role is already held when the result arrives, so the pending promise settles true; after
    // that, a held role makes requestEnable return true directly.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
    assertEquals(true, second.value)
    assertEquals(true, call("requestEnable"))
  }

  @Test
  fun requestEnableWithoutAnActivityResolvesFalse() {
    roles.addAvailableRole(role)
    host.currentActivity = null
    assertEquals(false, call("requestEnable"))
  }

  @Test
  fun knownIncomingCallIsAllowedAndPostsTheCallerNotification() {
    roles.addAvailableRole(role)
    book(entry())
    // The formatted number reduces to the same ten-digit key as the stored entry, so it matches.
    val n = screen("+1 (555) 123-4567")!!
    assertFalse(response.disallowCall || response.rejectCall || response.silenceCall)
    assertEquals("waydit_caller_id", n.channelId)
    assertEquals("Ana Ruiz", n.text(Notification.EXTRA_TITLE))
    // The text joins the short name and the business with a middle dot; the big text adds the
    // running visit's line beneath it.
    assertEquals("Ana · Shine Co", n.text(Notification.EXTRA_TEXT))
    assertEquals("Ana · Shine Co\nVisit 10:00", n.text(Notification.EXTRA_BIG_TEXT))
    assertEquals("Waydit Pro", n.text(Notification.EXTRA_SUB_TEXT))
    assertEquals(Color.parseColor("#3366FF"), n.color)
    assertEquals(Notification.CATEGORY_CALL, n.category)
    assertNotNull(n.getLargeIcon())
    // A public version is attached for the lock screen; the keyguard test below shows it dropped
    // once lock details are allowed.
    assertNotNull(n.publicVersion)
  }

  @Test
  fun aLabelAloneStandsUnderTheStoredTitle() {
    // An entry with only a label: the title falls back to the stored book title, and the big text
    // is the label.
    book("""{"key":"5551234567","label":"Client","visits":[{"until":$later,"text":"Visit"}]}""")
    val n = screen("5551234567")!!
    assertEquals("Waydit Pro", n.text(Notification.EXTRA_TITLE))
    assertEquals("Client", n.text(Notification.EXTRA_BIG_TEXT))
  }

  @Test
  fun numberKeysKeepTheLastTenDigits() {
    // Only the digits count, and the last ten are kept: "+1 (555) 123-4567" gives 15551234567,
    // trimmed to 5551234567. Seven digits are kept as they are; six digits, or null, give null.
    assertEquals("5551234567", CallerIdStore.keyOf("+1 (555) 123-4567"))
    assertEquals("1234567", CallerIdStore.keyOf("123-4567"))
    assertNull(CallerIdStore.keyOf("123-456"))
    assertNull(CallerIdStore.keyOf(null))
  }

  @Test
  fun malformedEntriesThrowAndChangeNothing() {
    book(entry())
    val file = File(app.filesDir, "waydit_caller_id.json")
    val before = file.readText()
    // Malformed JSON throws JSONException, and both the file and the stored title keep their
    // earlier contents.
    val error = runCatching { call("writeEntries", "[{oops", "Other") }.exceptionOrNull()
    assertTrue(error is JSONException)
    assertEquals(before, file.readText())
    assertEquals("Waydit Pro", CallerIdStore.title(app))
  }

  @Test
  fun nothingIsPostedForUnknownOutgoingOrNamelessCallers() {
    // The second entry has neither a name nor a label, so a match on it posts nothing. Outgoing
    // calls post nothing even for a known number, and the call is not disallowed.
    book(entry(), """{"key":"5550000000","who":"Bo","business":"X"}""")
    assertNull(screen("5559999999"))
    assertNull(screen("5550000000"))
    assertNull(screen("5551234567", Call.Details.DIRECTION_OUTGOING))
    assertFalse(response.disallowCall)
  }

  @Test
  fun onlyAVisitThatHasNotEndedGivesTheVisitLine() {
    val past = System.currentTimeMillis() - 1000
    // A visit whose end lies one second in the past drops the visit line, leaving only the name
    // and the business.
    book(entry().replace("$later", "$past"))
    assertEquals("Ana · Shine Co", screen("5551234567")!!.text(Notification.EXTRA_BIG_TEXT))
  }

  @Test
  fun badColourAndBadIconsFallBack() {
    // An unparsable colour falls back to a fixed default colour; an icon name that is malformed,
    // or well formed but unknown, gives no large icon.
    book(entry().replace("#3366FF", "teal-ish").replace("home-outline", "Home!"))
    val n = screen("5551234567")!!
    assertEquals(0xFF02372B.toInt(), n.color)
    assertNull(n.getLargeIcon())
    book(entry().replace("home-outline", "rocket"))
    assertNull(screen("5551234567")!!.getLargeIcon())
  }

  @Test
  fun setTextsNamesTheChannelAndBlankFallsBack() {
    val manager = app.getSystemService(NotificationManager::class.java)!!
    // setTexts renames the caller channel; blank text restores the default channel name.
    call("setTexts", "Callers")
    assertEquals("Callers", manager.getNotificationChannel("waydit_caller_id").name)
    call("setTexts", "  ")
    assertEquals("Who's calling", manager.getNotificationChannel("waydit_caller_id").name)
  }

  @Test
  fun lockedKeyguardConcealsDetailsUnlessAllowed() {
    // With the keyguard locked and lock details off, the title shows but the text is left out;
    // turning details on shows the text and drops the public version.
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    book(entry())
    assertEquals(false, call("getLockDetails"))
    val concealed = screen("5551234567")!!
    assertEquals("Ana Ruiz", concealed.text(Notification.EXTRA_TITLE))
    assertNull(concealed.text(Notification.EXTRA_TEXT))
    call("setLockDetails", true)
    assertEquals(true, call("getLockDetails"))
    val shown = screen("5551234567")!!
    assertEquals("Ana · Shine Co", shown.text(Notification.EXTRA_TEXT))
    assertNull(shown.publicVersion)
  }
}
