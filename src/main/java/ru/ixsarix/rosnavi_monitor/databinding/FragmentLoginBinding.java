/*
 * Wraps the view tree inflated from R.layout.fragment_login and exposes typed references to the
 * account name and password inputs with their layouts, the remember checkbox, the login button and
 * four text labels. inflate produces the view and passes it to bind; bind finds the ten children
 * by id and constructs the binding only if all exist, otherwise it throws a NullPointerException
 * naming the first missing id. getRoot returns the ScrollView root.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
 * Класс привязки, связывающий контейнер ru.ixsarix.rosnavi_monitor.databinding.FragmentLoginBinding
 * с разметкой ru.ixsarix.rosnavi_monitor.R.layout.fragment_login
 */
@SuppressWarnings("JavadocDeclaration")
public final class FragmentLoginBinding implements ViewBinding {

    /**
     * Ссылка на корневую view-группу, которую этот класс-контейнер представляет
     * Всегда имеет тип ScrollView
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Контейнер для названия учётной записи
     */
    @NonNull
    public final TextInputLayout userLayout;

    /**
     * Поле ввода названия учётной записи
     */
    @NonNull
    public final TextInputEditText userName;

    /**
     * Контейнер для пароля
     */
    @NonNull
    public final TextInputLayout passwordLayout;

    /**
     * Поле ввода пароля
     */
    @NonNull
    public final TextInputEditText passwordPrompt;

    /**
     * Запомнить пароль
     */
    @NonNull
    public final CheckBox rememberCheckbox;

    /**
     * Кнопка "войти"
     */
    @NonNull
    public final Button loginButton;

    /**
     * Надпись создания учётной записи
     */
    @NonNull
    public final TextView signupLabel;

    /**
     * Надпись восстановления пароля
     */
    @NonNull
    public final TextView recoverLabel;

    /**
     * Надпись телеграма
     */
    @NonNull
    public final TextView telegramLabel;

    /**
     * Надпись электронной почты
     */
    @NonNull
    public final TextView emailLabel;

    /**
     * Arguments arrive in alphabetical id order. passwordPrompt and userName are both
     * TextInputEditText, and passwordLayout and userLayout are both TextInputLayout, so a swap in
     * the argument list would compile and bind the password field to the account name field.
     */
    private FragmentLoginBinding(@NonNull ScrollView rootView, @NonNull TextView emailLabel,
            @NonNull Button loginButton, @NonNull TextInputLayout passwordLayout,
            @NonNull TextInputEditText passwordPrompt, @NonNull TextView recoverLabel,
            @NonNull CheckBox rememberCheckbox, @NonNull TextView signupLabel,
            @NonNull TextView telegramLabel, @NonNull TextInputLayout userLayout,
            @NonNull TextInputEditText userName) {
        this.rootView = rootView;
        this.emailLabel = emailLabel;
        this.loginButton = loginButton;
        this.passwordLayout = passwordLayout;
        this.passwordPrompt = passwordPrompt;
        this.recoverLabel = recoverLabel;
        this.rememberCheckbox = rememberCheckbox;
        this.signupLabel = signupLabel;
        this.telegramLabel = telegramLabel;
        this.userLayout = userLayout;
        this.userName = userName;
    }

    /**
     * Covariant override of ViewBinding.getRoot that returns ScrollView; the cast in bind
     * guarantees the type.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root's layout_* attributes are not applied and the inflated view
     * is left detached.
     */
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Создаёт контейнер для разметки R.layout.fragment_login
     */
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed so the inflater returns the layout's own root instead of parent;
        // attaching, if asked for, happens on the next lines.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        // parent must be non-null when attachToParent is true; the view is added before bind runs,
        // so it stays in parent even if bind then throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Создаёт контейнер и связывает его с уже созданной  view-группой
     * с разметкой fragment_login.xml
     */
    @NonNull
    public static FragmentLoginBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up so the failure path after the block can report which view
        // was missing.
        int id;
        // Every null check breaks out of this block, so the constructor runs only when all ten
        // children were found.
        missingId: {
            id = R.id.email_label;
            TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
            if (emailLabel == null) {
                break missingId;
            }

            id = R.id.login_button;
            // The assignment casts to Button, so any Button subclass with this id is accepted and
            // any other class throws ClassCastException.
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.password_layout;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.password_prompt;
            TextInputEditText passwordPrompt = ViewBindings.findChildViewById(rootView, id);
            if (passwordPrompt == null) {
                break missingId;
            }

            id = R.id.recover_label;
            TextView recoverLabel = ViewBindings.findChildViewById(rootView, id);
            if (recoverLabel == null) {
                break missingId;
            }

            id = R.id.remember_checkbox;
            // rememberCheckbox must be a CheckBox or subclass; its checked state is whatever the
            // view holds, and nothing here reads or sets it.
            CheckBox rememberCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (rememberCheckbox == null) {
                break missingId;
            }

            id = R.id.signup_label;
            TextView signupLabel = ViewBindings.findChildViewById(rootView, id);
            if (signupLabel == null) {
                break missingId;
            }

            id = R.id.telegram_label;
            TextView telegramLabel = ViewBindings.findChildViewById(rootView, id);
            if (telegramLabel == null) {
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

            // Casting the root to ScrollView happens only after all children are found, so a
            // different root type fails here with ClassCastException.
            return new FragmentLoginBinding((ScrollView) rootView, emailLabel, loginButton,
                    passwordLayout, passwordPrompt, recoverLabel, rememberCheckbox, signupLabel,
                    telegramLabel, userLayout, userName);
        }
        // e.g. "ru.ixsarix.rosnavi_monitor:id/user_name" when the final lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if email_label is missing, the exception names it even when other views are
        // also absent, because email_label is looked up first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
