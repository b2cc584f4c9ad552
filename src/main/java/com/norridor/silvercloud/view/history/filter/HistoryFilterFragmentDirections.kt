/*
 * Builds navigation directions from the history filter screen to three destinations. Two of them
 * carry no arguments and are plain ActionOnlyNavDirections. The one to the history screen wraps a
 * device id and two date strings in a private NavDirections, whose getArguments packs them into a
 * new Bundle on each call. The private constructor leaves the companion factories as the only way
 * in.
 */
package com.norridor.silvercloud.view.history.filter

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norridor.silvercloud.R

class HistoryFilterFragmentDirections private constructor() {
    /**
     * Private, so callers get it only from the companion factory, typed as NavDirections; as a
     * data class it compares by value.
     */
    private data class ActionHistoryFilterFragmentToHistoryFragment(
        val deviceId: String,
        val startDate: String,
        val endDate: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_historyFilterFragment_to_historyFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The keys written here are "device_id", "startDate" and "endDate", and the receiving
            // destination must read exactly these names.
            result.putString("device_id", this.deviceId)
            result.putString("startDate", this.startDate)
            result.putString("endDate", this.endDate)
            return result
        }
    }

    companion object {
        fun actionHistoryFilterFragmentToHistoryFilterCalendarFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_historyFilterFragment_to_historyFilterCalendarFragment)

        fun actionHistoryFilterFragmentToHistoryDeviceFilterFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_historyFilterFragment_to_historyDeviceFilterFragment)

        fun actionHistoryFilterFragmentToHistoryFragment(
            deviceId: String,
            startDate: String,
            endDate: String
        ): NavDirections =
                ActionHistoryFilterFragmentToHistoryFragment(deviceId, startDate, endDate)
    }
}
