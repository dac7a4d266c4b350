/*
 * Stand-in for the React Native host's activity (React Native is not served): a plain Activity
 * that makes itself the Expo host's current activity and hands it new intents and activity
 * results.
 */
package com.jalrizo.waydit

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.ExpoHost

class MainActivity : Activity() {
  override fun onResume() {
    super.onResume()
    ExpoHost.current?.currentActivity = this
  }

  override fun onDestroy() {
    ExpoHost.current?.let { if (it.currentActivity === this) it.currentActivity = null }
    super.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    ExpoHost.current?.onNewIntent(intent)
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    ExpoHost.current?.onActivityResult(this, requestCode, resultCode, data)
  }
}
