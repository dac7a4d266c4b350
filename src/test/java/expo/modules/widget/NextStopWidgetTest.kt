package expo.modules.widget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import expo.modules.kotlin.ExpoHost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NextStopWidgetTest {
  @Test
  fun setNextShowsTheStopOnAPlacedWidget() {
    val app = RuntimeEnvironment.getApplication()
    val widgets = shadowOf(AppWidgetManager.getInstance(app))
    val id = widgets.createWidget(NextStopWidget::class.java, R.layout.waydit_widget_next)
    val host = ExpoHost(app).apply { loadConfig() }
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    host.call("WayditWidget", "setNext", """{"date":"$today","label":"Up next","name":"Ana","time":"10:30","drive":""}""")
    val view = widgets.getViewFor(id)
    assertEquals("Ana", view.findViewById<TextView>(R.id.waydit_widget_name)!!.text.toString())
  }
}
