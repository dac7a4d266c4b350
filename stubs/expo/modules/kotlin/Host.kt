/*
 * Stand-in for the Expo modules host and the React Native runtime around it (neither is served).
 * ExpoHost plays JavaScript's part: it registers modules (from expo-module.config.json, as
 * autolinking does), calls a function by the module's Name and the function's name, delivers
 * activity results and new intents to every module's handlers, and passes each sent event to a
 * listener.
 */
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.OnActivityResultPayload
import java.io.File
import org.json.JSONObject

interface Promise {
  fun resolve(value: Any?)
}

/** The promise of one call; it settles once, later resolves are ignored as JavaScript does. */
class HostPromise : Promise {
  var settled = false
    private set
  var value: Any? = null
    private set

  override fun resolve(value: Any?) {
    if (settled) return
    settled = true
    this.value = value
  }
}

class AppContext(val host: ExpoHost, val reactContext: Context?) {
  val currentActivity: Activity? get() = host.currentActivity
}

class ExpoHost(context: Context) {
  val appContext = AppContext(this, context.applicationContext)
  var currentActivity: Activity? = null
  /** Receives (module Name, event name, body) for every event a module sends. */
  var eventListener: ((String, String, Map<String, Any?>?) -> Unit)? = null
  private val modules = LinkedHashMap<String, Pair<Module, ModuleDefinitionData>>()

  init { current = this }

  fun register(module: Module): String {
    module.appContext = appContext
    val definition = module.definition()
    modules[definition.name] = module to definition
    definition.onCreate.forEach { it() }
    return definition.name
  }

  /** Registers every class that the config's android.modules lists; returns their Names. */
  fun loadConfig(file: File = File("expo-module.config.json")): List<String> {
    val classes = JSONObject(file.readText()).getJSONObject("android").getJSONArray("modules")
    return (0 until classes.length()).map {
      register(Class.forName(classes.getString(it)).getDeclaredConstructor().newInstance() as Module)
    }
  }

  fun functions(module: String): List<String> = definition(module).functions.keys.toList()

  /**
   * Calls [function] of [module] with JavaScript's arguments. A sync function gives its result; an
   * async one gives its resolved value, or the pending HostPromise while it has not settled.
   */
  fun call(module: String, function: String, vararg args: Any?): Any? {
    val fn = definition(module).functions[function]
      ?: throw IllegalArgumentException("$module has no function $function")
    val promise = HostPromise()
    val run = {
      val result = fn.body(args, promise)
      if (fn.async && !fn.takesPromise) promise.resolve(result.takeUnless { it == Unit })
      result
    }
    if (!fn.async) return run().takeUnless { it == Unit }
    if (fn.queue == Queues.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
      Handler(Looper.getMainLooper()).post { run() }
    } else {
      run()
    }
    return if (promise.settled) promise.value else promise
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    val payload = OnActivityResultPayload(requestCode, resultCode, data)
    modules.values.forEach { (_, d) -> d.onActivityResult.forEach { it(activity, payload) } }
  }

  fun onNewIntent(intent: Intent) {
    modules.values.forEach { (_, d) -> d.onNewIntent.forEach { it(intent) } }
  }

  fun emit(module: Module, name: String, body: Map<String, Any?>?) {
    val entry = modules.entries.firstOrNull { it.value.first === module } ?: return
    eventListener?.invoke(entry.key, name, body)
  }

  /** Tears the runtime down, as a reload does: every module's OnDestroy runs. */
  fun destroy() {
    modules.values.forEach { (_, d) -> d.onDestroy.forEach { it() } }
    modules.clear()
    if (current === this) current = null
  }

  private fun definition(module: String) =
    modules[module]?.second ?: throw IllegalArgumentException("No module $module")

  companion object {
    /** The running host, which MainActivity hands its intents and results to. */
    var current: ExpoHost? = null
      private set
  }
}
