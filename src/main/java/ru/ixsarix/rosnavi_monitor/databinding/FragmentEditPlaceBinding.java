/*
 * Holds typed references to the views of the fragment_edit_place layout, whose root is a
 * LinearLayout. inflate creates the layout and passes its root to bind, and bind can also be used
 * on a root that already exists. bind looks up twelve views by their underscore ids and builds the
 * object only when every lookup succeeds. The first missing id is reported by name in a
 * NullPointerException.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentEditPlaceBinding implements ViewBinding {
  /**
   * The root, exposed through getRoot. bind casts its argument to LinearLayout, so the layout's
   * root element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView knownError;

  @NonNull
  public final LinearLayout knownLayout;

  @NonNull
  public final TextView knownTitle;

  /**
   * knownWifi and placeWifi are both RecyclerViews. bind only finds them, and this class sets no
   * adapter or layout manager on either.
   */
  @NonNull
  public final RecyclerView knownWifi;

  @NonNull
  public final TextView nameError;

  @NonNull
  public final EditText nameText;

  @NonNull
  public final RecyclerView placeWifi;

  @NonNull
  public final LinearLayout targetTypeLayout;

  @NonNull
  public final TextView targetTypeTitle;

  @NonNull
  public final TextView wifiError;

  @NonNull
  public final LinearLayout wifiLayout;

  @NonNull
  public final TextView wifiTitle;

  private FragmentEditPlaceBinding(@NonNull LinearLayout rootView, @NonNull TextView knownError,
      @NonNull LinearLayout knownLayout, @NonNull TextView knownTitle,
      @NonNull RecyclerView knownWifi, @NonNull TextView nameError, @NonNull EditText nameText,
      @NonNull RecyclerView placeWifi, @NonNull LinearLayout targetTypeLayout,
      @NonNull TextView targetTypeTitle, @NonNull TextView wifiError,
      @NonNull LinearLayout wifiLayout, @NonNull TextView wifiTitle) {
    this.rootView = rootView;
    this.knownError = knownError;
    this.knownLayout = knownLayout;
    this.knownTitle = knownTitle;
    this.knownWifi = knownWifi;
    this.nameError = nameError;
    this.nameText = nameText;
    this.placeWifi = placeWifi;
    this.targetTypeLayout = targetTypeLayout;
    this.targetTypeTitle = targetTypeTitle;
    this.wifiError = wifiError;
    this.wifiLayout = wifiLayout;
    this.wifiTitle = wifiTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind was given. The twelve fields are views found beneath
    // it.
    return rootView;
  }

  @NonNull
  public static FragmentEditPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout's own root and not parent.
    // Passing parent still applies the root's layout_ attributes as LayoutParams.
    View root = inflater.inflate(R.layout.fragment_edit_place, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must not be null, or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPlaceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each field here maps to an underscore id, for example nameText to R.id.name_text. Every step
    // writes id before its lookup, so breaking out of the block leaves id set to the absent view.
    missingId: {
      id = R.id.known_error;
      TextView knownError = ViewBindings.findChildViewById(rootView, id);
      if (knownError == null) {
        break missingId;
      }

      id = R.id.known_layout;
      LinearLayout knownLayout = ViewBindings.findChildViewById(rootView, id);
      if (knownLayout == null) {
        break missingId;
      }

      id = R.id.known_title;
      TextView knownTitle = ViewBindings.findChildViewById(rootView, id);
      if (knownTitle == null) {
        break missingId;
      }

      id = R.id.known_wifi;
      // findChildViewById searches below rootView and returns null when the id is absent. A view
      // of the wrong class throws ClassCastException at this assignment.
      RecyclerView knownWifi = ViewBindings.findChildViewById(rootView, id);
      if (knownWifi == null) {
        break missingId;
      }

      id = R.id.name_error;
      TextView nameError = ViewBindings.findChildViewById(rootView, id);
      if (nameError == null) {
        break missingId;
      }

      id = R.id.name_text;
      EditText nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.place_wifi;
      RecyclerView placeWifi = ViewBindings.findChildViewById(rootView, id);
      if (placeWifi == null) {
        break missingId;
      }

      id = R.id.target_type_layout;
      LinearLayout targetTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (targetTypeLayout == null) {
        break missingId;
      }

      id = R.id.target_type_title;
      TextView targetTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (targetTypeTitle == null) {
        break missingId;
      }

      id = R.id.wifi_error;
      TextView wifiError = ViewBindings.findChildViewById(rootView, id);
      if (wifiError == null) {
        break missingId;
      }

      id = R.id.wifi_layout;
      LinearLayout wifiLayout = ViewBindings.findChildViewById(rootView, id);
      if (wifiLayout == null) {
        break missingId;
      }

      id = R.id.wifi_title;
      TextView wifiTitle = ViewBindings.findChildViewById(rootView, id);
      if (wifiTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. The arguments must keep the constructor's
      // order.
      return new FragmentEditPlaceBinding((LinearLayout) rootView, knownError, knownLayout,
          knownTitle, knownWifi, nameError, nameText, placeWifi, targetTypeLayout, targetTypeTitle,
          wifiError, wifiLayout, wifiTitle);
    }
    // Example: if wifi_error is missing, the nine lookups before it succeed, so id is
    // R.id.wifi_error. The message then ends with <package>:id/wifi_error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
