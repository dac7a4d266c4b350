/*
 * Tests the next-stop home-screen widget under Robolectric, with one NextStopWidget placed through
 * the shadow AppWidgetManager. A stop snapshot reaches it as a JSON string, either through the
 * WayditWidget module's setNext or written straight to WidgetStore. shown() then reads back
 * whichever text lines the placed view left visible. The snapshot carries today's date because a
 * snapshot for another day is expected to show the defaults. The tests also check that tapping the
 * widget opens MainActivity and that a system update broadcast renders the stored stop.
 */
package expo.modules.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jalrizo.waydit.MainActivity
import expo.modules.kotlin.ExpoHost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NextStopWidgetTest {
  private val app = RuntimeEnvironment.getApplication()
  private val widgets = shadowOf(AppWidgetManager.getInstance(app))
  private val id = widgets.createWidget(NextStopWidget::class.java, R.layout.waydit_widget_next)
  private val host = ExpoHost(app).apply { loadConfig() }
  /**
   * Locale.US keeps the date digits ASCII whatever the default locale is, so the format matches
   * yyyy-MM-dd.
   */
  private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
  /**
   * The drive field is empty, and the first test expects only three visible lines, so an empty
   * drive leaves its line hidden.
   */
  private val stop = """{"date":"$today","label":"Up next","name":"Ana","time":"10:30","drive":""}"""

  @After
  fun tearDown() = host.destroy()

  /** The visible lines of the placed widget: label, name, time, drive. */
  private fun shown(): List<String> {
    val view = widgets.getViewFor(id)
    // The ids are listed in a fixed order: label, name, time, drive. The !! fails the test if the
    // layout lacks an id, and hidden views are dropped.
    return listOf(R.id.waydit_widget_label, R.id.waydit_widget_name, R.id.waydit_widget_time, R.id.waydit_widget_drive)
      .map { view.findViewById<TextView>(it)!! }
      .filter { it.visibility == View.VISIBLE }
      .map { it.text.toString() }
  }

  @Test
  fun setNextShowsTheStopAndATapOpensTheApp() {
    host.call("WayditWidget", "setNext", stop)
    assertEquals(listOf("Up next", "Ana", "10:30"), shown())
    // The click goes to the widget's root. The resulting activity start is recorded on the
    // application's shadow.
    widgets.getViewFor(id).findViewById<View>(R.id.waydit_widget_root)!!.performClick()
    assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(app).nextStartedActivity.component)
  }

  @Test
  fun otherDaysMalformedAndClearedSnapshotsShowTheDefaults() {
    val defaults = listOf("Next stop", "Open Waydit")
    // The bad inputs are a stop dated another day, malformed JSON and null.
    for (json in listOf(stop.replace(today, "2001-01-01"), "{oops", null)) {
      // A valid stop is set before each bad input, so the defaults must come from that input
      // replacing the stop.
      host.call("WayditWidget", "setNext", stop)
      host.call("WayditWidget", "setNext", json)
      assertEquals(defaults, shown())
    }
  }

  @Test
  fun theSystemsUpdateRendersTheStoredStop() {
    // This bypasses the module. The replace works only because stop contains the exact text
    // "drive":"".
    WidgetStore.writeNext(app, stop.replace("\"drive\":\"\"", "\"drive\":\"12 min\""))
    app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
      .setComponent(ComponentName(app, NextStopWidget::class.java))
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    // The broadcast is delivered on the main looper, and idling it lets the widget render before
    // the views are read.
    shadowOf(android.os.Looper.getMainLooper()).idle()
    // A non-empty drive now adds a fourth visible line.
    assertEquals(listOf("Up next", "Ana", "10:30", "12 min"), shown())
  }
}
