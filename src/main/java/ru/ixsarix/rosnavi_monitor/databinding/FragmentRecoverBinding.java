/*
 * Binds the account recovery form: a user name field inside its TextInputLayout, a recover button
 * and two text labels, under a ScrollView root. inflate builds the layout resource detached,
 * optionally adds it to a parent, and passes the root to bind. bind looks up five views by id in a
 * fixed order and builds the holder only when all are present. FragmentSignupBinding looks up
 * login_label, user_layout and user_name by the same id names in its own layout.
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
 * This class represents binding of {@code R.layout.fragment_recover}
 */
public final class FragmentRecoverBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView loginLabel;

  @NonNull
  public final Button recoverButton;

  @NonNull
  public final TextView signupLabel;

  @NonNull
  public final TextInputLayout userLayout;

  @NonNull
  public final TextInputEditText userName;

  private FragmentRecoverBinding(@NonNull ScrollView rootView, @NonNull TextView loginLabel,
                                 @NonNull Button recoverButton, @NonNull TextView signupLabel,
                                 @NonNull TextInputLayout userLayout,
                                 @NonNull TextInputEditText userName) {
    this.rootView = rootView;
    this.loginLabel = loginLabel;
    this.recoverButton = recoverButton;
    this.signupLabel = signupLabel;
    this.userLayout = userLayout;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false means the parent only shapes the layout params. Attaching
    // happens in addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecoverBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters for reporting: if both recover_button and user_name are missing, id is
    // recover_button when the block exits, because the search stops at the second lookup.
    missingId: {
      id = R.id.login_label;
      TextView loginLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginLabel == null) {
        break missingId;
      }

      id = R.id.recover_button;
      Button recoverButton = ViewBindings.findChildViewById(rootView, id);
      if (recoverButton == null) {
        break missingId;
      }

      id = R.id.signup_label;
      TextView signupLabel = ViewBindings.findChildViewById(rootView, id);
      if (signupLabel == null) {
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

      // All five views were found; the cast then requires the root to be a ScrollView, otherwise
      // it throws ClassCastException.
      return new FragmentRecoverBinding((ScrollView) rootView, loginLabel, recoverButton,
          signupLabel, userLayout, userName);
    }
    // Converts the failed id back to its full resource name; getResourceName throws if the id is
    // unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
