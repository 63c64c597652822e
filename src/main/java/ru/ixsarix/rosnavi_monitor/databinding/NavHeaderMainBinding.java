/*
 * Turns the navigation header layout into an object with typed fields. The layout is a
 * ConstraintLayout holding an ImageView and two TextViews. Inflating funnels into bind, which
 * looks up the three children and reuses the root as objListItemRoot. It either builds the binding
 * or throws naming the first child it cannot find.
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

public final class NavHeaderMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView logo;

    /**
     * The same view as rootView, since bind passes the cast root for both. It offers public access
     * to the root alongside getRoot.
     */
    @NonNull
    public final ConstraintLayout objListItemRoot;

    @NonNull
    public final TextView userInfo;

    @NonNull
    public final TextView userName;

    /**
     * Private, so instances exist only once bind has found logo, userInfo and userName.
     */
    private NavHeaderMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo,
            @NonNull ConstraintLayout objListItemRoot, @NonNull TextView userInfo,
            @NonNull TextView userName) {
        this.rootView = rootView;
        this.logo = logo;
        this.objListItemRoot = objListItemRoot;
        this.userInfo = userInfo;
        this.userName = userName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching keeps the returned view as the header root that
        // bind casts. Layout params still come from the parent, and a true attachToParent requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.nav_header_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavHeaderMainBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // A break exits with id set to the lookup that returned null, bypassing the return.
        missingId: {
            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            // The root needs no search. This step leaves id unchanged, but it throws
            // ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout objListItemRoot = (ConstraintLayout) rootView;

            id = R.id.user_info;
            TextView userInfo = ViewBindings.findChildViewById(rootView, id);
            if (userInfo == null) {
                break missingId;
            }

            // If logo and userInfo are found but this lookup fails, the exception names user_name.
            id = R.id.user_name;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            return new NavHeaderMainBinding((ConstraintLayout) rootView, logo, objListItemRoot,
                    userInfo, userName);
        }
        // The numeric id becomes a package:type/entry resource name for the error text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
