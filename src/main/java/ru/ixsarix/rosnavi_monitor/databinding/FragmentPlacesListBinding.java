/*
 * Wraps a layout made of a single RecyclerView, so bind performs no child lookup. The root itself
 * is cast and stored both as the private root and as placesList. inflate builds the tree detached,
 * optionally adds it to a parent, and delegates to bind.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_places_list}
 */
public final class FragmentPlacesListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /** The root view itself */
  @NonNull
  public final RecyclerView placesList;

  private FragmentPlacesListBinding(@NonNull RecyclerView rootView,
                                    @NonNull RecyclerView placesList) {
    this.rootView = rootView;
    this.placesList = placesList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlacesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlacesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_places_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlacesListBinding bind(@NonNull View rootView) {
    // Without this guard a null root would pass the casts, which accept null, and yield a binding
    // holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws ClassCastException here.
    RecyclerView placesList = (RecyclerView) rootView;

    return new FragmentPlacesListBinding((RecyclerView) rootView, placesList);
  }
}
