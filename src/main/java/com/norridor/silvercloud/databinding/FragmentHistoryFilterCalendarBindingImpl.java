/*
 * Looks up the calendar view of its layout by id and gives it to the base binding as calendarView.
 * Having no variables, it refuses every setVariable call, and a rebind only clears the dirty
 * flags.
 */
package com.norridor.silvercloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CalendarView;
import androidx.databinding.DataBindingComponent;
import com.norridor.silvercloud.R;

/**
 * Binding of layout fragment_history_filter_calendar, made by DataBinderMapperImpl for a root tagged "layout/fragment_history_filter_calendar_0".
 */
public class FragmentHistoryFilterCalendarBindingImpl extends FragmentHistoryFilterCalendarBinding {
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The calendar takes slot 1 because slot 0 stays reserved for the root, which makes the array
    // length 2 below.
    sViewsWithIds.put(R.id.calendarView, 1);
  }

  private long mDirtyFlags = -1;

  public FragmentHistoryFilterCalendarBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private FragmentHistoryFilterCalendarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (CalendarView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    // Slot 0 held the root, whose layout tag was cleared just above, and setRootTag now stores
    // this binding on the root.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the bit invalidateAll sets, and executeBindings clears all bits regardless of which
      // were set.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
