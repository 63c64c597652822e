/*
 * Turns an info row layout into an object with typed fields. The layout is a LinearLayout root
 * with two TextViews. Inflating ends in bind, which takes the root itself as objInfoItemRoot and
 * then looks up the two text views by id. It either returns the binding or throws naming the first
 * one missing.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class ObjInfoItemLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same object as rootView, since bind supplies the cast root for both. Unlike rootView, it
     * is a public field.
     */
    @NonNull
    public final LinearLayout objInfoItemRoot;

    @NonNull
    public final TextView sign;

    @NonNull
    public final TextView value;

    /**
     * Private, so every instance comes from bind with both text views found.
     */
    private ObjInfoItemLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout objInfoItemRoot, @NonNull TextView sign, @NonNull TextView value) {
        this.rootView = rootView;
        this.objInfoItemRoot = objInfoItemRoot;
        this.sign = sign;
        this.value = value;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ObjInfoItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ObjInfoItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. Attaching is done afterwards so that bind
        // gets the LinearLayout root, which requires a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.obj_info_item_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ObjInfoItemLayoutBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        missingId: {
            // The cast runs before any id is assigned. A root that is not a LinearLayout throws
            // ClassCastException rather than the missing-view error, so id is never read unset.
            LinearLayout objInfoItemRoot = (LinearLayout) rootView;

            id = R.id.sign;
            TextView sign = ViewBindings.findChildViewById(rootView, id);
            if (sign == null) {
                break missingId;
            }

            // If sign is found but this lookup fails, id holds R.id.value at the break, and the
            // message names value.
            id = R.id.value;
            TextView value = ViewBindings.findChildViewById(rootView, id);
            if (value == null) {
                break missingId;
            }

            return new ObjInfoItemLayoutBinding((LinearLayout) rootView, objInfoItemRoot, sign,
                    value);
        }
        // Converts the id of the missing child into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
