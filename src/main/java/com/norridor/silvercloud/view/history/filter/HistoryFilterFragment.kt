/*
 * Builds the history filter screen, where the user picks a device and a timeframe and then opens
 * the history view for them. onCreate reads the device id and name from the arguments and logs an
 * analytics event, and onCreateView wires the click handlers and the timeframe spinner. The
 * spinner selection sets timeFrame and date1 and shows or hides the date rows, while the date
 * pickers write date1 and date2. selectedDevice receives a device chosen on the device filter
 * screen once showDevices has registered this fragment with MainActivity. generatePlay turns
 * timeFrame and date1 into MM/dd/yyyy start and end strings and navigates to the history fragment
 * with deviceId.
 */
package com.norridor.silvercloud.view.history.filter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.core.util.Pair
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.cyvotia.analytics.CustomAnalyticsEvent
import com.cyvotia.core.Copilot
import com.google.android.material.datepicker.MaterialDatePicker
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.databinding.FragmentHistoryFilterBinding
import com.norridor.silvercloud.view.history.filter.device.HistoryDeviceFilterDelegate
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Acts as the spinner's selection listener and as the HistoryDeviceFilterDelegate, so the device
 * filter screen can return its choice through selectedDevice.
 */
class HistoryFilterFragment : Fragment(), AdapterView.OnItemSelectedListener,
    HistoryDeviceFilterDelegate {

    lateinit var binding: FragmentHistoryFilterBinding
    var deviceId: String? = null
    var deviceName: String? = null
    lateinit var timeframeSpinner: Spinner
    /**
     * Starts as TODAY to match spinner position 0, and generatePlay branches on it.
     */
    var timeFrame = TimeFrames.TODAY
    /**
     * Midnight UTC of today's local date, the same form the date picker returns, so getDisplayDate
     * shows it as today.
     */
    var date1 = Date(MaterialDatePicker.todayInUtcMilliseconds())
    /**
     * Written only by the range picker and shown only through showDate2(true); generatePlay does
     * not read it.
     */
    var date2 = Date()
    /**
     * The index order must match onItemSelected, where 0 is TODAY, 1 is YESTERDAY and 2 is
     * SELECTDAY.
     */
    var timeFrames: Array<String> = arrayOf("Today", "Yesterday", "Select day")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both fields stay null, and the analytics event then carries a null
        // thing_id.
        arguments?.let {
            deviceId = it.getString("deviceId")
            deviceName = it.getString("deviceName")
        }

        // Builds the event's map as an anonymous HashMap subclass whose init block puts the single
        // entry.
        Copilot.getInstance().Report.logEvent(
            CustomAnalyticsEvent("History_Selected", object : HashMap<String, String?>() {
                init {
                    put("thing_id", deviceId)
                }
            }))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_history_filter, container, false)
        binding.deviceLayout.setOnClickListener { showDevices() }
        binding.timeframeLayout.setOnClickListener { showTimeframeOptions() }
        binding.generatePlayButton.setOnClickListener { generatePlay() }
        // The day row opens the picker only in SELECTDAY mode, which is also the only mode where
        // onItemSelected makes the row visible.
        binding.date1Layout.setOnClickListener {
            if (timeFrame == TimeFrames.SELECTDAY) {
                showDatePicker()
            }

        }
        binding.date2Layout.setOnClickListener { }

        // Read from the field each time the view is rebuilt, so a name set by selectedDevice while
        // this view was off screen shows again on return.
        binding.deviceNameTv.text = deviceName
        timeframeSpinner = binding.timeframeSpinner

        val timeframeAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(requireActivity(), R.layout.spinner_item, timeFrames)
        timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        timeframeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        timeframeSpinner.adapter = timeframeAdapter
        timeframeSpinner.onItemSelectedListener = this

        // Sets the day row's first text; onItemSelected and the picker callbacks update it later.
        binding.date1Tv.text = getDisplayDate(date1)

        return binding.root
    }

    fun getDisplayDate(date: Date): String? {
        val dateFormat = SimpleDateFormat("MM/dd/yyyy")
        // Formats in UTC. The date picker returns midnight UTC for the chosen day, and the default
        // is midnight UTC of today's local date, so UTC keeps that day from shifting in any zone.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(date)
    }

    /**
     * position indexes timeFrames. TODAY and YESTERDAY reset date1 and hide both date rows, while
     * SELECTDAY keeps the current date1, so an earlier pick survives, and shows only the first
     * row.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0 -> {
                timeFrame = TimeFrames.TODAY
                date1 = Date(MaterialDatePicker.todayInUtcMilliseconds())
                binding.date1Tv.text = getDisplayDate(date1)
                showDate(false)
                showDate2(false)
            }
            1 -> {
                // date1 is reset to today, but generatePlay ignores date1 for YESTERDAY and works
                // out the range from the current time.
                timeFrame = TimeFrames.YESTERDAY
                date1 = Date(MaterialDatePicker.todayInUtcMilliseconds())
                binding.date1Tv.text = getDisplayDate(date1)
                showDate(false)
                showDate2(false)
            }
            2 -> {
                timeFrame = TimeFrames.SELECTDAY
                showDate(true)
                showDate2(false)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Adds one day in the default time zone and keeps the current time of day; TODAY formats it as
     * the end date.
     */
    fun getTomorrowDate(): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.time
    }

    /**
     * Gives the current time of day one day back in the default zone; YESTERDAY formats it as the
     * start date.
     */
    fun getYesterday(): Date {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        return calendar.time
    }

    /**
     * Adds one calendar day in the default time zone and keeps the time of day; SELECTDAY uses it
     * for the end date.
     */
    fun addOneDay(dt: Date): Date {
        val c = Calendar.getInstance()
        c.time = dt
        c.add(Calendar.DATE, 1)
        return c.time
    }

    fun pastOneDay(dt: Date): Date {
        val c = Calendar.getInstance()
        c.time = dt
        c.add(Calendar.DATE, -1)
        return c.time
    }

    /**
     * Moves to the locale's first day of the week within the current week and keeps the current
     * time of day.
     */
    fun beginningOfWeek(): Date {
        val c = Calendar.getInstance()
        c[Calendar.DAY_OF_WEEK] = c.firstDayOfWeek
        return c.time
    }

    /**
     * Gives the same weekday as beginningOfWeek, seven days later, at the current time of day.
     */
    fun endOfWeek(): Date {
        val c = Calendar.getInstance()
        c[Calendar.DAY_OF_WEEK] = c.firstDayOfWeek
        c.add(Calendar.DATE, 7)
        return c.time
    }

    private fun showTimeframeOptions() {
    }

    private fun handleGeneratePlayback() {

    }

    /**
     * Toggles the header and the row together, so neither shows without the other.
     */
    private fun showDate(show: Boolean) {
        if (show) {
            binding.date1Header.visibility = View.VISIBLE
            binding.date1Layout.visibility = View.VISIBLE
        } else {
            binding.date1Header.visibility = View.GONE
            binding.date1Layout.visibility = View.GONE
        }
    }

    private fun showDate2(show: Boolean) {
        if (show) {
            binding.date2Header.visibility = View.VISIBLE
            binding.date2Layout.visibility = View.VISIBLE
            // Refreshes the text from date2 each time the row is shown.
            binding.date2Tv.text = getDisplayDate(date2)
        } else {
            binding.date2Header.visibility = View.GONE
            binding.date2Layout.visibility = View.GONE
        }
    }

    /**
     * Single-day picker for SELECTDAY. The positive callback gets midnight UTC of the chosen day
     * in milliseconds, stores it as date1 and redisplays it.
     */
    private fun showDatePicker() {
        val builder: MaterialDatePicker.Builder<Long> =
            MaterialDatePicker.Builder.datePicker().setTheme(R.style.AppTheme2).setTitleText("Start Date")
        val picker = builder.build()
        picker.addOnCancelListener {
            print("")
        }
        picker.addOnNegativeButtonClickListener {
            print("Dialog Negative Button was clicked")
        }
        picker.addOnPositiveButtonClickListener { dateLong ->
            Log.d(
                "DatePicker Activity",
                "Date String = " + picker.headerText.toString() + ":: Date epoch value = " + dateLong
            )
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateLong
            date1 = calendar.time
            binding.date1Tv.text = getDisplayDate(date1)
        }
        picker.show(childFragmentManager, "calendar")
    }

    /**
     * Range picker: the two ends of the selection become date1 and date2, and both texts update.
     */
    private fun showRangeDatePicker() {
        val builder: MaterialDatePicker.Builder<Pair<Long, Long>> =
            MaterialDatePicker.Builder.dateRangePicker().setTheme(R.style.AppTheme2)
                .setTitleText("Select Dates")
        val picker = builder.build()
        picker.addOnCancelListener {
            print("")
        }
        picker.addOnNegativeButtonClickListener {
            print("Dialog Negative Button was clicked")
        }
        picker.addOnPositiveButtonClickListener { selection ->
            Log.d(
                "DatePicker Activity",
                "Date String = " + picker.headerText.toString() + ":: Date epoch value = " + selection
            )
            date1 = Date(selection.first!!)
            binding.date1Tv.text = getDisplayDate(date1)
            date2 = Date(selection.second!!)
            binding.date2Tv.text = getDisplayDate(date2)
        }
        picker.show(childFragmentManager, "calendar")
    }

    /**
     * Registers this fragment as MainActivity's delegate before navigating, so selectedDevice can
     * be called back. With any other host activity, navigation still happens but no delegate is
     * set.
     */
    private fun showDevices() {
        val mainActivity = context as? MainActivity
        mainActivity?.let {
            it.setDelegate(this)
        }
        val action =
            HistoryFilterFragmentDirections.actionHistoryFilterFragmentToHistoryDeviceFilterFragment()
        findNavController().navigate(action)
    }

    /**
     * Stores the pick in the fields as well, so onCreateView can restore the label when this view
     * is recreated.
     */
    override fun selectedDevice(deviceId: String?, deviceName: String?) {
        this.deviceId = deviceId
        this.deviceName = deviceName
        binding.deviceNameTv.text = deviceName
    }

    fun generatePlay() {
        when (timeFrame) {
            // The start is now in the default time zone and the end is the same time tomorrow,
            // so the range covers today.
            TimeFrames.TODAY -> {
                // This formatter uses the default time zone, unlike the UTC formatting in
                // SELECTDAY.
                val formatter: DateFormat = SimpleDateFormat("MM/dd/yyyy")
                val startDate = formatter.format(Date())
                val endDate = formatter.format(getTomorrowDate())

                val action =
                    HistoryFilterFragmentDirections.actionHistoryFilterFragmentToHistoryFragment(
                        deviceId!!, startDate, endDate
                    )
                findNavController().navigate(action)
            }
            // Start is yesterday and end is today, both at the current time and formatted in the
            // default zone.
            TimeFrames.YESTERDAY -> {
                val formatter: DateFormat = SimpleDateFormat("MM/dd/yyyy")
                val startDate = formatter.format(getYesterday())
                val endDate = formatter.format(Date())

                val action =
                    HistoryFilterFragmentDirections.actionHistoryFilterFragmentToHistoryFragment(
                        deviceId!!, startDate, endDate
                    )
                findNavController().navigate(action)
            }
            // Start and end both come from date1 formatted in UTC. For example, picking day D
            // gives midnight UTC on D, so the start is D and the end is D+1, one day apart.
            TimeFrames.SELECTDAY -> {
                val formatter: DateFormat = SimpleDateFormat("MM/dd/yyyy")
                formatter.timeZone = TimeZone.getTimeZone("UTC")

                var startDate = getDisplayDate(date1)
                if (startDate == null) {
                    startDate = formatter.format(pastOneDay(date1))
                }
                val endDate = formatter.format(addOneDay(date1))

                val action =
                    HistoryFilterFragmentDirections.actionHistoryFilterFragmentToHistoryFragment(
                        deviceId!!, startDate, endDate
                    )
                findNavController().navigate(action)
            }
            else -> {
            }
        }
    }
}
