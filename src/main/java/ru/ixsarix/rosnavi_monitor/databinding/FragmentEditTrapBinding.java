/*
 * Wraps the view tree inflated from R.layout.fragment_edit_trap and holds typed, final references
 * to its switches, spinners, text fields, titles and containers, so callers don't have to look
 * them up again. An instance comes from one of the inflate overloads, which inflate the layout and
 * pass its root to bind, or from calling bind directly on a view inflated elsewhere. bind finds
 * each child by id in a fixed order and calls the private constructor only when all of them are
 * present. The first id it can't find ends the process with a NullPointerException that names that
 * id. getRoot returns the ScrollView that was bound.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * Класс привязки, связывающий контейнер ru.ixsarix.rosnavi_monitor.databinding.FragmentEditTrapBinding
 * с разметкой ru.ixsarix.rosnavi_monitor.R.layout.fragment_edit_trap
 */
@SuppressWarnings("JavadocDeclaration")
public final class FragmentEditTrapBinding implements ViewBinding {

    /**
     * Ссылка на корневую view-группу, которую этот класс-контейнер представляет
     * Всегда имеет тип ScrollView
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Переключатель признака тревоги
     */
    @NonNull
    public final SwitchCompat isAlarm;

    /**
     * Отправлять сообщение по почте
     */
    @NonNull
    public final SwitchCompat isEmail;

    /**
     * Отправлять сообщение по телеграму
     */
    @NonNull
    public final SwitchCompat isTelegram;

    /**
     * Переключатель ручного подтверждения
     */
    @NonNull
    public final SwitchCompat manualAccept;

    /**
     * Содержимое сообщения
     */
    @NonNull
    public final TextInputEditText message;

    /**
     * Контейнер с подсказкой сообщения
     */
    @NonNull
    public final TextInputLayout messageLayout;

    /**
     * Контейнер уведомлений
     */
    @NonNull
    public final LinearLayout notificationsLayout;

    /**
     * Заголовок уведомлений
     */
    @NonNull
    public final TextView notificationsTitle;

    /**
     * Заголовок сообщения
     */
    @NonNull
    public final TextInputEditText subject;

    /**
     * Контейнер с подсказкой заголовка сообщения
     */
    @NonNull
    public final TextInputLayout subjectLayout;

    /**
     * Контейнер условия цели
     */
    @NonNull
    public final LinearLayout conditionLayout;

    /**
     * Подсказка условия цели
     */
    @NonNull
    public final TextView conditionTitle;

    /**
     * Выпадающий список условий цели
     */
    @NonNull
    public final Spinner conditionSpinner;

    /**
     * Контейнер цели
     */
    @NonNull
    public final LinearLayout targetLayout;

    /**
     * Подсказка цели
     */
    @NonNull
    public final TextView targetTitle;

    /**
     * Выпадающий список целей
     */
    @NonNull
    public final Spinner targetSpinner;

    /**
     * Контейнер типа цели
     */
    @NonNull
    public final LinearLayout targetTypeLayout;

    /**
     * Подсказка типа цели
     */
    @NonNull
    public final TextView targetTypeTitle;

    /**
     * Выпадающий список типов цели
     */
    @NonNull
    public final Spinner targetTypeSpinner;

    /**
     * Контейнер значения срабатывания триггера
     */
    @NonNull
    public final LinearLayout valueLayout;

    /**
     * Подсказка значения срабатывания триггера
     */
    @NonNull
    public final TextView valueTitle;

    /**
     * Текст значения срабатывания триггера
     */
    @NonNull
    public final EditText valueEdit;

    /**
     * Контейнер события
     */
    @NonNull
    public final LinearLayout eventLayout;

    /**
     * Подсказка события
     */
    @NonNull
    public final TextView eventTitle;

    /**
     * Parameters are in alphabetical order of their ids, which is the order bind passes them, not
     * the order the fields are declared. Several neighbouring parameters share a type (four
     * SwitchCompat, several LinearLayout, TextView and Spinner), so swapping two of them still
     * compiles and silently binds the wrong widget. Keep this list and the call in bind in step
     * when a view is added or removed.
     */
    private FragmentEditTrapBinding(@NonNull ScrollView rootView, @NonNull LinearLayout conditionLayout,
            @NonNull Spinner conditionSpinner, @NonNull TextView conditionTitle,
            @NonNull LinearLayout eventLayout, @NonNull TextView eventTitle,
            @NonNull SwitchCompat isAlarm, @NonNull SwitchCompat isEmail, @NonNull SwitchCompat isTelegram,
            @NonNull SwitchCompat manualAccept, @NonNull TextInputEditText message,
            @NonNull TextInputLayout messageLayout, @NonNull LinearLayout notificationsLayout,
            @NonNull TextView notificationsTitle, @NonNull TextInputEditText subject,
            @NonNull TextInputLayout subjectLayout, @NonNull LinearLayout targetLayout,
            @NonNull Spinner targetSpinner, @NonNull TextView targetTitle,
            @NonNull LinearLayout targetTypeLayout, @NonNull Spinner targetTypeSpinner,
            @NonNull TextView targetTypeTitle, @NonNull EditText valueEdit,
            @NonNull LinearLayout valueLayout, @NonNull TextView valueTitle) {
        // Kept private and reachable only through getRoot, while the child views are public final
        // fields that are never reassigned after construction.
        this.rootView = rootView;
        this.conditionLayout = conditionLayout;
        this.conditionSpinner = conditionSpinner;
        this.conditionTitle = conditionTitle;
        this.eventLayout = eventLayout;
        this.eventTitle = eventTitle;
        // isAlarm, isEmail, isTelegram and manualAccept are all SwitchCompat, so only their
        // relative order here and in bind's argument list keeps each field on its own switch.
        this.isAlarm = isAlarm;
        this.isEmail = isEmail;
        this.isTelegram = isTelegram;
        this.manualAccept = manualAccept;
        this.message = message;
        this.messageLayout = messageLayout;
        this.notificationsLayout = notificationsLayout;
        this.notificationsTitle = notificationsTitle;
        this.subject = subject;
        this.subjectLayout = subjectLayout;
        this.targetLayout = targetLayout;
        this.targetSpinner = targetSpinner;
        this.targetTitle = targetTitle;
        this.targetTypeLayout = targetTypeLayout;
        this.targetTypeSpinner = targetTypeSpinner;
        this.targetTypeTitle = targetTypeTitle;
        this.valueEdit = valueEdit;
        this.valueLayout = valueLayout;
        this.valueTitle = valueTitle;
    }

    /**
     * Narrows the ViewBinding return type from View to ScrollView, so callers need no cast; bind
     * ensures the type by casting the root before construction.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the layout_* attributes of the layout root are not resolved against
     * any parent and the returned root is not attached to anything.
     */
    @NonNull
    public static FragmentEditTrapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Создаёт контейнер для разметки R.layout.fragment_edit_trap
     */
    @NonNull
    public static FragmentEditTrapBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, even when attaching is requested. With a parent, the
        // inflater still builds layout params of the parent's type for the root, and with false it
        // returns the layout's own root rather than the parent, which is what bind must receive
        // and cast.
        View root = inflater.inflate(R.layout.fragment_edit_trap, parent, false);
        // Attaching is done by hand after inflation, so parent must be non-null whenever
        // attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws while attachToParent is true, the inflated view has already been added to
        // parent.
        return bind(root);
    }

    /**
     * Создаёт контейнер и связывает его с уже созданной  view-группой
     * с разметкой fragment_edit_trap.xml
     */
    @NonNull
    public static FragmentEditTrapBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after a break it still holds the id of the view that was not
        // found; the code after the block turns that id into a readable name.
        int id;
        // A labeled block used as a forward jump: each null check breaks out of it and skips the
        // constructor, so a binding is created only when all twenty-four child views exist.
        missingId: {
            id = R.id.condition_layout;
            // findChildViewById searches the children of rootView, not rootView itself. Its
            // generic result is cast to the variable's type at this assignment, so a view with
            // this id but of another class throws ClassCastException here rather than reaching the
            // missing-id error.
            LinearLayout conditionLayout = ViewBindings.findChildViewById(rootView, id);
            if (conditionLayout == null) {
                break missingId;
            }

            // Lookups run in alphabetical id order and stop at the first miss. For example, if
            // both condition_spinner and value_title are absent, only condition_spinner is
            // reported.
            id = R.id.condition_spinner;
            Spinner conditionSpinner = ViewBindings.findChildViewById(rootView, id);
            if (conditionSpinner == null) {
                break missingId;
            }

            id = R.id.condition_title;
            TextView conditionTitle = ViewBindings.findChildViewById(rootView, id);
            if (conditionTitle == null) {
                break missingId;
            }

            id = R.id.event_layout;
            LinearLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
            if (eventLayout == null) {
                break missingId;
            }

            id = R.id.event_title;
            TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
            if (eventTitle == null) {
                break missingId;
            }

            id = R.id.is_alarm;
            SwitchCompat isAlarm = ViewBindings.findChildViewById(rootView, id);
            if (isAlarm == null) {
                break missingId;
            }

            id = R.id.is_email;
            SwitchCompat isEmail = ViewBindings.findChildViewById(rootView, id);
            if (isEmail == null) {
                break missingId;
            }

            id = R.id.is_telegram;
            SwitchCompat isTelegram = ViewBindings.findChildViewById(rootView, id);
            if (isTelegram == null) {
                break missingId;
            }

            id = R.id.manual_accept;
            SwitchCompat manualAccept = ViewBindings.findChildViewById(rootView, id);
            if (manualAccept == null) {
                break missingId;
            }

            id = R.id.message;
            TextInputEditText message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.message_layout;
            TextInputLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
            if (messageLayout == null) {
                break missingId;
            }

            id = R.id.notifications_layout;
            LinearLayout notificationsLayout = ViewBindings.findChildViewById(rootView, id);
            if (notificationsLayout == null) {
                break missingId;
            }

            id = R.id.notifications_title;
            TextView notificationsTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationsTitle == null) {
                break missingId;
            }

            id = R.id.subject;
            TextInputEditText subject = ViewBindings.findChildViewById(rootView, id);
            if (subject == null) {
                break missingId;
            }

            id = R.id.subject_layout;
            TextInputLayout subjectLayout = ViewBindings.findChildViewById(rootView, id);
            if (subjectLayout == null) {
                break missingId;
            }

            id = R.id.target_layout;
            LinearLayout targetLayout = ViewBindings.findChildViewById(rootView, id);
            if (targetLayout == null) {
                break missingId;
            }

            // targetSpinner and targetTypeSpinner are both plain Spinner, so two ids exchanged in
            // the layout would bind without error and the mix-up would show only at runtime.
            id = R.id.target_spinner;
            Spinner targetSpinner = ViewBindings.findChildViewById(rootView, id);
            if (targetSpinner == null) {
                break missingId;
            }

            id = R.id.target_title;
            TextView targetTitle = ViewBindings.findChildViewById(rootView, id);
            if (targetTitle == null) {
                break missingId;
            }

            id = R.id.target_type_layout;
            LinearLayout targetTypeLayout = ViewBindings.findChildViewById(rootView, id);
            if (targetTypeLayout == null) {
                break missingId;
            }

            id = R.id.target_type_spinner;
            Spinner targetTypeSpinner = ViewBindings.findChildViewById(rootView, id);
            if (targetTypeSpinner == null) {
                break missingId;
            }

            id = R.id.target_type_title;
            TextView targetTypeTitle = ViewBindings.findChildViewById(rootView, id);
            if (targetTypeTitle == null) {
                break missingId;
            }

            // valueEdit is the only field typed as a plain EditText, so any EditText subclass with
            // this id, including TextInputEditText, satisfies the assignment.
            id = R.id.value_edit;
            EditText valueEdit = ViewBindings.findChildViewById(rootView, id);
            if (valueEdit == null) {
                break missingId;
            }

            id = R.id.value_layout;
            LinearLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
            if (valueLayout == null) {
                break missingId;
            }

            id = R.id.value_title;
            TextView valueTitle = ViewBindings.findChildViewById(rootView, id);
            if (valueTitle == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast makes a ScrollView root
            // mandatory: any other root type throws ClassCastException here, after all the
            // children were already found.
            return new FragmentEditTrapBinding((ScrollView) rootView, conditionLayout,
                    conditionSpinner, conditionTitle, eventLayout, eventTitle, isAlarm, isEmail,
                    isTelegram, manualAccept, message, messageLayout, notificationsLayout,
                    notificationsTitle, subject, subjectLayout, targetLayout, targetSpinner,
                    targetTitle, targetTypeLayout, targetTypeSpinner, targetTypeTitle, valueEdit,
                    valueLayout, valueTitle);
        }
        // Reached only through break. getResourceName gives the full "package:type/entry" form,
        // e.g. "ru.ixsarix.rosnavi_monitor:id/value_title" when the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers see this exception instead of a null field, which is what lets every public
        // field be @NonNull. For example, a missing is_email gives a message ending in
        // "id/is_email".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
