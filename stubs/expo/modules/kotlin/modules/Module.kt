/*
 * Stand-in for the Expo modules host (React Native is not served): the module base class and the
 * ModuleDefinition DSL as the project's modules call it. The host side is expo.modules.kotlin.ExpoHost.
 */
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  /** Hands the event to the host, which passes it on to JavaScript's listeners. */
  fun sendEvent(name: String, body: Map<String, Any?>? = null) = appContext.host.emit(this, name, body)
}

class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** A function as JavaScript sees it; a Promise parameter receives the call's promise. */
class FunctionComponent(
  val async: Boolean,
  val takesPromise: Boolean,
  val body: (Array<out Any?>, Promise) -> Any?,
) {
  var queue = Queues.DEFAULT
    private set

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

class ModuleDefinitionData(
  val name: String,
  val functions: Map<String, FunctionComponent>,
  val onCreate: List<() -> Unit>,
  val onDestroy: List<() -> Unit>,
  val onActivityResult: List<(Activity, OnActivityResultPayload) -> Unit>,
  val onNewIntent: List<(Intent) -> Unit>,
)

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = LinkedHashMap<String, FunctionComponent>()
  private val onCreate = mutableListOf<() -> Unit>()
  private val onDestroy = mutableListOf<() -> Unit>()
  private val onActivityResult = mutableListOf<(Activity, OnActivityResultPayload) -> Unit>()
  private val onNewIntent = mutableListOf<(Intent) -> Unit>()

  fun Name(name: String) { this.name = name }

  /** The host passes every sent event on, so the declared names are not kept. */
  @Suppress("UNUSED_PARAMETER")
  fun Events(vararg names: String) {}

  fun OnCreate(body: () -> Unit) { onCreate += body }

  fun OnDestroy(body: () -> Unit) { onDestroy += body }

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) { onActivityResult += body }

  fun OnNewIntent(body: (Intent) -> Unit) { onNewIntent += body }

  fun Function(name: String, body: () -> Any?) = add(name, false, false) { _, _ -> body() }

  inline fun <reified P0, R> Function(name: String, crossinline body: (P0) -> R) =
    add(name, false, false) { a, p -> body(arg(a, 0, p)) }

  inline fun <reified P0, reified P1, R> Function(name: String, crossinline body: (P0, P1) -> R) =
    add(name, false, false) { a, p -> body(arg(a, 0, p), arg(a, 1, p)) }

  fun AsyncFunction(name: String, body: () -> Any?) = add(name, true, false) { _, _ -> body() }

  inline fun <reified P0, R> AsyncFunction(name: String, crossinline body: (P0) -> R) =
    add(name, true, P0::class == Promise::class) { a, p -> body(arg(a, 0, p)) }

  @PublishedApi
  internal fun add(
    name: String,
    async: Boolean,
    takesPromise: Boolean,
    body: (Array<out Any?>, Promise) -> Any?,
  ) = FunctionComponent(async, takesPromise, body).also { functions[name] = it }

  /** The JavaScript argument at [index], or the call's promise where the parameter is a Promise. */
  @PublishedApi
  internal inline fun <reified T> arg(args: Array<out Any?>, index: Int, promise: Promise): T =
    if (T::class == Promise::class) promise as T else args.getOrNull(index) as T

  fun build() = ModuleDefinitionData(name, functions, onCreate, onDestroy, onActivityResult, onNewIntent)
}
