/*
 * Declares the views of one device list row and a bindable Device that the row shows. Subclasses
 * receive the views through the constructor and must implement setDevice. getDevice only returns
 * mDevice, so it reflects whatever setDevice last stored. inflate builds the row from the
 * item_device layout with the default binding component, attaching it to the parent only when
 * attachToRoot is true.
 */
package com.norridor.silvercloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.model.model.Device;

/**
 * Base of the binding for layout item_device: one field per view with an id.
 */
public abstract class ItemDeviceBinding extends ViewDataBinding {
  public final LinearLayout deviceItemContainer;
  public final TextView serialNumber;
  public final ImageView speedometerImage;
  public final TextView speedometerLabel;
  public final ImageView satelliteImage;
  public final TextView satelliteLabel;
  public final ImageView cellImage;
  public final ImageView batteryImage;
  public final TextView batterylabel;
  public final ImageButton editButton;

  @Bindable
  protected Device mDevice;

  protected ItemDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout deviceItemContainer, TextView serialNumber, ImageView speedometerImage, TextView speedometerLabel, ImageView satelliteImage, TextView satelliteLabel, ImageView cellImage, ImageView batteryImage, TextView batterylabel, ImageButton editButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceItemContainer = deviceItemContainer;
    this.serialNumber = serialNumber;
    this.speedometerImage = speedometerImage;
    this.speedometerLabel = speedometerLabel;
    this.satelliteImage = satelliteImage;
    this.satelliteLabel = satelliteLabel;
    this.cellImage = cellImage;
    this.batteryImage = batteryImage;
    this.batterylabel = batterylabel;
    this.editButton = editButton;
  }

  public abstract void setDevice(Device device);

  public Device getDevice() {
    return mDevice;
  }

  /**
   * With a parent and attachToRoot false, LayoutInflater takes layout params from the parent
   * without adding the row to it.
   */
  public static ItemDeviceBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ItemDeviceBinding>inflateInternal(inflater, R.layout.item_device, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
