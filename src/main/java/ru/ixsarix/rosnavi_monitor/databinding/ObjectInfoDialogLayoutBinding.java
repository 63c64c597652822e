/*
 * Collects the six views of object_info_dialog_layout (three text views and three edit fields)
 * into final fields, so dialog code can read and write them directly. inflate creates the layout,
 * optionally adds it to a parent, and passes it to bind. bind fetches each child by id and builds
 * the holder only when every one is found. The root itself is kept privately and returned by
 * getRoot.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class ObjectInfoDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView colorTitle;

  @NonNull
  public final TextView colorView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText friendsEdit;

  @NonNull
  public final EditText idEdit;

  @NonNull
  public final EditText nameEdit;

  private ObjectInfoDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView colorTitle, @NonNull TextView colorView, @NonNull TextView dialogTitle,
      @NonNull EditText friendsEdit, @NonNull EditText idEdit, @NonNull EditText nameEdit) {
    this.rootView = rootView;
    this.colorTitle = colorTitle;
    this.colorView = colorView;
    this.dialogTitle = dialogTitle;
    this.friendsEdit = friendsEdit;
    this.idEdit = idEdit;
    this.nameEdit = nameEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjectInfoDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObjectInfoDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false, so the inflater returns the dialog root itself. When asked, the root is
    // added to parent below, after parent has supplied its layout params.
    View root = inflater.inflate(R.layout.object_info_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObjectInfoDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // Checks run color_title, color_view, dialog_title, friends_edit, id_edit, name_edit. If
    // id_edit and name_edit are both absent, the block is left at id_edit and that id is reported.
    missingId: {
      id = R.id.color_title;
      TextView colorTitle = ViewBindings.findChildViewById(rootView, id);
      if (colorTitle == null) {
        break missingId;
      }

      id = R.id.color_view;
      TextView colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.friends_edit;
      EditText friendsEdit = ViewBindings.findChildViewById(rootView, id);
      if (friendsEdit == null) {
        break missingId;
      }

      id = R.id.id_edit;
      EditText idEdit = ViewBindings.findChildViewById(rootView, id);
      if (idEdit == null) {
        break missingId;
      }

      id = R.id.name_edit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      // Even when every child was found, the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ObjectInfoDialogLayoutBinding((ConstraintLayout) rootView, colorTitle, colorView,
          dialogTitle, friendsEdit, idEdit, nameEdit);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
