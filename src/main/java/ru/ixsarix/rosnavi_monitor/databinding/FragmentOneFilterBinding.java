/*
 * Binds the filter editing screen: a scroll root holding a note section, a conditions section and
 * an actions section. Each section has a header and a layout; conditions and actions also have a
 * list and an add button. inflate builds the layout resource's tree detached, optionally adds it
 * to a parent, and passes it to bind. bind resolves all eleven child views by id and builds one
 * holder with final fields, refusing partial bindings. The lookups follow the alphabetical order
 * of the ids, and that order decides which id a failure names.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_one_filter}
 */
public final class FragmentOneFilterBinding implements ViewBinding {
  /**
   * Top ScrollView returned by getRoot; it is private, so callers reach it only through that
   * method.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView actionsHeader;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final RecyclerView actionsList;

  @NonNull
  public final ImageButton addActionButton;

  @NonNull
  public final ImageButton addConditionButton;

  @NonNull
  public final TextView conditionsHeader;

  @NonNull
  public final LinearLayout conditionsLayout;

  @NonNull
  public final RecyclerView conditionsList;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView noteHeader;

  @NonNull
  public final LinearLayout noteLayout;

  /**
   * Takes every view already resolved by bind. Being private, the constructor leaves bind and the
   * inflate overloads built on it as the only ways to get an instance.
   */
  private FragmentOneFilterBinding(@NonNull ScrollView rootView,
                                   @NonNull TextView actionsHeader,
                                   @NonNull LinearLayout actionsLayout,
                                   @NonNull RecyclerView actionsList,
                                   @NonNull ImageButton addActionButton,
                                   @NonNull ImageButton addConditionButton,
                                   @NonNull TextView conditionsHeader,
                                   @NonNull LinearLayout conditionsLayout,
                                   @NonNull RecyclerView conditionsList, @NonNull TextView note,
                                   @NonNull TextView noteHeader, @NonNull LinearLayout noteLayout) {
    this.rootView = rootView;
    this.actionsHeader = actionsHeader;
    this.actionsLayout = actionsLayout;
    this.actionsList = actionsList;
    this.addActionButton = addActionButton;
    this.addConditionButton = addConditionButton;
    this.conditionsHeader = conditionsHeader;
    this.conditionsLayout = conditionsLayout;
    this.conditionsList = conditionsList;
    this.note = note;
    this.noteHeader = noteHeader;
    this.noteLayout = noteLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOneFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOneFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when attachToParent is true: the inflater only uses parent for
    // layout params, and addView does the attaching, which throws if parent is null.
    View root = inflater.inflate(R.layout.fragment_one_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOneFilterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so on break id still holds the one that failed. For
    // example, if note_header is absent, the nine earlier lookups succeeded and id equals
    // R.id.note_header when control reaches the message below.
    missingId: {
      id = R.id.actions_header;
      TextView actionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (actionsHeader == null) {
        break missingId;
      }

      id = R.id.actions_layout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.actions_list;
      RecyclerView actionsList = ViewBindings.findChildViewById(rootView, id);
      if (actionsList == null) {
        break missingId;
      }

      id = R.id.add_action_button;
      ImageButton addActionButton = ViewBindings.findChildViewById(rootView, id);
      if (addActionButton == null) {
        break missingId;
      }

      id = R.id.add_condition_button;
      ImageButton addConditionButton = ViewBindings.findChildViewById(rootView, id);
      if (addConditionButton == null) {
        break missingId;
      }

      id = R.id.conditions_header;
      TextView conditionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (conditionsHeader == null) {
        break missingId;
      }

      id = R.id.conditions_layout;
      LinearLayout conditionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (conditionsLayout == null) {
        break missingId;
      }

      id = R.id.conditions_list;
      RecyclerView conditionsList = ViewBindings.findChildViewById(rootView, id);
      if (conditionsList == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.note_header;
      TextView noteHeader = ViewBindings.findChildViewById(rootView, id);
      if (noteHeader == null) {
        break missingId;
      }

      id = R.id.note_layout;
      LinearLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast requires a ScrollView root and
      // throws ClassCastException otherwise.
      return new FragmentOneFilterBinding((ScrollView) rootView, actionsHeader, actionsLayout,
          actionsList, addActionButton, addConditionButton, conditionsHeader, conditionsLayout,
          conditionsList, note, noteHeader, noteLayout);
    }
    // Only the first missing id is reported even if several are absent, so correcting the layout
    // can reveal the next missing view on the following run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
