/*
 * Holds the three TextViews of the filter_item_layout resource, named actions, conditions and
 * note, under a LinearLayout root. Inflation through either inflate overload ends in bind, which
 * looks the three up by id and fails on the first one absent.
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

public final class FilterItemLayoutBinding implements ViewBinding {
  /**
   * No public root field exists here; getRoot is the only way to reach the root view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actions;

  @NonNull
  public final TextView conditions;

  @NonNull
  public final TextView note;

  private FilterItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView actions,
      @NonNull TextView conditions, @NonNull TextView note) {
    this.rootView = rootView;
    this.actions = actions;
    this.conditions = conditions;
    this.note = note;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false for attachToRoot means the parent only lends layout parameters; addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.filter_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterItemLayoutBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Lookups run in the order actions, conditions, note; if only note is absent, id equals
    // R.id.note when the block is left.
    missingId: {
      id = R.id.actions;
      TextView actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.conditions;
      TextView conditions = ViewBindings.findChildViewById(rootView, id);
      if (conditions == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      // The cast to LinearLayout is reached only after all three lookups pass, so an absent child
      // is reported before a wrong root type.
      return new FilterItemLayoutBinding((LinearLayout) rootView, actions, conditions, note);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
