/*
 * Turns the zone-map layout into an object with typed fields. The layout is a FrameLayout root
 * holding an osmdroid MapView and a TextView message. Inflating goes through bind, which finds
 * both children in turn. It either returns the binding or throws naming the first id it could not
 * find.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.osmdroid.views.MapView;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentZoneMapBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MapView map;

    @NonNull
    public final TextView msg;

    /**
     * Private, so instances exist only after bind has found both children.
     */
    private FragmentZoneMapBinding(@NonNull FrameLayout rootView, @NonNull MapView map,
            @NonNull TextView msg) {
        this.rootView = rootView;
        this.map = map;
        this.msg = msg;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZoneMapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentZoneMapBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching keeps the returned view as the layout's own root
        // for bind, while still letting the parent shape its layout params. A true attachToParent
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_zone_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentZoneMapBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // Each break exits this block with id set to the child last searched for, which is the
        // missing one.
        missingId: {
            id = R.id.map;
            // The found view is cast to the MapView type of the variable. A view with this id of
            // another class would fail with ClassCastException.
            MapView map = ViewBindings.findChildViewById(rootView, id);
            if (map == null) {
                break missingId;
            }

            id = R.id.msg;
            TextView msg = ViewBindings.findChildViewById(rootView, id);
            if (msg == null) {
                break missingId;
            }

            // Reached only when both children exist. The cast requires the root to be a
            // FrameLayout.
            return new FragmentZoneMapBinding((FrameLayout) rootView, map, msg);
        }
        // Converts the numeric id into its resource name, so the exception names the missing view,
        // for example ending in id/map.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
