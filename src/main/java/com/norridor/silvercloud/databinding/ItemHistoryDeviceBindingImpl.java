/*
 * Maps the device-name text view of a history device row by id and accepts a Device through
 * setVariable or setDevice. Setting the device stores it, marks bit 0x1 dirty, notifies BR.device
 * observers and schedules a rebind. executeBindings then only clears the flags, so no view text is
 * set from the device here.
 */
package com.norridor.silvercloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.norridor.silvercloud.BR;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.model.model.Device;

/**
 * Binding of layout item_history_device, made by DataBinderMapperImpl for a root tagged "layout/item_history_device_0".
 */
public class ItemHistoryDeviceBindingImpl extends ItemHistoryDeviceBinding {
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.deviceName, 1);
  }

  private long mDirtyFlags = -1;

  public ItemHistoryDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ItemHistoryDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1]);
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
    // Only BR.device is accepted, and a value of another type under that id fails on the cast. Any
    // other id returns false, so the caller knows the variable is not part of this layout.
    if (BR.device == variableId) {
      setDevice((Device) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setDevice(Device device) {
    this.mDevice = device;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.device);
    super.requestRebind();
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
