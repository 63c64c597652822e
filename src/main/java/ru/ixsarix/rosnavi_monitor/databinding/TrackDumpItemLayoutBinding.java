/*
 * Binds the track_dump_item_layout row: a LinearLayout root and eight TextViews, stored as final
 * fields for direct use. inflate creates the row and passes it to bind. bind resolves the children
 * by id in alphabetical order and builds the holder only when all eight exist; otherwise it throws
 * a NullPointerException naming the first missing id. The root is held twice, as rootView and
 * rootLayout.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class TrackDumpItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final TextView battery;

  @NonNull
  public final TextView events;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView parking;

  /**
   * Not found by lookup; bind assigns the root itself, so rootLayout and getRoot return the same
   * view.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView sensors;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView zones;

  private TrackDumpItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView address,
      @NonNull TextView battery, @NonNull TextView events, @NonNull TextView location,
      @NonNull TextView parking, @NonNull LinearLayout rootLayout, @NonNull TextView sensors,
      @NonNull TextView time, @NonNull TextView zones) {
    this.rootView = rootView;
    this.address = address;
    this.battery = battery;
    this.events = events;
    this.location = location;
    this.parking = parking;
    this.rootLayout = rootLayout;
    this.sensors = sensors;
    this.time = time;
    this.zones = zones;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDumpItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row's own layout_ attributes are not turned into params until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDumpItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the row. parent only supplies layout params unless
    // attachToParent adds the row below.
    View root = inflater.inflate(R.layout.track_dump_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDumpItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // If events and zones are both missing, events is checked third and its id is reported; zones
    // is never looked up.
    missingId: {
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.battery;
      // R.id.battery is the same constant obj_list_item_layout uses; the search stays within this
      // rootView.
      TextView battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.events;
      TextView events = ViewBindings.findChildViewById(rootView, id);
      if (events == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.parking;
      TextView parking = ViewBindings.findChildViewById(rootView, id);
      if (parking == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after five children were
      // found. In that case a missing sensors, time or zones view is never reached.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.sensors;
      TextView sensors = ViewBindings.findChildViewById(rootView, id);
      if (sensors == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.zones;
      TextView zones = ViewBindings.findChildViewById(rootView, id);
      if (zones == null) {
        break missingId;
      }

      // Passes the root under both parameter names; the constructor keeps both references.
      return new TrackDumpItemLayoutBinding((LinearLayout) rootView, address, battery, events,
          location, parking, rootLayout, sensors, time, zones);
    }
    // The id held at the break is converted to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
