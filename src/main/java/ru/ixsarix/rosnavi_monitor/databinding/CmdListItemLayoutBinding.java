/*
 * Binds one command list row: a ConstraintLayout holding six text views (command, createDt,
 * sendDt, responseDt, responseSize, responseType) and two image views. bind checks the eight child
 * IDs one after another and throws, naming the first absent one. inflate only produces the row
 * tree and passes it to bind, so both ways of building a row require the same views.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class CmdListItemLayoutBinding implements ViewBinding {
  /**
   * The same object as root: both come from casting the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView command;

  @NonNull
  public final TextView createDt;

  @NonNull
  public final TextView responseDt;

  @NonNull
  public final TextView responseSize;

  @NonNull
  public final TextView responseType;

  /**
   * A public alias of the private rootView. Both point at one ConstraintLayout, so changes through
   * either affect the same row.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView sendDt;

  @NonNull
  public final ImageView viewCommand;

  @NonNull
  public final ImageView viewResponse;

  private CmdListItemLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView command,
      @NonNull TextView createDt, @NonNull TextView responseDt, @NonNull TextView responseSize,
      @NonNull TextView responseType, @NonNull ConstraintLayout root, @NonNull TextView sendDt,
      @NonNull ImageView viewCommand, @NonNull ImageView viewResponse) {
    this.rootView = rootView;
    this.command = command;
    this.createDt = createDt;
    this.responseDt = responseDt;
    this.responseSize = responseSize;
    this.responseType = responseType;
    this.root = root;
    this.sendDt = sendDt;
    this.viewCommand = viewCommand;
    this.viewResponse = viewResponse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmdListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmdListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false sizes the row by the parent's layout parameters
    // without adding it. addView below adds it only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.cmd_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmdListItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Checks run command, create_dt, response_dt, response_size, response_type, send_dt,
    // view_command, view_response. A row missing both send_dt and view_response reports send_dt,
    // the earlier one.
    missingId: {
      id = R.id.command;
      TextView command = ViewBindings.findChildViewById(rootView, id);
      if (command == null) {
        break missingId;
      }

      id = R.id.create_dt;
      TextView createDt = ViewBindings.findChildViewById(rootView, id);
      if (createDt == null) {
        break missingId;
      }

      id = R.id.response_dt;
      TextView responseDt = ViewBindings.findChildViewById(rootView, id);
      if (responseDt == null) {
        break missingId;
      }

      id = R.id.response_size;
      TextView responseSize = ViewBindings.findChildViewById(rootView, id);
      if (responseSize == null) {
        break missingId;
      }

      id = R.id.response_type;
      TextView responseType = ViewBindings.findChildViewById(rootView, id);
      if (responseType == null) {
        break missingId;
      }

      // This is a cast, not a lookup, so it leaves id unchanged and cannot trigger the break. It
      // throws ClassCastException if the row root is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.send_dt;
      TextView sendDt = ViewBindings.findChildViewById(rootView, id);
      if (sendDt == null) {
        break missingId;
      }

      id = R.id.view_command;
      ImageView viewCommand = ViewBindings.findChildViewById(rootView, id);
      if (viewCommand == null) {
        break missingId;
      }

      id = R.id.view_response;
      ImageView viewResponse = ViewBindings.findChildViewById(rootView, id);
      if (viewResponse == null) {
        break missingId;
      }

      return new CmdListItemLayoutBinding((ConstraintLayout) rootView, command, createDt,
          responseDt, responseSize, responseType, root, sendDt, viewCommand, viewResponse);
    }
    // id holds the last ID assigned before the break, which is always the view that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
