/*
 * Binds the map screen, pairing an osmdroid MapView with a message TextView under a
 * ConstraintLayout root. inflate builds the layout tree detached, optionally attaches it to the
 * given parent, and calls bind. bind resolves map, then msg, by id and throws naming the first one
 * absent.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.osmdroid.views.MapView;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_place_map}
 */
public final class FragmentPlaceMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MapView map;

  @NonNull
  public final TextView msg;

  private FragmentPlaceMapBinding(@NonNull ConstraintLayout rootView, @NonNull MapView map,
                                  @NonNull TextView msg) {
    this.rootView = rootView;
    this.map = map;
    this.msg = msg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlaceMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlaceMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the parent only supplies layout params; the explicit addView does the
    // attaching, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.fragment_place_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlaceMapBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      // If map was found but msg is not, id now holds R.id.msg, so the error names msg.
      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws. The MapView is returned exactly
      // as found and gets no setup here.
      return new FragmentPlaceMapBinding((ConstraintLayout) rootView, map, msg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
