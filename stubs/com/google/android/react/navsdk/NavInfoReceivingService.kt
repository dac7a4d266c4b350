/*
 * Stand-in for the Navigation SDK's Android Auto bridge: the LiveData that the SDK's turn-by-turn
 * service posts each NavInfo update to.
 */
package com.google.android.react.navsdk

import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.mapsplatform.turnbyturn.model.NavInfo

class NavInfoReceivingService {
  companion object {
    private val navInfo = MutableLiveData<NavInfo?>()

    @JvmStatic
    fun getNavInfoLiveData(): MutableLiveData<NavInfo?> = navInfo
  }
}
