/*
 * Shows a calendar view. onCreate copies two optional string arguments into fields, and
 * onCreateView then inflates the data-binding layout, attaches a date-change listener to its
 * calendarView and returns the root view. The binding is shared between these steps, so it exists
 * only after onCreateView has run.
 */
package com.norridor.silvercloud.view.history.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.norridor.silvercloud.R
import com.norridor.silvercloud.databinding.FragmentHistoryFilterCalendarBinding

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HistoryFilterCalendarFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentHistoryFilterCalendarBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was created without a bundle, and a missing key also
        // yields null, so either field can stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; apply wires the listener before the binding is stored.
        binding = DataBindingUtil.inflate<FragmentHistoryFilterCalendarBinding>(inflater, R.layout.fragment_history_filter_calendar, container, false).apply {
            calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
                print("...")
            }
        }
        // Inflate the layout for this fragment
        return binding.root
    }
}
