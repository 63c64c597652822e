/*
 * Wraps the view tree inflated from R.layout.fragment_edit_zone and holds typed references to the
 * name and description fields, the shape-type spinner, the circle inputs (centre latitude,
 * longitude, radius), the polygon node list and their hint and container views. The inflate
 * overloads inflate the layout and delegate to bind, which resolves every child by id and builds
 * the instance only when none is missing. A missing id raises a NullPointerException that names
 * it. getRoot returns the bound ScrollView.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * Класс привязки, связывающий контейнер ru.ixsarix.rosnavi_monitor.databinding.FragmentEditZoneBinding
 * с разметкой ru.ixsarix.rosnavi_monitor.R.layout.fragment_edit_zone
 */
@SuppressWarnings("JavadocDeclaration")
public final class FragmentEditZoneBinding implements ViewBinding {

    /**
     * Ссылка на корневую view-группу, которую этот класс-контейнер представляет
     * Всегда имеет тип ScrollView
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Центр окружности. Широта
     */
    @NonNull
    public final EditText centerLat;

    /**
     * Центр окружности. Долгота
     */
    @NonNull
    public final EditText centerLon;

    /**
     * Подсказка для ввода параметров окружности
     */
    @NonNull
    public final TextView circleHint;

    /**
     * Контейнер свойств окружности
     */
    @NonNull
    public final LinearLayout circleLayout;

    /**
     * Наименование зоны
     */
    @NonNull
    public final TextInputEditText name;

    /**
     * Контейнер ввода наименования зоны
     */
    @NonNull
    public final TextInputLayout nameLayout;

    /**
     * Описание зоны
     */
    @NonNull
    public final TextInputEditText desc;

    /**
     * Контейнер ввода описания зоны
     */
    @NonNull
    public final TextInputLayout descLayout;

    /**
     * Выпадающий список выбора типа формы зоны
     */
    @NonNull
    public final Spinner type;

    /**
     * Подсказка для контейнера выбора типа зоны
     */
    @NonNull
    public final TextView typeHint;

    /**
     * Контейнер выбора типа формы зоны
     */
    @NonNull
    public final LinearLayout typeLayout;

    /**
     * Список узлов полигона зоны
     */
    @NonNull
    public final RecyclerView nodes;

    /**
     * Подсказка для узлов полигона
     */
    @NonNull
    public final TextView polygoneHint;

    /**
     * Контейнер параметров узлов полигона
     */
    @NonNull
    public final LinearLayout polygonLayout;

    /**
     * Радиус окружности
     */
    @NonNull
    public final EditText radius;

    /**
     * Parameters are in alphabetical id order, matching bind's call rather than the field
     * declarations; desc comes before name here even though name is declared first. centerLat and
     * centerLon are adjacent EditText parameters, so swapping them compiles and silently exchanges
     * latitude and longitude.
     */
    private FragmentEditZoneBinding(@NonNull ScrollView rootView, @NonNull EditText centerLat,
            @NonNull EditText centerLon, @NonNull TextView circleHint,
            @NonNull LinearLayout circleLayout, @NonNull TextInputEditText desc,
            @NonNull TextInputLayout descLayout, @NonNull TextInputEditText name,
            @NonNull TextInputLayout nameLayout, @NonNull RecyclerView nodes,
            @NonNull LinearLayout polygonLayout, @NonNull TextView polygoneHint,
            @NonNull EditText radius, @NonNull Spinner type, @NonNull TextView typeHint,
            @NonNull LinearLayout typeLayout) {
        this.rootView = rootView;
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.circleHint = circleHint;
        this.circleLayout = circleLayout;
        this.desc = desc;
        this.descLayout = descLayout;
        this.name = name;
        this.nameLayout = nameLayout;
        this.nodes = nodes;
        this.polygonLayout = polygonLayout;
        this.polygoneHint = polygoneHint;
        this.radius = radius;
        this.type = type;
        this.typeHint = typeHint;
        this.typeLayout = typeLayout;
    }

    /**
     * Returns ScrollView instead of View, so callers reach scroll-specific methods without a cast;
     * bind guarantees the type.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout_* attributes are not applied against any parent, and
     * the view comes back detached.
     */
    @NonNull
    public static FragmentEditZoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Создаёт контейнер для разметки R.layout.fragment_edit_zone
     */
    @NonNull
    public static FragmentEditZoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps the inflater from attaching and makes it return the layout root itself
        // rather than parent, which bind needs; parent still supplies the layout params type.
        View root = inflater.inflate(R.layout.fragment_edit_zone, parent, false);
        // Requires a non-null parent when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Создаёт контейнер и связывает его с уже созданной  view-группой
     * с разметкой fragment_edit_zone.xml
     */
    @NonNull
    public static FragmentEditZoneBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it identifies the view that was
        // not found.
        int id;
        // Any failed null check jumps past the constructor call; all fifteen children must be
        // present for a binding to be built.
        missingId: {
            id = R.id.center_lat;
            // The assignment casts the found view to EditText, so a view of an unrelated class
            // with this id throws ClassCastException instead of reaching the missing-id message.
            EditText centerLat = ViewBindings.findChildViewById(rootView, id);
            if (centerLat == null) {
                break missingId;
            }

            id = R.id.center_lon;
            EditText centerLon = ViewBindings.findChildViewById(rootView, id);
            if (centerLon == null) {
                break missingId;
            }

            id = R.id.circle_hint;
            TextView circleHint = ViewBindings.findChildViewById(rootView, id);
            if (circleHint == null) {
                break missingId;
            }

            id = R.id.circle_layout;
            LinearLayout circleLayout = ViewBindings.findChildViewById(rootView, id);
            if (circleLayout == null) {
                break missingId;
            }

            id = R.id.desc;
            TextInputEditText desc = ViewBindings.findChildViewById(rootView, id);
            if (desc == null) {
                break missingId;
            }

            id = R.id.desc_layout;
            TextInputLayout descLayout = ViewBindings.findChildViewById(rootView, id);
            if (descLayout == null) {
                break missingId;
            }

            id = R.id.name;
            TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.name_layout;
            TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
            if (nameLayout == null) {
                break missingId;
            }

            id = R.id.nodes;
            // nodes must be a RecyclerView or a subclass. Nothing here sets an adapter or layout
            // manager; the binding only stores the reference.
            RecyclerView nodes = ViewBindings.findChildViewById(rootView, id);
            if (nodes == null) {
                break missingId;
            }

            id = R.id.polygon_layout;
            LinearLayout polygonLayout = ViewBindings.findChildViewById(rootView, id);
            if (polygonLayout == null) {
                break missingId;
            }

            id = R.id.polygone_hint;
            TextView polygoneHint = ViewBindings.findChildViewById(rootView, id);
            if (polygoneHint == null) {
                break missingId;
            }

            id = R.id.radius;
            EditText radius = ViewBindings.findChildViewById(rootView, id);
            if (radius == null) {
                break missingId;
            }

            // type is the only Spinner in this layout, so unlike the EditText and LinearLayout
            // groups, a wrong order cannot silently pair it with another widget.
            id = R.id.type;
            Spinner type = ViewBindings.findChildViewById(rootView, id);
            if (type == null) {
                break missingId;
            }

            id = R.id.type_hint;
            TextView typeHint = ViewBindings.findChildViewById(rootView, id);
            if (typeHint == null) {
                break missingId;
            }

            id = R.id.type_layout;
            LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
            if (typeLayout == null) {
                break missingId;
            }

            // The ScrollView cast runs only after all fifteen lookups have passed, so a root of
            // another type fails with ClassCastException rather than a missing-id error.
            return new FragmentEditZoneBinding((ScrollView) rootView, centerLat, centerLon,
                    circleHint, circleLayout, desc, descLayout, name, nameLayout, nodes,
                    polygonLayout, polygoneHint, radius, type, typeHint, typeLayout);
        }
        // Only the break path reaches this, e.g. "ru.ixsarix.rosnavi_monitor:id/type_layout" when
        // the last lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        // The first missing id in alphabetical order is the one reported; for example, if both
        // desc and radius are absent, the message names desc.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
