/*
 * Wraps the sensor_info_item_layout row, a LinearLayout whose four text children are looked up by
 * id and kept in fields. The root is cast, not looked up, and stored twice, as rootView and as
 * sensorInfoItemRoot. inflate builds the layout and delegates to bind. bind throws a
 * NullPointerException naming the first child id it cannot find.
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

public final class SensorInfoItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView objDt;

  /**
   * Same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout sensorInfoItemRoot;

  @NonNull
  public final TextView sign;

  @NonNull
  public final TextView sysDt;

  @NonNull
  public final TextView value;

  private SensorInfoItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView objDt,
      @NonNull LinearLayout sensorInfoItemRoot, @NonNull TextView sign, @NonNull TextView sysDt,
      @NonNull TextView value) {
    this.rootView = rootView;
    this.objDt = objDt;
    this.sensorInfoItemRoot = sensorInfoItemRoot;
    this.sign = sign;
    this.sysDt = sysDt;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorInfoItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorInfoItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it supply layout params, while false keeps the inflater from attaching.
    // The optional add below leaves the row, not the parent, as the bound root.
    View root = inflater.inflate(R.layout.sensor_info_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorInfoItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // The order is obj_dt, sign, sys_dt, value; the root cast between obj_dt and sign does not
    // touch id.
    missingId: {
      id = R.id.obj_dt;
      TextView objDt = ViewBindings.findChildViewById(rootView, id);
      if (objDt == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after obj_dt has already
      // been found and before sign is checked.
      LinearLayout sensorInfoItemRoot = (LinearLayout) rootView;

      id = R.id.sign;
      TextView sign = ViewBindings.findChildViewById(rootView, id);
      if (sign == null) {
        break missingId;
      }

      id = R.id.sys_dt;
      TextView sysDt = ViewBindings.findChildViewById(rootView, id);
      if (sysDt == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The same root is passed for both rootView and sensorInfoItemRoot.
      return new SensorInfoItemLayoutBinding((LinearLayout) rootView, objDt, sensorInfoItemRoot,
          sign, sysDt, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
