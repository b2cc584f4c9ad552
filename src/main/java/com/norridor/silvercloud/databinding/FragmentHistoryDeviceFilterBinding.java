package com.norridor.silvercloud.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the binding for layout fragment_history_device_filter: one field per view with an id.
 */
public abstract class FragmentHistoryDeviceFilterBinding extends ViewDataBinding {
  public final RecyclerView deviceList;

  protected FragmentHistoryDeviceFilterBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView deviceList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceList = deviceList;
  }
}
