/*
 * Holds typed references to the views of the fragment_config_tracking layout, whose root is a
 * ScrollView. inflate builds the layout and forwards its root to bind, and bind can also be called
 * directly on an existing root. bind finds twenty-four child views by id, one after another, and
 * constructs the object only when none is missing. The first absent id stops it and is reported by
 * name in a NullPointerException. The fields are final and never reassigned, so each instance is
 * tied to one inflated tree.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentConfigTrackingBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind fills it by casting its argument to
   * ScrollView, so a layout with a different root class fails there.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * An AutoCompleteTextView, as are periodEditor and trackingServerEditor. The view with this id
   * in the layout must be that class or a subclass, or the lookup in bind fails on its cast.
   */
  @NonNull
  public final AutoCompleteTextView apiServerEditor;

  @NonNull
  public final LinearLayout apiServerLayout;

  @NonNull
  public final TextView apiServerTitle;

  @NonNull
  public final TextView continuousHint;

  @NonNull
  public final LinearLayout continuousLayout;

  @NonNull
  public final SwitchCompat continuousSwitch;

  /**
   * Unlike periodEditor, this field is a plain EditText. A layout view of any EditText subclass
   * with this id satisfies the lookup in bind.
   */
  @NonNull
  public final EditText fastPeriodEditor;

  @NonNull
  public final LinearLayout fastPeriodLayout;

  @NonNull
  public final TextView fastPeriodTitle;

  @NonNull
  public final AutoCompleteTextView periodEditor;

  @NonNull
  public final LinearLayout periodLayout;

  @NonNull
  public final TextView periodTitle;

  @NonNull
  public final TextView placesHint;

  @NonNull
  public final LinearLayout placesLayout;

  @NonNull
  public final SwitchCompat placesSwitch;

  @NonNull
  public final TextView serviceHint;

  @NonNull
  public final LinearLayout serviceLayout;

  @NonNull
  public final SwitchCompat serviceSwitch;

  @NonNull
  public final LinearLayout trackingModeLayout;

  /**
   * A Spinner, and the only one in this binding. bind finds the view but sets no adapter or
   * selection on it.
   */
  @NonNull
  public final Spinner trackingModeSpinner;

  @NonNull
  public final TextView trackingModeTitle;

  @NonNull
  public final AutoCompleteTextView trackingServerEditor;

  @NonNull
  public final LinearLayout trackingServerLayout;

  @NonNull
  public final TextView trackingServerTitle;

  /**
   * Twenty-five positional arguments, several of the same type (TextView, LinearLayout,
   * AutoCompleteTextView, SwitchCompat). A swap between two of one type compiles silently, so the
   * order must match the assignments below.
   */
  private FragmentConfigTrackingBinding(@NonNull ScrollView rootView,
      @NonNull AutoCompleteTextView apiServerEditor, @NonNull LinearLayout apiServerLayout,
      @NonNull TextView apiServerTitle, @NonNull TextView continuousHint,
      @NonNull LinearLayout continuousLayout, @NonNull SwitchCompat continuousSwitch,
      @NonNull EditText fastPeriodEditor, @NonNull LinearLayout fastPeriodLayout,
      @NonNull TextView fastPeriodTitle, @NonNull AutoCompleteTextView periodEditor,
      @NonNull LinearLayout periodLayout, @NonNull TextView periodTitle,
      @NonNull TextView placesHint, @NonNull LinearLayout placesLayout,
      @NonNull SwitchCompat placesSwitch, @NonNull TextView serviceHint,
      @NonNull LinearLayout serviceLayout, @NonNull SwitchCompat serviceSwitch,
      @NonNull LinearLayout trackingModeLayout, @NonNull Spinner trackingModeSpinner,
      @NonNull TextView trackingModeTitle, @NonNull AutoCompleteTextView trackingServerEditor,
      @NonNull LinearLayout trackingServerLayout, @NonNull TextView trackingServerTitle) {
    // Only bind calls this constructor, after checking all twenty-four lookups for null. The
    // assignments must stay in the same order as the parameters listed above.
    this.rootView = rootView;
    this.apiServerEditor = apiServerEditor;
    this.apiServerLayout = apiServerLayout;
    this.apiServerTitle = apiServerTitle;
    this.continuousHint = continuousHint;
    this.continuousLayout = continuousLayout;
    this.continuousSwitch = continuousSwitch;
    this.fastPeriodEditor = fastPeriodEditor;
    this.fastPeriodLayout = fastPeriodLayout;
    this.fastPeriodTitle = fastPeriodTitle;
    this.periodEditor = periodEditor;
    this.periodLayout = periodLayout;
    this.periodTitle = periodTitle;
    this.placesHint = placesHint;
    this.placesLayout = placesLayout;
    this.placesSwitch = placesSwitch;
    this.serviceHint = serviceHint;
    this.serviceLayout = serviceLayout;
    this.serviceSwitch = serviceSwitch;
    this.trackingModeLayout = trackingModeLayout;
    this.trackingModeSpinner = trackingModeSpinner;
    this.trackingModeTitle = trackingModeTitle;
    this.trackingServerEditor = trackingServerEditor;
    this.trackingServerLayout = trackingServerLayout;
    this.trackingServerTitle = trackingServerTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the object that bind received, unchanged. All twenty-four fields are views found
    // beneath it.
    return rootView;
  }

  @NonNull
  public static FragmentConfigTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attaching. The root's layout_
    // attributes are then not applied as LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false on purpose. With true, the inflater would return parent rather than
    // the inflated root, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_config_tracking, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but this branch dereferences it. Passing attachToParent as true
      // therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigTrackingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup. When a lookup returns null, the break leaves id naming
    // the view that was missing, and the lines after the block use it to build the error.
    missingId: {
      id = R.id.apiServerEditor;
      // findChildViewById returns null when nothing below rootView has this id. A view that exists
      // under the id but has the wrong class throws ClassCastException at this assignment instead.
      AutoCompleteTextView apiServerEditor = ViewBindings.findChildViewById(rootView, id);
      if (apiServerEditor == null) {
        break missingId;
      }

      id = R.id.apiServerLayout;
      LinearLayout apiServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (apiServerLayout == null) {
        break missingId;
      }

      id = R.id.apiServerTitle;
      TextView apiServerTitle = ViewBindings.findChildViewById(rootView, id);
      if (apiServerTitle == null) {
        break missingId;
      }

      id = R.id.continuousHint;
      TextView continuousHint = ViewBindings.findChildViewById(rootView, id);
      if (continuousHint == null) {
        break missingId;
      }

      id = R.id.continuousLayout;
      LinearLayout continuousLayout = ViewBindings.findChildViewById(rootView, id);
      if (continuousLayout == null) {
        break missingId;
      }

      id = R.id.continuousSwitch;
      SwitchCompat continuousSwitch = ViewBindings.findChildViewById(rootView, id);
      if (continuousSwitch == null) {
        break missingId;
      }

      id = R.id.fastPeriodEditor;
      EditText fastPeriodEditor = ViewBindings.findChildViewById(rootView, id);
      if (fastPeriodEditor == null) {
        break missingId;
      }

      id = R.id.fastPeriodLayout;
      LinearLayout fastPeriodLayout = ViewBindings.findChildViewById(rootView, id);
      if (fastPeriodLayout == null) {
        break missingId;
      }

      id = R.id.fastPeriodTitle;
      TextView fastPeriodTitle = ViewBindings.findChildViewById(rootView, id);
      if (fastPeriodTitle == null) {
        break missingId;
      }

      id = R.id.periodEditor;
      AutoCompleteTextView periodEditor = ViewBindings.findChildViewById(rootView, id);
      if (periodEditor == null) {
        break missingId;
      }

      id = R.id.periodLayout;
      LinearLayout periodLayout = ViewBindings.findChildViewById(rootView, id);
      if (periodLayout == null) {
        break missingId;
      }

      id = R.id.periodTitle;
      TextView periodTitle = ViewBindings.findChildViewById(rootView, id);
      if (periodTitle == null) {
        break missingId;
      }

      id = R.id.placesHint;
      TextView placesHint = ViewBindings.findChildViewById(rootView, id);
      if (placesHint == null) {
        break missingId;
      }

      id = R.id.placesLayout;
      LinearLayout placesLayout = ViewBindings.findChildViewById(rootView, id);
      if (placesLayout == null) {
        break missingId;
      }

      id = R.id.placesSwitch;
      SwitchCompat placesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (placesSwitch == null) {
        break missingId;
      }

      id = R.id.serviceHint;
      TextView serviceHint = ViewBindings.findChildViewById(rootView, id);
      if (serviceHint == null) {
        break missingId;
      }

      id = R.id.serviceLayout;
      LinearLayout serviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (serviceLayout == null) {
        break missingId;
      }

      id = R.id.serviceSwitch;
      SwitchCompat serviceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (serviceSwitch == null) {
        break missingId;
      }

      id = R.id.trackingModeLayout;
      LinearLayout trackingModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackingModeLayout == null) {
        break missingId;
      }

      id = R.id.trackingModeSpinner;
      // The declared type decides the cast. If the layout defines trackingModeSpinner as some
      // other view class, bind stops here with ClassCastException rather than with the
      // missing-view error.
      Spinner trackingModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (trackingModeSpinner == null) {
        break missingId;
      }

      id = R.id.trackingModeTitle;
      TextView trackingModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackingModeTitle == null) {
        break missingId;
      }

      id = R.id.trackingServerEditor;
      AutoCompleteTextView trackingServerEditor = ViewBindings.findChildViewById(rootView, id);
      if (trackingServerEditor == null) {
        break missingId;
      }

      id = R.id.trackingServerLayout;
      LinearLayout trackingServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackingServerLayout == null) {
        break missingId;
      }

      id = R.id.trackingServerTitle;
      TextView trackingServerTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackingServerTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above has returned a view. The arguments follow the
      // constructor's parameter order, and rootView is cast to ScrollView here.
      return new FragmentConfigTrackingBinding((ScrollView) rootView, apiServerEditor, apiServerLayout,
          apiServerTitle, continuousHint, continuousLayout, continuousSwitch, fastPeriodEditor,
          fastPeriodLayout, fastPeriodTitle, periodEditor, periodLayout, periodTitle, placesHint,
          placesLayout, placesSwitch, serviceHint, serviceLayout, serviceSwitch, trackingModeLayout,
          trackingModeSpinner, trackingModeTitle, trackingServerEditor, trackingServerLayout,
          trackingServerTitle);
    }
    // Example: if periodTitle is absent, the twelve lookups before it succeed, so id still holds
    // R.id.periodTitle. getResourceName then yields <package>:id/periodTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised at bind time with the resource name, instead of leaving a field null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
