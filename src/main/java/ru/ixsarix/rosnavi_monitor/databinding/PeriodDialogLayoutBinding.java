/*
 * Gives typed access to the views of the period dialog layout: the title, the from and to time
 * fields, the id and name fields, their labels, and the preset period buttons. Either inflate
 * overload inflates the layout resource and hands the root to bind. A caller that already has an
 * inflated view can call bind directly. bind finds each child by id and passes them to the private
 * constructor. The object only stores the view references it is given.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * All view fields are public and final, so they are set once and cannot be swapped for other views
 * after binding.
 */
public final class PeriodDialogLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView dialogTitle;

    @NonNull
    public final EditText fromTime;

    @NonNull
    public final EditText idEdit;

    @NonNull
    public final TextView idLabel;

    @NonNull
    public final EditText nameEdit;

    @NonNull
    public final Button oneHourButton;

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
     * Private, so bind is the only way to create an instance; bind calls it only after every
     * lookup has found a view, so none of the fields is ever null.
     */
    private PeriodDialogLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dialogTitle,
            @NonNull EditText fromTime, @NonNull EditText idEdit, @NonNull TextView idLabel,
            @NonNull EditText nameEdit, @NonNull Button oneHourButton, @NonNull Button sixHourButton,
            @NonNull Button threeHourButton, @NonNull TextView toLabel, @NonNull EditText toTime,
            @NonNull Button todayButton, @NonNull Button weekButton, @NonNull Button yesterdayButton) {
        this.rootView = rootView;
        this.dialogTitle = dialogTitle;
        this.fromTime = fromTime;
        this.idEdit = idEdit;
        this.idLabel = idLabel;
        this.nameEdit = nameEdit;
        this.oneHourButton = oneHourButton;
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
    public static PeriodDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the returned root has no parent and is not attached
        // anywhere; the caller must add it to a window or view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeriodDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and attaches separately below, so bind receives
        // the layout's own root rather than the parent. A non-null parent still lets the root's
        // layout params be built for that parent.
        View root = inflater.inflate(R.layout.period_dialog_layout, parent, false);
        // When attachToParent is true the parent must be non-null, or the addView call fails with
        // a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeriodDialogLayoutBinding bind(@NonNull View rootView) {
        // Looks up every required child view; the first missing one is reported by its resource name.
        int id;
        // Any break out of this labeled block skips the constructor call and falls through to the
        // exception. At that point id still holds the id whose lookup failed.
        missingId: {
            // id is set before each lookup so the error path can name the view that was missing.
            id = R.id.dialog_title;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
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

            id = R.id.name_edit;
            EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
            if (nameEdit == null) {
                break missingId;
            }

            id = R.id.one_hour_button;
            Button oneHourButton = ViewBindings.findChildViewById(rootView, id);
            if (oneHourButton == null) {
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

            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // fails here with a ClassCastException instead of the missing-view error.
            return new PeriodDialogLayoutBinding((ConstraintLayout) rootView, dialogTitle, fromTime, idEdit,
                    idLabel, nameEdit, oneHourButton, sixHourButton, threeHourButton, toLabel, toTime, todayButton,
                    weekButton, yesterdayButton);
        }
        // Turns the numeric id into its package:type/entry name. For example, if only the to_time
        // lookup failed, the message ends with the to_time id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown rather than returning null, so callers never receive a
        // partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
