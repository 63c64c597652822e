/*
 * Binds activity_user, whose top view holds a material toolbar and a fragment container. inflate
 * builds the tree, and bind pulls both children out by ID into final fields. Those fields are set
 * only through the private constructor, which bind calls after both null checks pass, so a
 * returned holder never has a null view.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * Holds the views of activity_user. The root is a ConstraintLayout.
 */
public final class ActivityUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FragmentContainerView userNavHostFragment;

  private ActivityUserBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialToolbar toolbar,
      @NonNull FragmentContainerView userNavHostFragment) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.userNavHostFragment = userNavHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout parameters, and addView below does the attaching.
    // Passing attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // If toolbar is missing, id still holds R.id.toolbar when the block exits, and
    // user_nav_host_fragment is never looked up.
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_nav_host_fragment;
      FragmentContainerView userNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (userNavHostFragment == null) {
        break missingId;
      }

      // The cast requires the passed root to be a ConstraintLayout, unlike the FrameLayout roots
      // of the other activity layouts here.
      return new ActivityUserBinding((ConstraintLayout) rootView, toolbar, userNavHostFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
