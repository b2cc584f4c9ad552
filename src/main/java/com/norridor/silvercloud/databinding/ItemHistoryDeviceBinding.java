/*
 * Declares the single device-name view of a history device row plus a bindable Device. The
 * subclass implements setDevice, getDevice returns the stored field, and inflate builds the row
 * from item_history_device with the default binding component.
 */
package com.norridor.silvercloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.model.model.Device;

/**
 * Base of the binding for layout item_history_device: one field per view with an id.
 */
public abstract class ItemHistoryDeviceBinding extends ViewDataBinding {
  public final TextView deviceName;

  @Bindable
  protected Device mDevice;

  protected ItemHistoryDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView deviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceName = deviceName;
  }

  public abstract void setDevice(Device device);

  public Device getDevice() {
    return mDevice;
  }

  public static ItemHistoryDeviceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ItemHistoryDeviceBinding>inflateInternal(inflater, R.layout.item_history_device, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
