/*
 * Binds the edit_text_layout resource, whose FrameLayout root holds one EditText, and exposes both
 * through fields filled by bind, which the inflate overloads call after inflating.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class EditTextLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText editor;

  @NonNull
  public final FrameLayout root;

  private EditTextLayoutBinding(@NonNull FrameLayout rootView, @NonNull EditText editor,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.editor = editor;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout parameters; attaching happens through addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.edit_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextLayoutBinding bind(@NonNull View rootView) {
    // With a single required child there is no id to track; its resource name goes straight into
    // the exception when it is absent.
    EditText editor = ViewBindings.findChildViewById(rootView, R.id.editor);
    if (editor == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.editor)));
    }

    // The cast runs after the editor check, so an absent editor is reported even when the root is
    // not a FrameLayout.
    FrameLayout root = (FrameLayout) rootView;

    return new EditTextLayoutBinding((FrameLayout) rootView, editor, root);
  }
}
