/*
 * Turns the zone-history layout into an object with typed fields. The layout is a ConstraintLayout
 * root holding a RecyclerView and a TextView message. Both inflate overloads end in bind, which
 * looks up the two children in order. It either builds the binding or throws naming the first
 * child that is absent.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentZoneHistoryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView historyList;

    @NonNull
    public final TextView msg;

    /**
     * Private, so every instance has passed the null checks in bind.
     */
    private FragmentZoneHistoryBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView historyList, @NonNull TextView msg) {
        this.rootView = rootView;
        this.historyList = historyList;
        this.msg = msg;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentZoneHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentZoneHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching makes the inflater return the new root rather than the
        // parent. The parent still supplies layout params. When attachToParent is true, parent
        // must be non-null.
        View root = inflater.inflate(R.layout.fragment_zone_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentZoneHistoryBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // A break jumps past the return to the exception below, with id holding the child that
        // could not be found.
        missingId: {
            id = R.id.history_list;
            RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
            if (historyList == null) {
                break missingId;
            }

            id = R.id.msg;
            TextView msg = ViewBindings.findChildViewById(rootView, id);
            if (msg == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new FragmentZoneHistoryBinding((ConstraintLayout) rootView, historyList, msg);
        }
        // The message names the id in package:type/entry form. If historyList is present but msg
        // is missing, for example, it ends in id/msg.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
