/*
 * Binds the track details screen: a RecyclerView and two TextViews, message and totals, under a
 * LinearLayout root. inflate builds the layout resource detached, optionally adds it to a parent,
 * and hands the root to bind. bind resolves list, message and totals by id, in that order, and
 * throws a NullPointerException naming the first one absent.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_track_info}
 */
public final class FragmentTrackInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView totals;

  private FragmentTrackInfoBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list,
                                   @NonNull TextView message, @NonNull TextView totals) {
    this.rootView = rootView;
    this.list = list;
    this.message = message;
    this.totals = totals;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is left to addView, which fails on a
    // null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_track_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.totals;
      TextView totals = ViewBindings.findChildViewById(rootView, id);
      if (totals == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws; reaching this line means all three
      // lookups found their views.
      return new FragmentTrackInfoBinding((LinearLayout) rootView, list, message, totals);
    }
    // For example, a layout lacking totals passes the first two lookups and then reports totals by
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
