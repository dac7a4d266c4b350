/*
 * Exposes a single JS function, setNext, which persists the payload and then re-renders every
 * placed widget. The order matters because refresh reads its content back from the store.
 */
package expo.modules.widget

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Bridge to the next-stop home-screen widget: the app passes a JSON payload
 * describing the upcoming stop, which is persisted and then the widgets are
 * refreshed.
 */
class WayditWidgetModule : Module() {
  /**
   * Throws IllegalStateException when no React context is attached, so setNext then fails before
   * anything is written.
   */
  private val context: Context
    get() = checkNotNull(appContext.reactContext) { "No React context" }

  override fun definition() = ModuleDefinition {
    Name("WayditWidget")

    // A null or empty payload clears the widget back to its empty state.
    Function("setNext") { json: String? ->
      WidgetStore.writeNext(context, json)
      NextStopWidget.refresh(context)
    }
  }
}
