/*
 * Connects one device row to a Device. setDevice stores the device, marks it dirty and asks for a
 * rebind. The later executeBindings writes the display name, last location and list speed into
 * three text views. Two of those views are held in this class's own fields, and the rest come from
 * the base binding.
 */
package com.norridor.silvercloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.norridor.silvercloud.BR;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.model.model.Device;

/**
 * Binding of layout item_device, made by DataBinderMapperImpl for a root tagged "layout/item_device_0".
 */
public class ItemDeviceBindingImpl extends ItemDeviceBinding {
  /**
   * Ids map to slots 3 to 11. Slots 1 and 2 are absent, so mapBindings fills them from the views'
   * binding tags rather than by id.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.serialNumber, 3);
    sViewsWithIds.put(R.id.speedometerImage, 4);
    sViewsWithIds.put(R.id.speedometerLabel, 5);
    sViewsWithIds.put(R.id.satelliteImage, 6);
    sViewsWithIds.put(R.id.satelliteLabel, 7);
    sViewsWithIds.put(R.id.cellImage, 8);
    sViewsWithIds.put(R.id.batteryImage, 9);
    sViewsWithIds.put(R.id.batterylabel, 10);
    sViewsWithIds.put(R.id.editButton, 11);
  }

  private final TextView mboundView1;
  private final TextView mboundView2;
  private long mDirtyFlags = -1;

  public ItemDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }

  private ItemDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0, the root, doubles as deviceItemContainer, so this cast throws unless the row's root
    // is a LinearLayout.
    super(bindingComponent, root, 0, (LinearLayout) bindings[0], (TextView) bindings[3], (ImageView) bindings[4], (TextView) bindings[5], (ImageView) bindings[6], (TextView) bindings[7], (ImageView) bindings[8], (ImageView) bindings[9], (TextView) bindings[10], (ImageButton) bindings[11]);
    ((View) bindings[0]).setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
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
      // Bit 0x1 marks the device as changed. It is ORed in so that a pending 0x2 from
      // invalidateAll survives.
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
    // The device is read once into a local so all three texts come from the same Device even if
    // setDevice runs meanwhile. When the device is null, the three views keep their previous text.
    Device device = mDevice;
    if (device != null) {
      TextViewBindingAdapter.setText(this.mboundView1, device.getDisplayName());
      TextViewBindingAdapter.setText(this.mboundView2, device.getLastlocation());
      TextViewBindingAdapter.setText(this.speedometerLabel, device.getSpeedforDeviceList());
    }
  }
}
