/*
 * Tests the WayditSystemBars module under Robolectric, calling its functions by name through the
 * stub Expo host as JavaScript would. The fields are set up in a fixed order for each test.
 * Creating the host makes it ExpoHost.current and registers the modules listed in
 * expo-module.config.json. Building MainActivity then resumes it, and on resume it makes itself
 * the host's current activity. The tests assert on the values the functions return, and tearDown
 * destroys the host afterwards.
 */
package expo.modules.systembars

import android.provider.Settings
import com.jalrizo.waydit.MainActivity
import expo.modules.kotlin.ExpoHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The qualifiers fix a 360 by 640 dp screen, which is where the expected 640.0 heights and
 * smallestWidth 360 come from.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SystemBarsTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * This must come before the activity. The activity's onResume hands itself only to a host that
   * already exists as ExpoHost.current.
   */
  private val host = ExpoHost(app).apply { loadConfig() }
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  /**
   * Runs every module's OnDestroy and clears ExpoHost.current, so the next test starts with a
   * fresh host.
   */
  @After
  fun tearDown() = host.destroy()

  /**
   * call gives a sync result, or an async function's resolved value. An unsettled async call gives
   * a pending HostPromise, which would fail these equality checks.
   */
  private fun call(function: String, vararg args: Any?) = host.call("WayditSystemBars", function, *args)

  @Test
  fun readGivesTheBarsAndWindowInDp() {
    val insets = listOf("top", "bottom", "navBottom", "tappableBottom", "gestureBottom").associateWith { 0.0 }
    val window = mapOf("mode" to 0, "resourceHeight" to 48.0, "taskbarHeight" to 56.0, "hasInsets" to true) +
      insets + mapOf("windowHeight" to 640.0, "screenHeight" to 640.0, "smallestWidth" to 360)
    // Map equality compares boxed values, so the types must match: mode and smallestWidth are
    // expected as Int, and the heights as Double.
    assertEquals(window, call("read"))
    host.currentActivity = null
    // Adding maps replaces matching keys. Only hasInsets, which becomes false, and windowHeight,
    // which becomes 0.0, differ once no activity is current.
    assertEquals(window + mapOf("hasInsets" to false, "windowHeight" to 0.0), call("read"))
  }

  @Test
  fun appLanguageIsSetOnceAndClearedByEmpty() {
    assertEquals("", call("appLanguage"))
    assertEquals(true, call("setAppLanguage", "fr-CA"))
    assertEquals("fr-CA", call("appLanguage"))
    // Setting the language it already holds returns false. The three true results come from calls
    // that change the stored value.
    assertEquals(false, call("setAppLanguage", "fr-CA"))
    assertEquals(true, call("setAppLanguage", ""))
    assertEquals("", call("appLanguage"))
  }

  @Test
  fun exactAlarmsAreQueriedAndTheirSettingsOpened() {
    // The shadow's flag decides what the module reports, and the test flips it both ways.
    ShadowAlarmManager.setCanScheduleExactAlarms(false)
    assertEquals(false, call("canScheduleExactAlarms"))
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    assertEquals(true, call("canScheduleExactAlarms"))
    assertEquals(true, call("openExactAlarmSettings"))
    val started = shadowOf(activity).nextStartedActivity
    assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.action)
    // The data is a package: URI naming the app, so the settings screen opens for this app.
    assertEquals("package:com.jalrizo.waydit", started.dataString)
  }
}
