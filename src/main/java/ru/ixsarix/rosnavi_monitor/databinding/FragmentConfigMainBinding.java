/*
 * Gives typed access to the fragment_config_main resource: a ScrollView root and, for device info,
 * telephony and tracking, a LinearLayout with a title TextView and a hint TextView each, nine
 * views in all. The inflate overloads inflate the layout and pass it to bind, which can also be
 * called on a view inflated elsewhere. bind resolves the nine children by id in a fixed order and
 * builds the binding only when all are present. The first absent one stops the search and raises
 * an exception naming it. The binding holds nothing beyond these final view references.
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

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentConfigMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the only reference to the ScrollView itself.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView deviceInfoHint;

  @NonNull
  public final LinearLayout deviceInfoLayout;

  @NonNull
  public final TextView deviceInfoTitle;

  @NonNull
  public final TextView telephonyHint;

  @NonNull
  public final LinearLayout telephonyLayout;

  @NonNull
  public final TextView telephonyTitle;

  @NonNull
  public final TextView trackingHint;

  @NonNull
  public final LinearLayout trackingLayout;

  @NonNull
  public final TextView trackingTitle;

  private FragmentConfigMainBinding(@NonNull ScrollView rootView, @NonNull TextView deviceInfoHint,
      @NonNull LinearLayout deviceInfoLayout, @NonNull TextView deviceInfoTitle,
      @NonNull TextView telephonyHint, @NonNull LinearLayout telephonyLayout,
      @NonNull TextView telephonyTitle, @NonNull TextView trackingHint,
      @NonNull LinearLayout trackingLayout, @NonNull TextView trackingTitle) {
    this.rootView = rootView;
    this.deviceInfoHint = deviceInfoHint;
    this.deviceInfoLayout = deviceInfoLayout;
    this.deviceInfoTitle = deviceInfoTitle;
    this.telephonyHint = telephonyHint;
    this.telephonyLayout = telephonyLayout;
    this.telephonyTitle = telephonyTitle;
    this.trackingHint = trackingHint;
    this.trackingLayout = trackingLayout;
    this.trackingTitle = trackingTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root receives no container layout parameters and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching happens through addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_config_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigMainBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Lookups go hint, layout, title for each of device info, telephony and tracking; if
    // telephony_layout alone were absent, the first four checks pass and the block is left with id
    // equal to R.id.telephony_layout.
    missingId: {
      id = R.id.device_info_hint;
      TextView deviceInfoHint = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoHint == null) {
        break missingId;
      }

      id = R.id.device_info_layout;
      LinearLayout deviceInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoLayout == null) {
        break missingId;
      }

      id = R.id.device_info_title;
      TextView deviceInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoTitle == null) {
        break missingId;
      }

      id = R.id.telephony_hint;
      TextView telephonyHint = ViewBindings.findChildViewById(rootView, id);
      if (telephonyHint == null) {
        break missingId;
      }

      id = R.id.telephony_layout;
      LinearLayout telephonyLayout = ViewBindings.findChildViewById(rootView, id);
      if (telephonyLayout == null) {
        break missingId;
      }

      id = R.id.telephony_title;
      TextView telephonyTitle = ViewBindings.findChildViewById(rootView, id);
      if (telephonyTitle == null) {
        break missingId;
      }

      id = R.id.tracking_hint;
      TextView trackingHint = ViewBindings.findChildViewById(rootView, id);
      if (trackingHint == null) {
        break missingId;
      }

      id = R.id.tracking_layout;
      LinearLayout trackingLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackingLayout == null) {
        break missingId;
      }

      id = R.id.tracking_title;
      TextView trackingTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackingTitle == null) {
        break missingId;
      }

      // The ScrollView cast follows all nine checks, so an absent child is reported before a wrong
      // root type is.
      return new FragmentConfigMainBinding((ScrollView) rootView, deviceInfoHint, deviceInfoLayout,
          deviceInfoTitle, telephonyHint, telephonyLayout, telephonyTitle, trackingHint,
          trackingLayout, trackingTitle);
    }
    // The stored id becomes its full resource name, so the message points at the exact missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
