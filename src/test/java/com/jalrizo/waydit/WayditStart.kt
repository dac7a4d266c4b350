/*
 * Starts the app the way its hosts would, on the stand-ins, and prints what each part shows. Run it
 * with the README's start command; the normal test run skips it (its name does not end in Test).
 */
package com.jalrizo.waydit

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.car.app.HandshakeInfo
import androidx.car.app.ScreenManager
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.lifecycle.Lifecycle
import expo.modules.car.WayditCarAppService
import expo.modules.kotlin.ExpoHost
import expo.modules.widget.NextStopWidget
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WayditStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val host = ExpoHost(app)
    // Prints every event any module emits as module.event and its body, so events raised while the
    // app starts appear in the output.
    host.eventListener = { module, event, body -> println("event $module.$event $body") }
    // loadConfig returns the module names; the loop below lists them with the functions each one
    // exposes.
    val modules = host.loadConfig()
    // Builds MainActivity from the package's launch intent and runs setup(), as a launcher tap
    // would; the next line checks that the host then holds it as its current activity.
    val activity = Robolectric.buildActivity(MainActivity::class.java,
      app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    println("== MainActivity started: ${activity.javaClass.name}, current: ${host.currentActivity === activity}")
    for (name in modules) println("== module $name: ${host.functions(name).joinToString()}")

    // Binds the car service and takes its session, then resumes it on a car context whose
    // handshake reports car API level 7, so the session creates its first screen.
    val session = Robolectric.setupService(WayditCarAppService::class.java).onCreateSession()
    val car = TestCarContext.createCarContext(app)
    car.updateHandshakeInfo(HandshakeInfo("com.google.android.projection.gearhead", 7))
    SessionController(session, car, Intent()).moveToState(Lifecycle.State.RESUMED)
    // The top of the screen stack is the session's first screen; describe renders its template as
    // text.
    val screen = car.getCarService(ScreenManager::class.java).top
    println("== car screen ${screen.javaClass.simpleName}: ${describe(screen.onGetTemplate())}")

    val widgets = shadowOf(AppWidgetManager.getInstance(app))
    // Creates a NextStopWidget instance with its layout on the shadow AppWidgetManager, then
    // prints the text of every visible TextView in the view it produced.
    val id = widgets.createWidget(NextStopWidget::class.java, expo.modules.widget.R.layout.waydit_widget_next)
    println("== widget: ${texts(widgets.getViewFor(id)).joinToString(" | ")}")
  }

  /**
   * Recurses into a map's content; list rows print as the title followed by each text line after "
   * / "; any other template prints only its class name.
   */
  private fun describe(template: Template): String = when (template) {
    is MapWithContentTemplate -> "map with " + describe(template.contentTemplate)
    is MessageTemplate -> "message \"${template.title}\": ${template.message}"
    is ListTemplate -> "list \"${template.title}\": " + template.singleList!!.items
      .joinToString { item -> (item as Row).let { r -> r.title.toString() + r.texts.joinToString("") { " / $it" } } }
    else -> template.javaClass.simpleName
  }

  /**
   * Depth-first walk: a hidden view hides its whole subtree, a TextView gives its text, and a
   * group joins its children's texts in child order.
   */
  private fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }
}
