/*
 * Turns the zones-list layout into an object with typed fields. The layout is a FrameLayout root
 * holding a RecyclerView and a SwipeRefreshLayout. Both inflate overloads funnel into bind, which
 * looks up each child in order. It either constructs the binding or throws naming the first absent
 * id.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentZonesListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The list and the swipe container are held as separate references. Scrolling content goes to
     * zonesList, while refresh state and its listener go through zonesSwipe.
     */
    @NonNull
    public final RecyclerView zonesList;

    @NonNull
    public final SwipeRefreshLayout zonesSwipe;

    /**
     * Private, so every instance comes from bind with both children already found.
     */
    private FragmentZonesListBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView zonesList, @NonNull SwipeRefreshLayout zonesSwipe) {
        this.rootView = rootView;
        this.zonesList = zonesList;
        this.zonesSwipe = zonesSwipe;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZonesListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentZonesListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attaching on inflate keeps the returned view as the layout root that bind casts. The
        // parent is passed only for layout params, and a true attachToParent requires it to be
        // non-null.
        View root = inflater.inflate(R.layout.fragment_zones_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentZonesListBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // A break leaves the block with id naming the child that was not found, bypassing the
        // return.
        missingId: {
            id = R.id.zones_list;
            RecyclerView zonesList = ViewBindings.findChildViewById(rootView, id);
            if (zonesList == null) {
                break missingId;
            }

            id = R.id.zones_swipe;
            SwipeRefreshLayout zonesSwipe = ViewBindings.findChildViewById(rootView, id);
            if (zonesSwipe == null) {
                break missingId;
            }

            // The cast throws ClassCastException unless the root is a FrameLayout.
            return new FragmentZonesListBinding((FrameLayout) rootView, zonesList, zonesSwipe);
        }
        // For example, if zones_list is found but zones_swipe is not, the resource name of
        // R.id.zones_swipe becomes part of the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
