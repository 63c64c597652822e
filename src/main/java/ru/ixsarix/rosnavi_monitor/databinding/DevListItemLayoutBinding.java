/*
 * Binds one device list row: a ConstraintLayout root with five text views, devId, devName, devSrc,
 * devStatus and devType. inflate produces the row, and bind resolves the five IDs in order. It
 * returns a holder only when every one is found, and otherwise throws with the resource name of
 * the first missing one.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class DevListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView devId;

  @NonNull
  public final TextView devName;

  @NonNull
  public final TextView devSrc;

  @NonNull
  public final TextView devStatus;

  @NonNull
  public final TextView devType;

  /**
   * Not a separate view: bind fills it with the same ConstraintLayout as rootView, exposing it
   * publicly under another name.
   */
  @NonNull
  public final ConstraintLayout objListItemRoot;

  private DevListItemLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView devId,
      @NonNull TextView devName, @NonNull TextView devSrc, @NonNull TextView devStatus,
      @NonNull TextView devType, @NonNull ConstraintLayout objListItemRoot) {
    this.rootView = rootView;
    this.devId = devId;
    this.devName = devName;
    this.devSrc = devSrc;
    this.devStatus = devStatus;
    this.devType = devType;
    this.objListItemRoot = objListItemRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout parameters. The row is attached
    // by addView only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.dev_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevListItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // If dev_name and dev_type are both missing, the block exits at dev_name and dev_type is never
    // looked up.
    missingId: {
      id = R.id.dev_id;
      TextView devId = ViewBindings.findChildViewById(rootView, id);
      if (devId == null) {
        break missingId;
      }

      id = R.id.dev_name;
      TextView devName = ViewBindings.findChildViewById(rootView, id);
      if (devName == null) {
        break missingId;
      }

      id = R.id.dev_src;
      TextView devSrc = ViewBindings.findChildViewById(rootView, id);
      if (devSrc == null) {
        break missingId;
      }

      id = R.id.dev_status;
      TextView devStatus = ViewBindings.findChildViewById(rootView, id);
      if (devStatus == null) {
        break missingId;
      }

      id = R.id.dev_type;
      TextView devType = ViewBindings.findChildViewById(rootView, id);
      if (devType == null) {
        break missingId;
      }

      // This cast does not touch id, so a wrong root type shows up as ClassCastException rather
      // than as a missing-ID message.
      ConstraintLayout objListItemRoot = (ConstraintLayout) rootView;

      return new DevListItemLayoutBinding((ConstraintLayout) rootView, devId, devName, devSrc,
          devStatus, devType, objListItemRoot);
    }
    // getResourceName maps the numeric ID back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
