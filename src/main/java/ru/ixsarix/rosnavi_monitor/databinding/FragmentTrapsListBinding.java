/*
 * Turns the traps-list layout into an object with typed fields. The layout is a FrameLayout root
 * holding a ProgressBar and a RecyclerView. A caller either inflates the layout through inflate,
 * which then calls bind, or passes an existing root straight to bind. Both paths end in the same
 * lookup, which either returns a fully populated binding or throws naming the first child it could
 * not find.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentTrapsListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView trapsList;

    /**
     * Private, so instances come only from bind, after every child has been found non-null.
     */
    private FragmentTrapsListBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progress,
            @NonNull RecyclerView trapsList) {
        this.rootView = rootView;
        this.progress = progress;
        this.trapsList = trapsList;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTrapsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTrapsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params suited to it. Attaching is
        // left false so the call returns the inflated root itself, which bind needs, rather than
        // the parent. Attaching is then done by hand, which means parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_traps_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTrapsListBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // A break leaves this block with id still set to the child that was not found, skipping
        // the return and reaching the exception below.
        missingId: {
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.traps_list;
            RecyclerView trapsList = ViewBindings.findChildViewById(rootView, id);
            if (trapsList == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a FrameLayout.
            return new FragmentTrapsListBinding((FrameLayout) rootView, progress, trapsList);
        }
        // getResourceName turns the numeric id into package:type/entry form. For example, if the
        // progress bar is found but the list is not, the message ends in id/traps_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
