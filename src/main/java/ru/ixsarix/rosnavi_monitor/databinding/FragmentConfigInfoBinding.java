/*
 * Gives typed access to the fragment_config_info resource: a ScrollView root and six views, a
 * LinearLayout, a title TextView and a value TextView for the device id, and the same three for
 * the device version. The inflate overloads inflate the layout and call bind, which can also take
 * a view inflated elsewhere. bind looks up all six children by id in order and returns a binding
 * only when every one is present.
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

public final class FragmentConfigInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot; no other field refers to the ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView deviceId;

  @NonNull
  public final LinearLayout deviceIdLayout;

  @NonNull
  public final TextView deviceIdTitle;

  @NonNull
  public final TextView deviceVersion;

  @NonNull
  public final LinearLayout deviceVersionLayout;

  @NonNull
  public final TextView deviceVersionTitle;

  private FragmentConfigInfoBinding(@NonNull ScrollView rootView, @NonNull TextView deviceId,
      @NonNull LinearLayout deviceIdLayout, @NonNull TextView deviceIdTitle,
      @NonNull TextView deviceVersion, @NonNull LinearLayout deviceVersionLayout,
      @NonNull TextView deviceVersionTitle) {
    this.rootView = rootView;
    this.deviceId = deviceId;
    this.deviceIdLayout = deviceIdLayout;
    this.deviceIdTitle = deviceIdTitle;
    this.deviceVersion = deviceVersion;
    this.deviceVersionLayout = deviceVersionLayout;
    this.deviceVersionTitle = deviceVersionTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; addView below attaches the view and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_config_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigInfoBinding bind(@NonNull View rootView) {
    // The last looked-up id is kept so a missing view can be reported by name.
    int id;
    // Lookups go device_id, device_id_layout, device_id_title, then the same three for the
    // version; e.g. a layout missing only device_version_title passes five checks and leaves with
    // id set to R.id.device_version_title.
    missingId: {
      id = R.id.device_id;
      TextView deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.device_id_layout;
      LinearLayout deviceIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdLayout == null) {
        break missingId;
      }

      id = R.id.device_id_title;
      TextView deviceIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdTitle == null) {
        break missingId;
      }

      id = R.id.device_version;
      TextView deviceVersion = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersion == null) {
        break missingId;
      }

      id = R.id.device_version_layout;
      LinearLayout deviceVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersionLayout == null) {
        break missingId;
      }

      id = R.id.device_version_title;
      TextView deviceVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersionTitle == null) {
        break missingId;
      }

      // The root is cast to ScrollView only after all six lookups pass, so a missing child is
      // reported before a wrong root type can be.
      return new FragmentConfigInfoBinding((ScrollView) rootView, deviceId, deviceIdLayout,
          deviceIdTitle, deviceVersion, deviceVersionLayout, deviceVersionTitle);
    }
    // The id left from the failed step is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
