/*
 * Turns the marker bubble layout into an object with typed fields. The layout is a LinearLayout
 * root holding title, description and subdescription TextViews, an ImageView, and two
 * ImageButtons. Inflating goes through bind, which finds all six children by id in a fixed order.
 * It either returns the binding or throws naming the first id that is absent.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class MarkerBubbleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView bubbleDescription;

    /**
     * One of two ImageButtons, the other being bubbleInfoButton. They are separate references, so
     * each gets its own click handling.
     */
    @NonNull
    public final ImageButton bubbleDumpButton;

    /**
     * A plain ImageView, not a button, even though it sits beside the two ImageButtons.
     */
    @NonNull
    public final ImageView bubbleImage;

    @NonNull
    public final ImageButton bubbleInfoButton;

    @NonNull
    public final TextView bubbleSubdescription;

    @NonNull
    public final TextView bubbleTitle;

    /**
     * Private. The parameter order matches the order of lookups in bind and the argument list at
     * its end, so any added view must be placed consistently in all three.
     */
    private MarkerBubbleBinding(@NonNull LinearLayout rootView,
            @NonNull TextView bubbleDescription, @NonNull ImageButton bubbleDumpButton,
            @NonNull ImageView bubbleImage, @NonNull ImageButton bubbleInfoButton,
            @NonNull TextView bubbleSubdescription, @NonNull TextView bubbleTitle) {
        this.rootView = rootView;
        this.bubbleDescription = bubbleDescription;
        this.bubbleDumpButton = bubbleDumpButton;
        this.bubbleImage = bubbleImage;
        this.bubbleInfoButton = bubbleInfoButton;
        this.bubbleSubdescription = bubbleSubdescription;
        this.bubbleTitle = bubbleTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MarkerBubbleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MarkerBubbleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching returns the LinearLayout root for bind
        // and still applies the parent's layout params. When attachToParent is true, parent must
        // be non-null.
        View root = inflater.inflate(R.layout.marker_bubble, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MarkerBubbleBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // Each lookup assigns id first, so a break leaves id naming the view that was not found,
        // and later lookups are skipped.
        missingId: {
            id = R.id.bubble_description;
            TextView bubbleDescription = ViewBindings.findChildViewById(rootView, id);
            if (bubbleDescription == null) {
                break missingId;
            }

            id = R.id.bubble_dump_button;
            ImageButton bubbleDumpButton = ViewBindings.findChildViewById(rootView, id);
            if (bubbleDumpButton == null) {
                break missingId;
            }

            id = R.id.bubble_image;
            ImageView bubbleImage = ViewBindings.findChildViewById(rootView, id);
            if (bubbleImage == null) {
                break missingId;
            }

            id = R.id.bubble_info_button;
            ImageButton bubbleInfoButton = ViewBindings.findChildViewById(rootView, id);
            if (bubbleInfoButton == null) {
                break missingId;
            }

            // If the first four views are present and this one is missing, the block exits with id
            // equal to R.id.bubble_subdescription, and the title is never searched for.
            id = R.id.bubble_subdescription;
            TextView bubbleSubdescription = ViewBindings.findChildViewById(rootView, id);
            if (bubbleSubdescription == null) {
                break missingId;
            }

            id = R.id.bubble_title;
            TextView bubbleTitle = ViewBindings.findChildViewById(rootView, id);
            if (bubbleTitle == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed. The cast requires a LinearLayout root.
            return new MarkerBubbleBinding((LinearLayout) rootView, bubbleDescription,
                    bubbleDumpButton, bubbleImage, bubbleInfoButton, bubbleSubdescription,
                    bubbleTitle);
        }
        // Converts the failing id to its package:type/entry name, so the exception identifies the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
