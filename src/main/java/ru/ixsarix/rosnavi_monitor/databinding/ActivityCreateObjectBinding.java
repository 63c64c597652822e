package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * Holds the views of activity_create_object: the toolbar, the device list and the three hints
 * that tell how a device gets into the list.
 */
public final class ActivityCreateObjectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar createObjectToolbar;

  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final TextView localHint;

  @NonNull
  public final TextView manualHint;

  @NonNull
  public final TextView scanHint;

  private ActivityCreateObjectBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar createObjectToolbar, @NonNull RecyclerView deviceList,
      @NonNull TextView localHint, @NonNull TextView manualHint, @NonNull TextView scanHint) {
    this.rootView = rootView;
    this.createObjectToolbar = createObjectToolbar;
    this.deviceList = deviceList;
    this.localHint = localHint;
    this.manualHint = manualHint;
    this.scanHint = scanHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateObjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching, when asked for, happens through addView.
    View root = inflater.inflate(R.layout.activity_create_object, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateObjectBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookup order is create_object_toolbar, device_list, local_hint, manual_hint, scan_hint.
      id = R.id.create_object_toolbar;
      Toolbar createObjectToolbar = ViewBindings.findChildViewById(rootView, id);
      if (createObjectToolbar == null) {
        break missingId;
      }

      id = R.id.device_list;
      RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.local_hint;
      TextView localHint = ViewBindings.findChildViewById(rootView, id);
      if (localHint == null) {
        break missingId;
      }

      id = R.id.manual_hint;
      TextView manualHint = ViewBindings.findChildViewById(rootView, id);
      if (manualHint == null) {
        break missingId;
      }

      id = R.id.scan_hint;
      TextView scanHint = ViewBindings.findChildViewById(rootView, id);
      if (scanHint == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise ClassCastException.
      return new ActivityCreateObjectBinding((ConstraintLayout) rootView, createObjectToolbar,
          deviceList, localHint, manualHint, scanHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
