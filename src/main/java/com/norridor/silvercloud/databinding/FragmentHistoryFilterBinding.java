/*
 * Holds the views of the history filter layout as public final fields for callers to read and wire
 * up. These are the device row, the timeframe spinner, two date rows with their headers and the
 * generate button. A subclass supplies the views to the constructor, which stores them only after
 * the superclass is set up. Nothing here binds data.
 */
package com.norridor.silvercloud.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the binding for layout fragment_history_filter: one field per view with an id.
 */
public abstract class FragmentHistoryFilterBinding extends ViewDataBinding {
  public final LinearLayout deviceLayout;
  public final TextView deviceNameTv;
  public final LinearLayout timeframeLayout;
  public final Spinner timeframeSpinner;
  public final TextView date1Header;
  public final LinearLayout date1Layout;
  public final TextView date1Tv;
  public final TextView date2Header;
  public final LinearLayout date2Layout;
  public final TextView date2Tv;
  public final Button generatePlayButton;

  /**
   * Several arguments share a type, such as TextView and LinearLayout, so swapping two of them
   * still compiles but puts views in the wrong fields.
   */
  protected FragmentHistoryFilterBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout deviceLayout, TextView deviceNameTv, LinearLayout timeframeLayout, Spinner timeframeSpinner, TextView date1Header, LinearLayout date1Layout, TextView date1Tv, TextView date2Header, LinearLayout date2Layout, TextView date2Tv, Button generatePlayButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceLayout = deviceLayout;
    this.deviceNameTv = deviceNameTv;
    this.timeframeLayout = timeframeLayout;
    this.timeframeSpinner = timeframeSpinner;
    this.date1Header = date1Header;
    this.date1Layout = date1Layout;
    this.date1Tv = date1Tv;
    this.date2Header = date2Header;
    this.date2Layout = date2Layout;
    this.date2Tv = date2Tv;
    this.generatePlayButton = generatePlayButton;
  }
}
