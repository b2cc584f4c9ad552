package com.norridor.silvercloud

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.history.filter.device.HistoryDeviceFilterDelegate
import com.norridor.silvercloud.view.login.FirstTimeActivity

/**
 * The main screen: the nav graph (start: the device list) above the bottom navigation, whose taps
 * the shown fragment handles. Started with "activitymain" = "0" it opens View all.
 */
class MainActivity : AppCompatActivity() {
    /** The history filter screen waiting for the device picked in the history device list. */
    var historyDeviceFilterDelegate: HistoryDeviceFilterDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPreferences.init(this)
        // Read by the device list when it first shows (DeviceListFragment.onCreateView).
        AppPreferences.fromMain = intent.getStringExtra("activitymain") ?: ""
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_main)
        if (AppPreferences.showVideo) {
            startActivity(Intent(this, FirstTimeActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Used once: coming back to the device list from View all shows the list.
        AppPreferences.fromMain = ""
    }

    fun changeToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    fun setDelegate(delegate: HistoryDeviceFilterDelegate) {
        historyDeviceFilterDelegate = delegate
    }
}
