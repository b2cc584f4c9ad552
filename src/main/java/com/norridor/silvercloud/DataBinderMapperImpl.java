/*
 * Maps Android layout resource ids to their data binding classes for eleven layouts, and maps view
 * tags back to layout ids. A static table turns each R.layout id into a small internal code from 1
 * to 11. getDataBinder switches on that code, checks the root view's tag and builds the matching
 * binding class. getLayoutId goes the other way through a tag-to-id map, and convertBrIdToString
 * names the two bindable property ids. collectDependencies returns the data binding library's base
 * adapters mapper as the one dependency.
 */
package com.norridor.silvercloud;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norridor.silvercloud.databinding.ActivityMainBindingImpl;
import com.norridor.silvercloud.databinding.FragmentDeviceDetailBindingImpl;
import com.norridor.silvercloud.databinding.FragmentHistoryDeviceFilterBindingImpl;
import com.norridor.silvercloud.databinding.FragmentHistoryFilterBindingImpl;
import com.norridor.silvercloud.databinding.FragmentHistoryFilterCalendarBindingImpl;
import com.norridor.silvercloud.databinding.ItemDeviceBindingImpl;
import com.norridor.silvercloud.databinding.ItemHistoryDeviceBindingImpl;
import com.norridor.silvercloud.databinding.LightsBottomBindingImpl;
import com.norridor.silvercloud.databinding.LightsConfirmationBindingImpl;
import com.norridor.silvercloud.databinding.LowBatteryWarningBindingImpl;
import com.norridor.silvercloud.databinding.MapMarkerInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal layout codes start at 1 because a SparseIntArray lookup of a missing key yields 0,
   * which getDataBinder treats as an unknown layout. A new layout needs a fresh positive code, an
   * entry in the lookup table, a case in the switch and a key in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_FRAGMENTDEVICEDETAIL = 2;

  private static final int LAYOUT_FRAGMENTHISTORYDEVICEFILTER = 3;

  private static final int LAYOUT_FRAGMENTHISTORYFILTER = 4;

  private static final int LAYOUT_FRAGMENTHISTORYFILTERCALENDAR = 5;

  private static final int LAYOUT_ITEMDEVICE = 6;

  private static final int LAYOUT_ITEMHISTORYDEVICE = 7;

  private static final int LAYOUT_LIGHTSBOTTOM = 8;

  private static final int LAYOUT_LIGHTSCONFIRMATION = 9;

  private static final int LAYOUT_LOWBATTERYWARNING = 10;

  private static final int LAYOUT_MAPMARKERINFO = 11;

  /**
   * Keyed by the R.layout resource id and valued by the internal code; sized for the eleven
   * entries that the static block below fills in.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    // Each put pairs a generated layout resource id with its internal code; the same eleven
    // layouts appear in the switch and in InnerLayoutIdLookup, so all three must stay in step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_detail, LAYOUT_FRAGMENTDEVICEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history_device_filter, LAYOUT_FRAGMENTHISTORYDEVICEFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history_filter, LAYOUT_FRAGMENTHISTORYFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history_filter_calendar, LAYOUT_FRAGMENTHISTORYFILTERCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_device, LAYOUT_ITEMDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_history_device, LAYOUT_ITEMHISTORYDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lights_bottom, LAYOUT_LIGHTSBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lights_confirmation, LAYOUT_LIGHTSCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.low_battery_warning, LAYOUT_LOWBATTERYWARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_marker_info, LAYOUT_MAPMARKERINFO);
  }

  /**
   * Builds the binding for a single root view. An id not in the table gives code 0, and the method
   * returns null. A known id needs a view tag equal to layout/<name>_0. For example,
   * R.layout.item_device looks up to 6, so the view's tag must be layout/item_device_0, or an
   * IllegalArgumentException reports the tag it received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked before the switch, so a known layout whose root view has no tag fails
      // with a RuntimeException instead of reaching a case.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares its string constant with the tag using equals, so a tag that is not an
      // equal String never matches and falls through to that case's exception.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICEDETAIL: {
          if("layout/fragment_device_detail_0".equals(tag)) {
            return new FragmentDeviceDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORYDEVICEFILTER: {
          if("layout/fragment_history_device_filter_0".equals(tag)) {
            return new FragmentHistoryDeviceFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history_device_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORYFILTER: {
          if("layout/fragment_history_filter_0".equals(tag)) {
            return new FragmentHistoryFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORYFILTERCALENDAR: {
          if("layout/fragment_history_filter_calendar_0".equals(tag)) {
            return new FragmentHistoryFilterCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history_filter_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICE: {
          if("layout/item_device_0".equals(tag)) {
            return new ItemDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYDEVICE: {
          if("layout/item_history_device_0".equals(tag)) {
            return new ItemHistoryDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_device is invalid. Received: " + tag);
        }
        case  LAYOUT_LIGHTSBOTTOM: {
          if("layout/lights_bottom_0".equals(tag)) {
            return new LightsBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lights_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_LIGHTSCONFIRMATION: {
          if("layout/lights_confirmation_0".equals(tag)) {
            return new LightsConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lights_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_LOWBATTERYWARNING: {
          if("layout/low_battery_warning_0".equals(tag)) {
            return new LowBatteryWarningBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for low_battery_warning is invalid. Received: " + tag);
        }
        case  LAYOUT_MAPMARKERINFO: {
          if("layout/map_marker_info_0".equals(tag)) {
            return new MapMarkerInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for map_marker_info is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts absent from the table, since every case either returns a binding or
    // throws.
    return null;
  }

  /**
   * Variant for layouts inflated into several root views. A null or empty array gives null, and a
   * known layout still requires a tag on the first view. No case builds a binding here, so every
   * path that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag to its R.layout id; a null tag, or one not among the eleven
   * keys, gives 0. For example, layout/lights_bottom_0 gives R.layout.lights_bottom, while
   * layout/unknown_0 gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Names a bindable property id: 0 is _all and 1 is device, and SparseArray returns null for any
   * other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Returns a one-element list holding the data binding library's base adapters mapper, the only
   * other mapper this one declares.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder, so the property-name table is built on the first use of convertBrIdToString
   * rather than when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "device");
    }
  }

  /**
   * Tag-to-layout table for getLayoutId. Its keys are the same layout/<name>_0 strings that
   * getDataBinder compares against, so both must change together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_main_0", com.norridor.silvercloud.R.layout.activity_main);
      sKeys.put("layout/fragment_device_detail_0", com.norridor.silvercloud.R.layout.fragment_device_detail);
      sKeys.put("layout/fragment_history_device_filter_0", com.norridor.silvercloud.R.layout.fragment_history_device_filter);
      sKeys.put("layout/fragment_history_filter_0", com.norridor.silvercloud.R.layout.fragment_history_filter);
      sKeys.put("layout/fragment_history_filter_calendar_0", com.norridor.silvercloud.R.layout.fragment_history_filter_calendar);
      sKeys.put("layout/item_device_0", com.norridor.silvercloud.R.layout.item_device);
      sKeys.put("layout/item_history_device_0", com.norridor.silvercloud.R.layout.item_history_device);
      sKeys.put("layout/lights_bottom_0", com.norridor.silvercloud.R.layout.lights_bottom);
      sKeys.put("layout/lights_confirmation_0", com.norridor.silvercloud.R.layout.lights_confirmation);
      sKeys.put("layout/low_battery_warning_0", com.norridor.silvercloud.R.layout.low_battery_warning);
      sKeys.put("layout/map_marker_info_0", com.norridor.silvercloud.R.layout.map_marker_info);
    }
  }
}
