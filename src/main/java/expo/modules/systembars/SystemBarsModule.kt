/*
 * Exposes native Android facts to JavaScript: system bar and taskbar geometry, the navigation
 * interaction mode, the per-app locale and the exact-alarm grant. Each registered function calls
 * one private helper that reads fresh from appContext every time, so no state is kept between
 * calls. read gathers framework resources by name plus the current Activity's window insets,
 * converting every pixel value to dp through dp. The locale helpers go through localeManager,
 * which is null below API 33, so they report "" or false there.
 */
package expo.modules.systembars

import android.app.AlarmManager
import android.app.LocaleManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import android.view.WindowInsets
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlin.math.max

class SystemBarsModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("WayditSystemBars")

    // All reads are synchronous.
    Function("read") { read() }

    // Per-app locale (Android 13+). Runs on the main queue.
    AsyncFunction("setAppLanguage") { tag: String -> setAppLanguage(tag) }
      .runOnQueue(Queues.MAIN)
    Function("appLanguage") { appLanguage() }

    // Exact-alarm grant (Android 12+): query it and open its settings screen.
    Function("canScheduleExactAlarms") { canScheduleExactAlarms() }
    Function("openExactAlarmSettings") { openExactAlarmSettings() }
  }

  /**
   * Returns true below API 31, where Android has no exact-alarm grant to check; returns false when
   * there is no React context, no AlarmManager or the query throws.
   */
  private fun canScheduleExactAlarms(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
    val ctx = appContext.reactContext ?: return false
    return try {
      val am = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
      am?.canScheduleExactAlarms() ?: false
    } catch (_: Exception) {
      false
    }
  }

  /**
   * True means only that startActivity did not throw, not that the user granted anything; below
   * API 31 there is no such screen, so false.
   */
  private fun openExactAlarmSettings(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
    // Prefer the foreground Activity; fall back to the React context.
    val ctx: Context = appContext.currentActivity ?: appContext.reactContext ?: return false
    return try {
      val intent = Intent(
        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
        Uri.parse("package:${ctx.packageName}"),
      )
      // Harmless when ctx is an Activity; required when it is an Application.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      ctx.startActivity(intent)
      true
    } catch (_: Exception) {
      false
    }
  }

  private fun localeManager(): LocaleManager? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return null
    return appContext.reactContext?.getSystemService(LocaleManager::class.java)
  }

  // The empty tag clears back to the device locale.
  private fun appLanguage(): String {
    return try {
      // toLanguageTags joins the list with commas, so two locales read as "en-US,fr"; an empty
      // list, API below 33 or an exception all give "".
      localeManager()?.applicationLocales?.toLanguageTags() ?: ""
    } catch (_: Exception) {
      ""
    }
  }

  private fun setAppLanguage(tag: String): Boolean {
    val manager = localeManager() ?: return false
    return try {
      val locales =
        if (tag.isEmpty()) LocaleList.getEmptyLocaleList() else LocaleList.forLanguageTags(tag)
      val current = manager.applicationLocales.toLanguageTags()
      // Comparing tag strings skips reapplying an unchanged locale list, so calling with "en-US"
      // while "en-US" is set returns false and leaves the manager untouched.
      if (current == locales.toLanguageTags()) return false
      manager.applicationLocales = locales
      true
    } catch (_: Exception) {
      false
    }
  }

  /**
   * Looks the name up among the framework's own resources; -1 stands for missing or unreadable, so
   * it cannot be confused with a real mode 0.
   */
  private fun integerResource(res: Resources, name: String): Int {
    val id = res.getIdentifier(name, "integer", "android")
    if (id == 0) return -1
    return try {
      res.getInteger(id)
    } catch (_: Exception) {
      -1
    }
  }

  /**
   * getDimensionPixelSize rounds to whole pixels before the dp conversion; a missing or unreadable
   * dimension gives 0.0.
   */
  private fun dimenResource(res: Resources, name: String, density: Float): Double {
    val id = res.getIdentifier(name, "dimen", "android")
    if (id == 0) return 0.0
    return try {
      dp(res.getDimensionPixelSize(id), density)
    } catch (_: Exception) {
      0.0
    }
  }

  @Suppress("DEPRECATION")
  private fun legacyBottom(insets: WindowInsets): Int = insets.systemWindowInsetBottom

  @Suppress("DEPRECATION")
  private fun legacyTop(insets: WindowInsets): Int = insets.systemWindowInsetTop

  private fun read(): Map<String, Any> {
    val activity = appContext.currentActivity
    // Without an Activity the React context still supplies resources, so mode and heights are
    // read, but insets and windowHeight stay zero.
    val ctx: Context = activity ?: appContext.reactContext ?: return emptyMap()
    val res = ctx.resources
    val density = res.displayMetrics.density

    val mode = integerResource(res, "config_navBarInteractionMode")
    val resourceHeight = dimenResource(res, "navigation_bar_height", density)

    // Taskbar height: the larger of the two framework dimensions.
    val taskbarHeight =
      max(
        dimenResource(res, "taskbar_frame_height", density),
        dimenResource(res, "taskbar_size", density),
      )

    var hasInsets = false
    var top = 0.0
    var bottom = 0.0
    var navBottom = 0.0
    var tappableBottom = 0.0
    var gestureBottom = 0.0

    // rootWindowInsets is null when there is no Activity or the decor view is not attached;
    // hasInsets then stays false and every inset value stays 0.0.
    val insets = try {
      activity?.window?.decorView?.rootWindowInsets
    } catch (_: Exception) {
      null
    }
    if (insets != null) {
      hasInsets = true
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val nav = insets.getInsets(WindowInsets.Type.navigationBars())
        val tappable = insets.getInsets(WindowInsets.Type.tappableElement())
        val gestures = insets.getInsets(WindowInsets.Type.mandatorySystemGestures())
        // Adding displayCutout makes top and bottom include a notch as well as the bars.
        val sys = insets.getInsets(
          WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout(),
        )
        navBottom = dp(nav.bottom, density)
        tappableBottom = dp(tappable.bottom, density)
        gestureBottom = dp(gestures.bottom, density)
        top = dp(sys.top, density)
        bottom = dp(sys.bottom, density)
      } else {
        navBottom = dp(legacyBottom(insets), density)
        bottom = navBottom
        tappableBottom = 0.0
        gestureBottom = 0.0
        top = dp(legacyTop(insets), density)
      }
    }

    // Raw decor view height, not insets-adjusted.
    val metrics = res.displayMetrics
    // A decor view that has not been laid out yet reports 0, as does a missing Activity.
    val windowHeightPx = activity?.window?.decorView?.height ?: 0

    return mapOf(
      "mode" to mode,
      "resourceHeight" to resourceHeight,
      "taskbarHeight" to taskbarHeight,
      "hasInsets" to hasInsets,
      "top" to top,
      "bottom" to bottom,
      "navBottom" to navBottom,
      "tappableBottom" to tappableBottom,
      "gestureBottom" to gestureBottom,
      "windowHeight" to dp(windowHeightPx, density),
      "screenHeight" to dp(metrics.heightPixels, density),
      "smallestWidth" to res.configuration.smallestScreenWidthDp,
    )
  }

  /**
   * Int divided by Float yields a Float, so 126 px at density 3.0 gives 42.0 dp.
   */
  private fun dp(px: Int, density: Float): Double = (px / density).toDouble()
}
