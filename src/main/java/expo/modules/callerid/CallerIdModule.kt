/*
 * Exposes Android's call screening role to JavaScript as an Expo module, and passes caller data
 * and settings through to CallerIdStore. isSupported and isEnabled ask RoleManager directly and
 * return false below Android 10. requestEnable opens the system role dialog and parks its promise
 * in pending, and OnActivityResult later settles that promise with the current role state. Each
 * call looks up context when it runs, so calls throw when no React context exists.
 */
package expo.modules.callerid

import android.app.role.RoleManager
import android.content.Context
import android.os.Build
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class CallerIdModule : Module() {
  private var pending: Promise? = null
  /**
   * Tags the role request so that OnActivityResult ignores results meant for other activities.
   */
  companion object { private const val REQUEST_CODE = 4712 }

  override fun definition() = ModuleDefinition {
    Name("WayditCallerId")

    Function("isSupported") {
      // RoleManager exists only from API 29 (Q), so older devices report false.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@Function false
      val rm = context.getSystemService(RoleManager::class.java) ?: return@Function false
      rm.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)
    }

    Function("isEnabled") {
      roleHeld()
    }

    AsyncFunction("requestEnable") { promise: Promise ->
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { promise.resolve(false); return@AsyncFunction }
      val rm = context.getSystemService(RoleManager::class.java)
      if (rm == null || !rm.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) { promise.resolve(false); return@AsyncFunction }
      // When the role is already held, the promise resolves true without showing the dialog.
      if (rm.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) { promise.resolve(true); return@AsyncFunction }
      val activity = appContext.currentActivity
      if (activity == null) { promise.resolve(false); return@AsyncFunction }
      // Only one request is tracked, so an earlier unanswered promise resolves false before it is
      // replaced and never hangs.
      pending?.resolve(false)
      pending = promise
      activity.startActivityForResult(
        rm.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING),
        REQUEST_CODE
      )
    }

    OnActivityResult { _, payload ->
      if (payload.requestCode == REQUEST_CODE) {
        // The dialog's result code is never read, and roleHeld() rechecks the role instead. The
        // promise therefore reports whether the role is held now.
        pending?.resolve(roleHeld())
        pending = null
      }
    }

    /** Hands both strings to CallerIdStore for storage. */
    Function("writeEntries") { json: String, title: String ->
      CallerIdStore.write(context, json, title)
    }

    /** Stores the notification channel name and makes sure the channel is registered. */
    Function("setTexts") { channelName: String ->
      CallerIdStore.setChannelName(context, channelName)
      WayditCallScreeningService.ensureChannel(context)
    }

    Function("getLockDetails") {
      CallerIdStore.lockDetails(context)
    }

    Function("setLockDetails") { lockDetails: Boolean ->
      CallerIdStore.setLockDetails(context, lockDetails)
    }
  }

  /** True when the call screening role is available and held by this app. */
  private fun roleHeld(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
    val rm = context.getSystemService(RoleManager::class.java) ?: return false
    return rm.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
        rm.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
  }

  // Resolved on each access; throws when no React context is available.
  private val context: Context get() =
    appContext.reactContext ?: throw IllegalStateException("No React context")
}
