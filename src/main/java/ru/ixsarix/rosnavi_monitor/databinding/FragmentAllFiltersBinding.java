/*
 * Binds the fragment_all_filters resource: a ScrollView root and one RecyclerView, filtersList,
 * found by bind after either inflate overload has inflated the layout.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentAllFiltersBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView filtersList;

  private FragmentAllFiltersBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView filtersList) {
    this.rootView = rootView;
    this.filtersList = filtersList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false for attachToRoot limits the parent to layout parameters; addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_all_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllFiltersBinding bind(@NonNull View rootView) {
    // The one required child is checked directly, with its resource name put in the exception if
    // it is absent.
    RecyclerView filtersList = ViewBindings.findChildViewById(rootView, R.id.filters_list);
    if (filtersList == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.filters_list)));
    }

    // The ScrollView cast runs last, after the RecyclerView has been found.
    return new FragmentAllFiltersBinding((ScrollView) rootView, filtersList);
  }
}
