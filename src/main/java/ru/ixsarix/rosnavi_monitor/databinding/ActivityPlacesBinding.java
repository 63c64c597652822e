/*
 * Wraps the activity_places tree: a FrameLayout root holding a fragment container and a toolbar.
 * inflate reads the layout and passes the tree to bind. Inflating a new tree and binding an
 * existing one therefore check the same two IDs in the same order.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class ActivityPlacesBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the view it is given, which throws
   * ClassCastException if that view is not a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final Toolbar placesToolbar;

  private ActivityPlacesBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView navHostFragment, @NonNull Toolbar placesToolbar) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
    this.placesToolbar = placesToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlacesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlacesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_places, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlacesBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups run in field order, nav_host_fragment then places_toolbar. If both are missing, the
    // break happens at the first, so only nav_host_fragment is reported.
    missingId: {
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.places_toolbar;
      Toolbar placesToolbar = ViewBindings.findChildViewById(rootView, id);
      if (placesToolbar == null) {
        break missingId;
      }

      return new ActivityPlacesBinding((FrameLayout) rootView, navHostFragment, placesToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
