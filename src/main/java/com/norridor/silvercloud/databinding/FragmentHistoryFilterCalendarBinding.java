package com.norridor.silvercloud.databinding;

import android.view.View;
import android.widget.CalendarView;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the binding for layout fragment_history_filter_calendar: one field per view with an id.
 */
public abstract class FragmentHistoryFilterCalendarBinding extends ViewDataBinding {
  public final CalendarView calendarView;

  protected FragmentHistoryFilterCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount, CalendarView calendarView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarView = calendarView;
  }
}
