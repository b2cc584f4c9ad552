/*
 * Finds the id-bearing views of the history filter layout and passes them to
 * FragmentHistoryFilterBinding in a fixed slot order. The layout declares no variables, so
 * setVariable refuses every id. executeBindings does nothing beyond clearing the dirty flags.
 */
package com.norridor.silvercloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.norridor.silvercloud.R;

/**
 * Binding of layout fragment_history_filter, made by DataBinderMapperImpl for a root tagged "layout/fragment_history_filter_0".
 */
public class FragmentHistoryFilterBindingImpl extends FragmentHistoryFilterBinding {
  /**
   * Maps view ids to bindings-array slots 1 through 11, in the same order the private constructor
   * reads them back.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.deviceLayout, 1);
    sViewsWithIds.put(R.id.deviceNameTv, 2);
    sViewsWithIds.put(R.id.timeframeLayout, 3);
    sViewsWithIds.put(R.id.timeframeSpinner, 4);
    sViewsWithIds.put(R.id.date1Header, 5);
    sViewsWithIds.put(R.id.date1Layout, 6);
    sViewsWithIds.put(R.id.date1Tv, 7);
    sViewsWithIds.put(R.id.date2Header, 8);
    sViewsWithIds.put(R.id.date2Layout, 9);
    sViewsWithIds.put(R.id.date2Tv, 10);
    sViewsWithIds.put(R.id.generatePlayButton, 11);
  }

  private long mDirtyFlags = -1;

  public FragmentHistoryFilterBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array has twelve slots: slot 0 for the root plus one for each of the eleven mapped
    // views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }

  private FragmentHistoryFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot is cast to the type its base field declares; for example, slot 4
    // (timeframeSpinner) is cast to Spinner. A slot index out of step with sViewsWithIds would
    // hand the wrong view to a field or throw on the cast.
    super(bindingComponent, root, 0, (LinearLayout) bindings[1], (TextView) bindings[2], (LinearLayout) bindings[3], (Spinner) bindings[4], (TextView) bindings[5], (LinearLayout) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (LinearLayout) bindings[9], (TextView) bindings[10], (Button) bindings[11]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
