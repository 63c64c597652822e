/*
 * Gives typed access to the 19 views of track_dialog_layout: four edit fields, three text views,
 * two checkboxes, nine buttons and a FlexboxLayout. inflate creates the layout, optionally
 * attaches it, and calls bind. bind resolves every view by id starting from the root and
 * constructs the holder only after all 19 are found. The fields are final and assigned once in the
 * private constructor, so a binding never holds a null view. A missing view ends bind with a
 * NullPointerException whose message carries the resource name of the first id not found.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import ru.ixsarix.rosnavi_monitor.R;

public final class TrackDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as its own field; bind looks up the buttons from rootView, not through this layout.
   */
  @NonNull
  public final FlexboxLayout buttonsLayout;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final CheckBox doNotMarkupCheckbox;

  @NonNull
  public final EditText fromTime;

  @NonNull
  public final EditText idEdit;

  @NonNull
  public final TextView idLabel;

  @NonNull
  public final CheckBox includeSensorsCheckbox;

  @NonNull
  public final Button monthButton;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final Button oneHourButton;

  @NonNull
  public final Button preMonthButton;

  @NonNull
  public final Button preWeekButton;

  @NonNull
  public final Button sixHourButton;

  @NonNull
  public final Button threeHourButton;

  @NonNull
  public final TextView toLabel;

  @NonNull
  public final EditText toTime;

  @NonNull
  public final Button todayButton;

  @NonNull
  public final Button weekButton;

  @NonNull
  public final Button yesterdayButton;

  /**
   * Parameters follow the alphabetical field order that bind uses. Because many share a type (nine
   * Buttons, four EditTexts), swapping two positions would still compile but would store the wrong
   * view in a field.
   */
  private TrackDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FlexboxLayout buttonsLayout, @NonNull TextView dialogTitle,
      @NonNull CheckBox doNotMarkupCheckbox, @NonNull EditText fromTime, @NonNull EditText idEdit,
      @NonNull TextView idLabel, @NonNull CheckBox includeSensorsCheckbox,
      @NonNull Button monthButton, @NonNull EditText nameEdit, @NonNull Button oneHourButton,
      @NonNull Button preMonthButton, @NonNull Button preWeekButton, @NonNull Button sixHourButton,
      @NonNull Button threeHourButton, @NonNull TextView toLabel, @NonNull EditText toTime,
      @NonNull Button todayButton, @NonNull Button weekButton, @NonNull Button yesterdayButton) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.dialogTitle = dialogTitle;
    this.doNotMarkupCheckbox = doNotMarkupCheckbox;
    this.fromTime = fromTime;
    this.idEdit = idEdit;
    this.idLabel = idLabel;
    this.includeSensorsCheckbox = includeSensorsCheckbox;
    this.monthButton = monthButton;
    this.nameEdit = nameEdit;
    this.oneHourButton = oneHourButton;
    this.preMonthButton = preMonthButton;
    this.preWeekButton = preWeekButton;
    this.sixHourButton = sixHourButton;
    this.threeHourButton = threeHourButton;
    this.toLabel = toLabel;
    this.toTime = toTime;
    this.todayButton = todayButton;
    this.weekButton = weekButton;
    this.yesterdayButton = yesterdayButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater cannot build the root's layout params; only the
    // three-argument form with a parent lets it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false, so the inflater returns the dialog root; the conditional add below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.track_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // Each step overwrites id before searching, so on a break id names the failed view. If
    // to_label and week_button are both missing, to_label comes first in the order and is the one
    // reported.
    missingId: {
      id = R.id.buttons_layout;
      FlexboxLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      // R.id.dialog_title is the same constant object_info_dialog_layout uses; the lookup is
      // scoped to this rootView, so the two dialogs do not clash.
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.do_not_markup_checkbox;
      CheckBox doNotMarkupCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (doNotMarkupCheckbox == null) {
        break missingId;
      }

      id = R.id.from_time;
      EditText fromTime = ViewBindings.findChildViewById(rootView, id);
      if (fromTime == null) {
        break missingId;
      }

      id = R.id.id_edit;
      EditText idEdit = ViewBindings.findChildViewById(rootView, id);
      if (idEdit == null) {
        break missingId;
      }

      id = R.id.id_label;
      TextView idLabel = ViewBindings.findChildViewById(rootView, id);
      if (idLabel == null) {
        break missingId;
      }

      id = R.id.include_sensors_checkbox;
      CheckBox includeSensorsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (includeSensorsCheckbox == null) {
        break missingId;
      }

      id = R.id.month_button;
      Button monthButton = ViewBindings.findChildViewById(rootView, id);
      if (monthButton == null) {
        break missingId;
      }

      id = R.id.name_edit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.one_hour_button;
      // Every lookup starts at rootView, and findViewById descends through children, so a button
      // nested inside buttonsLayout is still found.
      Button oneHourButton = ViewBindings.findChildViewById(rootView, id);
      if (oneHourButton == null) {
        break missingId;
      }

      id = R.id.pre_month_button;
      Button preMonthButton = ViewBindings.findChildViewById(rootView, id);
      if (preMonthButton == null) {
        break missingId;
      }

      id = R.id.pre_week_button;
      Button preWeekButton = ViewBindings.findChildViewById(rootView, id);
      if (preWeekButton == null) {
        break missingId;
      }

      id = R.id.six_hour_button;
      Button sixHourButton = ViewBindings.findChildViewById(rootView, id);
      if (sixHourButton == null) {
        break missingId;
      }

      id = R.id.three_hour_button;
      Button threeHourButton = ViewBindings.findChildViewById(rootView, id);
      if (threeHourButton == null) {
        break missingId;
      }

      id = R.id.to_label;
      TextView toLabel = ViewBindings.findChildViewById(rootView, id);
      if (toLabel == null) {
        break missingId;
      }

      id = R.id.to_time;
      EditText toTime = ViewBindings.findChildViewById(rootView, id);
      if (toTime == null) {
        break missingId;
      }

      id = R.id.today_button;
      Button todayButton = ViewBindings.findChildViewById(rootView, id);
      if (todayButton == null) {
        break missingId;
      }

      id = R.id.week_button;
      Button weekButton = ViewBindings.findChildViewById(rootView, id);
      if (weekButton == null) {
        break missingId;
      }

      id = R.id.yesterday_button;
      Button yesterdayButton = ViewBindings.findChildViewById(rootView, id);
      if (yesterdayButton == null) {
        break missingId;
      }

      // Reached only with all 19 views found; the root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new TrackDialogLayoutBinding((ConstraintLayout) rootView, buttonsLayout, dialogTitle,
          doNotMarkupCheckbox, fromTime, idEdit, idLabel, includeSensorsCheckbox, monthButton,
          nameEdit, oneHourButton, preMonthButton, preWeekButton, sixHourButton, threeHourButton,
          toLabel, toTime, todayButton, weekButton, yesterdayButton);
    }
    // Runs only after a break; getResourceName turns the int id into a package:id/name string for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
