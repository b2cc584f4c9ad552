/*
 * Finds the device list view of its layout by id and hands it to the base binding as deviceList.
 * The layout has no variables, so a rebind only clears the dirty flags.
 */
package com.norridor.silvercloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.norridor.silvercloud.R;

/**
 * Binding of layout fragment_history_device_filter, made by DataBinderMapperImpl for a root tagged "layout/fragment_history_device_filter_0".
 */
public class FragmentHistoryDeviceFilterBindingImpl extends FragmentHistoryDeviceFilterBinding {
  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is the root, so the list gets slot
   * 1.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.deviceList, 1);
  }

  private long mDirtyFlags = -1;

  public FragmentHistoryDeviceFilterBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the view tree once and returns a two-slot array, for indexes 0 and 1,
    // which the private constructor unpacks.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private FragmentHistoryDeviceFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casting slot 1 to RecyclerView throws if the view with that id is of another type.
    super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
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
