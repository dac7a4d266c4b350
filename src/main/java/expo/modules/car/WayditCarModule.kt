/*
 * Exposes the car screens to JavaScript as an Expo module. The trip plan, the live drive snapshot
 * and toasts go to CarStore, whose listeners refresh the car screen. The car's taps come back
 * through send, which emits onAction with {type, id} through the live module instance.
 */
package expo.modules.car

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class WayditCarModule : Module() {
  private val context: Context
    get() = checkNotNull(appContext.reactContext) { "No React context" }

  override fun definition() = ModuleDefinition {
    Name("WayditCar")

    Events(EVENT)

    OnCreate { instance = this@WayditCarModule }

    OnDestroy { if (instance === this@WayditCarModule) instance = null }

    Function("setTrip") { json: String ->
      CarStore.writeTrip(context, json)
    }

    // A null or empty snapshot ends the drive view.
    Function("setDrive") { json: String? ->
      CarStore.writeDrive(json)
    }

    Function("showToast") { text: String? ->
      CarStore.showToast(text)
    }
  }

  companion object {
    private const val EVENT = "onAction"

    @Volatile
    private var instance: WayditCarModule? = null

    /** Emits a car tap to JavaScript; false when no module instance is live to carry it. */
    fun send(type: String, id: String?): Boolean {
      val module = instance ?: return false
      module.sendEvent(EVENT, mapOf("type" to type, "id" to id))
      return true
    }
  }
}
