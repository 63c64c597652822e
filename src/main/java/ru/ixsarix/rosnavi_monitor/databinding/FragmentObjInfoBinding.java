/*
 * Exposes the info screen's two titled lists as typed fields. inflate builds the layout resource's
 * tree detached, optionally adds it to the given parent, and passes it to bind. bind resolves the
 * info list, its title, the sensor list and its title by id, in that order, and fails on the first
 * one absent. The root must be a LinearLayout or the final cast throws.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_obj_info}
 */
public final class FragmentObjInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView infoList;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final RecyclerView sensorList;

  @NonNull
  public final TextView sensorTitle;

  private FragmentObjInfoBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView infoList,
                                 @NonNull TextView infoTitle, @NonNull RecyclerView sensorList,
                                 @NonNull TextView sensorTitle) {
    this.rootView = rootView;
    this.infoList = infoList;
    this.infoTitle = infoTitle;
    this.sensorList = sensorList;
    this.sensorTitle = sensorTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObjInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent, so no layout params come from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentObjInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but attach set to false lets it build layout params for that
    // parent, so the later addView keeps them.
    View root = inflater.inflate(R.layout.fragment_obj_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentObjInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.info_list;
      RecyclerView infoList = ViewBindings.findChildViewById(rootView, id);
      if (infoList == null) {
        break missingId;
      }

      id = R.id.info_title;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.sensor_list;
      RecyclerView sensorList = ViewBindings.findChildViewById(rootView, id);
      if (sensorList == null) {
        break missingId;
      }

      id = R.id.sensor_title;
      TextView sensorTitle = ViewBindings.findChildViewById(rootView, id);
      if (sensorTitle == null) {
        break missingId;
      }

      return new FragmentObjInfoBinding((LinearLayout) rootView, infoList, infoTitle, sensorList,
          sensorTitle);
    }
    // getResourceName turns the numeric id back into its full resource name for the message. For
    // example, if sensor_list and sensor_title are both missing, only sensor_list is reported,
    // because the search stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
