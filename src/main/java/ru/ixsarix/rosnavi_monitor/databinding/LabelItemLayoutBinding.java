/*
 * Turns a label row layout into an object with typed fields. The layout is a ConstraintLayout with
 * an ImageView at each end and a TextView between them. Inflating ends in bind, which finds the
 * three children by id and reuses the root itself as rootLayout. It either returns the binding or
 * throws naming the first missing child.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class LabelItemLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView endIcon;

    /**
     * The same object as rootView, since bind assigns the cast root to both. It is public, whereas
     * rootView is reachable only through getRoot.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView startIcon;

    @NonNull
    public final TextView text;

    /**
     * Private. bind supplies the root twice, once as rootView and once as rootLayout.
     */
    private LabelItemLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView endIcon,
            @NonNull ConstraintLayout rootLayout, @NonNull ImageView startIcon,
            @NonNull TextView text) {
        this.rootView = rootView;
        this.endIcon = endIcon;
        this.rootLayout = rootLayout;
        this.startIcon = startIcon;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LabelItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LabelItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params, but attaching is deferred so that bind receives the
        // ConstraintLayout root. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.label_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LabelItemLayoutBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // Each break leaves this block with id set to the child that failed, skipping
        // construction.
        missingId: {
            id = R.id.end_icon;
            ImageView endIcon = ViewBindings.findChildViewById(rootView, id);
            if (endIcon == null) {
                break missingId;
            }

            // Not a lookup, so this step cannot break out and does not change id. It does throw
            // ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.start_icon;
            ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
            if (startIcon == null) {
                break missingId;
            }

            // If both icons are found but this lookup fails, id is R.id.text when the block exits,
            // and the message names text.
            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            return new LabelItemLayoutBinding((ConstraintLayout) rootView, endIcon, rootLayout,
                    startIcon, text);
        }
        // getResourceName turns the numeric id into package:type/entry form for a readable error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
