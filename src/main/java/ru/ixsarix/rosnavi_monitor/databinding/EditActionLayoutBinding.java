/*
 * Gives typed access to the views of the edit_action_layout resource: two spinners with their
 * label texts, a hint text with its label, and the LinearLayouts that wrap each pair. Both inflate
 * overloads end in bind, which can also be called on a view inflated elsewhere. bind finds each
 * required child by id in a fixed order and builds the object only when every one is present. The
 * first absent one ends the search with an exception. All fields are final, so a binding stays
 * tied to one view tree.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class EditActionLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same LinearLayout here and as the public root field, so
   * both refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatSpinner arg;

  @NonNull
  public final TextView argLabel;

  @NonNull
  public final LinearLayout argLayout;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView hintLabel;

  @NonNull
  public final LinearLayout hintLayout;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppCompatSpinner type;

  @NonNull
  public final TextView typeLabel;

  @NonNull
  public final LinearLayout typeLayout;

  private EditActionLayoutBinding(@NonNull LinearLayout rootView, @NonNull AppCompatSpinner arg,
      @NonNull TextView argLabel, @NonNull LinearLayout argLayout, @NonNull TextView hint,
      @NonNull TextView hintLabel, @NonNull LinearLayout hintLayout, @NonNull LinearLayout root,
      @NonNull AppCompatSpinner type, @NonNull TextView typeLabel,
      @NonNull LinearLayout typeLayout) {
    this.rootView = rootView;
    this.arg = arg;
    this.argLabel = argLabel;
    this.argLayout = argLayout;
    this.hint = hint;
    this.hintLabel = hintLabel;
    this.hintLayout = hintLayout;
    this.root = root;
    this.type = type;
    this.typeLabel = typeLabel;
    this.typeLayout = typeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the parent only supplies layout parameters; attaching is
    // done by the addView call below instead.
    View root = inflater.inflate(R.layout.edit_action_layout, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditActionLayoutBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Each step stores its id before the lookup and leaves the block on null; for example, if arg
    // and arg_label are found but arg_layout is not, id still holds R.id.arg_layout when the throw
    // below runs.
    missingId: {
      id = R.id.arg;
      AppCompatSpinner arg = ViewBindings.findChildViewById(rootView, id);
      if (arg == null) {
        break missingId;
      }

      id = R.id.arg_label;
      TextView argLabel = ViewBindings.findChildViewById(rootView, id);
      if (argLabel == null) {
        break missingId;
      }

      id = R.id.arg_layout;
      LinearLayout argLayout = ViewBindings.findChildViewById(rootView, id);
      if (argLayout == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hint_label;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = R.id.hint_layout;
      LinearLayout hintLayout = ViewBindings.findChildViewById(rootView, id);
      if (hintLayout == null) {
        break missingId;
      }

      // root is the passed view itself rather than a lookup, so it cannot be missing; a root that
      // is not a LinearLayout throws ClassCastException here, before type and the later ids are
      // searched.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.type;
      AppCompatSpinner type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.type_label;
      TextView typeLabel = ViewBindings.findChildViewById(rootView, id);
      if (typeLabel == null) {
        break missingId;
      }

      id = R.id.type_layout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      return new EditActionLayoutBinding((LinearLayout) rootView, arg, argLabel, argLayout, hint,
          hintLabel, hintLayout, root, type, typeLabel, typeLayout);
    }
    // getResourceName yields the full name in package:type/entry form, so the message names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
