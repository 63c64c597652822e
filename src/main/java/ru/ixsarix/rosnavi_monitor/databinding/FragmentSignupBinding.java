/*
 * Binds the sign-up form: a user name field inside its TextInputLayout, a sign-up button and two
 * text labels, under a ScrollView root. inflate builds the layout resource detached, optionally
 * adds it to a parent, and passes the root to bind. bind looks up five views by id and builds the
 * holder only when all are present. The first missing id, in the order login_label, recover_label,
 * signup_button, user_layout, user_name, becomes a NullPointerException naming it.
 * FragmentRecoverBinding looks up login_label, user_layout and user_name by the same ids in its
 * own layout.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_signup}
 */
public final class FragmentSignupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView loginLabel;

  @NonNull
  public final TextView recoverLabel;

  @NonNull
  public final Button signupButton;

  @NonNull
  public final TextInputLayout userLayout;

  @NonNull
  public final TextInputEditText userName;

  private FragmentSignupBinding(@NonNull ScrollView rootView, @NonNull TextView loginLabel,
                                @NonNull TextView recoverLabel, @NonNull Button signupButton,
                                @NonNull TextInputLayout userLayout,
                                @NonNull TextInputEditText userName) {
    this.rootView = rootView;
    this.loginLabel = loginLabel;
    this.recoverLabel = recoverLabel;
    this.signupButton = signupButton;
    this.userLayout = userLayout;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, leaving layout params to whoever
    // adds the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the parent only shapes layout params. addView below does the attaching
    // and throws if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.login_label;
      TextView loginLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginLabel == null) {
        break missingId;
      }

      id = R.id.recover_label;
      TextView recoverLabel = ViewBindings.findChildViewById(rootView, id);
      if (recoverLabel == null) {
        break missingId;
      }

      id = R.id.signup_button;
      Button signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.user_layout;
      TextInputLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextInputEditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only after all five lookups return views. The cast throws ClassCastException if
      // the root is not a ScrollView.
      return new FragmentSignupBinding((ScrollView) rootView, loginLabel, recoverLabel,
          signupButton, userLayout, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
