/*
 * Stand-in for the Navigation SDK's Android Auto bridge (the Navigation SDK, a navigation engine
 * and map renderer, is not served). The SDK's part is played from outside: it calls
 * onNavigationReady when its navigator attaches or detaches, and gives the car map through
 * mGoogleMap before it calls onMapViewReady.
 */
package com.google.android.react.navsdk

import androidx.car.app.CarContext
import androidx.car.app.Screen
import com.google.android.gms.maps.GoogleMap

abstract class AndroidAutoBaseScreen(carContext: CarContext) : Screen(carContext) {
  var mGoogleMap: GoogleMap? = null
  var mNavigationInitialized = false
    private set

  open fun onNavigationReady(isReady: Boolean) {
    mNavigationInitialized = isReady
  }

  open fun setNightModeOption(nightModeOption: Int) {}

  open fun onMapViewReady() {}
}
