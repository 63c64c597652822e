/*
 * Gives typed access to the views of the edit_condition_layout resource: a spinner for the type
 * and an EditText for the argument, each with a label and a wrapping LinearLayout, plus a hint
 * text. Either inflate overload inflates the layout and hands it to bind, which can also take a
 * view inflated elsewhere. bind resolves the required children by id, one after another, and
 * returns a binding only when all are found.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class EditConditionLayoutBinding implements ViewBinding {
  /**
   * Same object as the public root field; getRoot hands it out.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText arg;

  @NonNull
  public final TextView argLabel;

  @NonNull
  public final LinearLayout argLayout;

  @NonNull
  public final TextView hint;

  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppCompatSpinner type;

  @NonNull
  public final TextView typeLabel;

  @NonNull
  public final LinearLayout typeLayout;

  private EditConditionLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText arg,
      @NonNull TextView argLabel, @NonNull LinearLayout argLayout, @NonNull TextView hint,
      @NonNull LinearLayout root, @NonNull AppCompatSpinner type, @NonNull TextView typeLabel,
      @NonNull LinearLayout typeLayout) {
    this.rootView = rootView;
    this.arg = arg;
    this.argLabel = argLabel;
    this.argLayout = argLayout;
    this.hint = hint;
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
  public static EditConditionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditConditionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; attaching happens below, so this
    // call never adds the view itself.
    View root = inflater.inflate(R.layout.edit_condition_layout, parent, false);
    // addView is called on parent, so a true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditConditionLayoutBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // On the first null lookup the block is left with id naming that view; e.g. a layout lacking
    // only type_label passes arg through hint and type, then breaks with id set to
    // R.id.type_label.
    missingId: {
      id = R.id.arg;
      EditText arg = ViewBindings.findChildViewById(rootView, id);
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

      // Taken from rootView by cast, not by lookup; a root of another class fails here with
      // ClassCastException before type is looked up.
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

      return new EditConditionLayoutBinding((LinearLayout) rootView, arg, argLabel, argLayout, hint,
          root, type, typeLabel, typeLayout);
    }
    // The resource name of the absent id is placed into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
