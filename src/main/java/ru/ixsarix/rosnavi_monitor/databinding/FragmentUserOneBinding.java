/*
 * Turns the user form layout, rooted in a ScrollView, into an object with sixteen typed child
 * references. Four TextInputEditText inputs each come with their TextInputLayout wrapper. There is
 * also a MaterialAutoCompleteTextView with its wrapper, and two plain TextView rows, each with its
 * own title and its own LinearLayout container. Either inflate overload ends in bind, which looks
 * the children up one by one and stops at the first missing id. When nothing is missing, bind
 * hands all of them to the private constructor.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentUserOneBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * A plain TextView rather than an input, unlike email, name, password and tgId. Its title and
     * its container are held as separate references, so each can be shown, hidden or changed
     * independently.
     */
    @NonNull
    public final TextView apiToken;

    @NonNull
    public final LinearLayout apiTokenLayout;

    @NonNull
    public final TextView apiTokenTitle;

    /**
     * The editable view inside emailLayout. Settings that belong to the wrapper, as opposed to the
     * text itself, go through emailLayout, which is a separate reference.
     */
    @NonNull
    public final TextInputEditText email;

    @NonNull
    public final TextInputLayout emailLayout;

    /**
     * Like apiToken, a display-only TextView paired with its own title view and LinearLayout
     * container.
     */
    @NonNull
    public final TextView login;

    @NonNull
    public final LinearLayout loginLayout;

    @NonNull
    public final TextView loginTitle;

    @NonNull
    public final TextInputEditText name;

    @NonNull
    public final TextInputLayout nameLayout;

    @NonNull
    public final TextInputEditText password;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextInputEditText tgId;

    @NonNull
    public final TextInputLayout tgIdLayout;

    /**
     * A MaterialAutoCompleteTextView, so besides typed text it can take an adapter of choices
     * through the AutoCompleteTextView API. Its wrapper is tzLayout.
     */
    @NonNull
    public final MaterialAutoCompleteTextView tz;

    @NonNull
    public final TextInputLayout tzLayout;

    /**
     * The parameters follow the same order as the lookups in bind and the argument list at the end
     * of bind. A new child view must therefore be added at the matching position in the fields, in
     * this signature and in that call.
     */
    private FragmentUserOneBinding(@NonNull ScrollView rootView, @NonNull TextView apiToken,
            @NonNull LinearLayout apiTokenLayout, @NonNull TextView apiTokenTitle,
            @NonNull TextInputEditText email, @NonNull TextInputLayout emailLayout,
            @NonNull TextView login, @NonNull LinearLayout loginLayout,
            @NonNull TextView loginTitle, @NonNull TextInputEditText name,
            @NonNull TextInputLayout nameLayout, @NonNull TextInputEditText password,
            @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText tgId,
            @NonNull TextInputLayout tgIdLayout, @NonNull MaterialAutoCompleteTextView tz,
            @NonNull TextInputLayout tzLayout) {
        this.rootView = rootView;
        this.apiToken = apiToken;
        this.apiTokenLayout = apiTokenLayout;
        this.apiTokenTitle = apiTokenTitle;
        this.email = email;
        this.emailLayout = emailLayout;
        this.login = login;
        this.loginLayout = loginLayout;
        this.loginTitle = loginTitle;
        this.name = name;
        this.nameLayout = nameLayout;
        this.password = password;
        this.passwordLayout = passwordLayout;
        this.tgId = tgId;
        this.tgIdLayout = tgIdLayout;
        this.tz = tz;
        this.tzLayout = tzLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentUserOneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentUserOneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is deferred so that bind receives
        // the ScrollView root, and it needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_user_one, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUserOneBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its id.
        int id;
        // Each lookup sets id before searching. Any break leaves id naming exactly the view that
        // was absent, and the lookups after it are skipped.
        missingId: {
            id = R.id.api_token;
            TextView apiToken = ViewBindings.findChildViewById(rootView, id);
            if (apiToken == null) {
                break missingId;
            }

            id = R.id.api_token_layout;
            LinearLayout apiTokenLayout = ViewBindings.findChildViewById(rootView, id);
            if (apiTokenLayout == null) {
                break missingId;
            }

            id = R.id.api_token_title;
            TextView apiTokenTitle = ViewBindings.findChildViewById(rootView, id);
            if (apiTokenTitle == null) {
                break missingId;
            }

            id = R.id.email;
            TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = R.id.email_layout;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.login;
            TextView login = ViewBindings.findChildViewById(rootView, id);
            if (login == null) {
                break missingId;
            }

            id = R.id.login_layout;
            LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
            if (loginLayout == null) {
                break missingId;
            }

            id = R.id.login_title;
            TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
            if (loginTitle == null) {
                break missingId;
            }

            id = R.id.name;
            TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.name_layout;
            TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
            if (nameLayout == null) {
                break missingId;
            }

            id = R.id.password;
            TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.password_layout;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.tg_id;
            TextInputEditText tgId = ViewBindings.findChildViewById(rootView, id);
            if (tgId == null) {
                break missingId;
            }

            id = R.id.tg_id_layout;
            TextInputLayout tgIdLayout = ViewBindings.findChildViewById(rootView, id);
            if (tgIdLayout == null) {
                break missingId;
            }

            // For example, if all fourteen earlier views are found but this one is not, the block
            // is left with id equal to R.id.tz, and the message names tz.
            id = R.id.tz;
            MaterialAutoCompleteTextView tz = ViewBindings.findChildViewById(rootView, id);
            if (tz == null) {
                break missingId;
            }

            id = R.id.tz_layout;
            TextInputLayout tzLayout = ViewBindings.findChildViewById(rootView, id);
            if (tzLayout == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups succeeded. The cast throws ClassCastException
            // if the inflated root is not a ScrollView.
            return new FragmentUserOneBinding((ScrollView) rootView, apiToken, apiTokenLayout,
                    apiTokenTitle, email, emailLayout, login, loginLayout, loginTitle, name,
                    nameLayout, password, passwordLayout, tgId, tgIdLayout, tz, tzLayout);
        }
        // The numeric id is converted to its package:type/entry resource name, so the exception
        // text identifies the missing child by name rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
