/*
 * Stand-in for the Navigation SDK's car map (a map renderer, not served): it records the
 * my-location layer and the camera perspective that the app asks it to follow.
 */
package com.google.android.gms.maps

class GoogleMap {
  var isMyLocationEnabled = false
  var followedPerspective: Int? = null
    private set

  fun followMyLocation(perspective: Int) {
    followedPerspective = perspective
  }
}
