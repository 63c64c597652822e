/*
 * Wraps the view tree inflated from R.layout.fragment_map and holds typed references to an
 * osmdroid MapView and an ImageView. inflate creates the view and passes it to bind, which looks
 * up both children by id and builds the binding only if both exist; otherwise it throws a
 * NullPointerException naming the missing id. getRoot returns the FrameLayout root.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.osmdroid.views.MapView;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * Класс привязки, связывающий контейнер ru.ixsarix.rosnavi_monitor.databinding.FragmentMapBinding
 * с разметкой ru.ixsarix.rosnavi_monitor.R.layout.fragment_map
 */
@SuppressWarnings("JavadocDeclaration")
public final class FragmentMapBinding implements ViewBinding {

    /**
     * Ссылка на корневую view-группу, которую этот класс-контейнер представляет
     * Всегда имеет тип FrameLayout
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Виджет карты
     */
    @NonNull
    public final MapView map;

    /**
     * Кнопка очистки карты
     */
    @NonNull
    public final ImageView mapClear;

    /**
     * Both children have different types, so unlike the larger bindings the compiler rejects
     * swapped arguments.
     */
    private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull MapView map,
            @NonNull ImageView mapClear) {
        this.rootView = rootView;
        this.map = map;
        this.mapClear = mapClear;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Создаёт контейнер для разметки R.layout.fragment_map
     */
    @NonNull
    public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false makes the inflater return the layout root rather than parent, which bind casts to
        // FrameLayout; parent, if given, only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_map, parent, false);
        // A non-null parent is required when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Создаёт контейнер и связывает его с уже созданной  view-группой
     * с разметкой fragment_map.xml
     */
    @NonNull
    public static FragmentMapBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.map;
            // Only a reference is stored; nothing here configures the map or forwards lifecycle
            // calls to it.
            MapView map = ViewBindings.findChildViewById(rootView, id);
            if (map == null) {
                break missingId;
            }

            id = R.id.map_clear;
            ImageView mapClear = ViewBindings.findChildViewById(rootView, id);
            if (mapClear == null) {
                break missingId;
            }

            // Requires a FrameLayout root; any other root type throws ClassCastException here,
            // after both children were found.
            return new FragmentMapBinding((FrameLayout) rootView, map, mapClear);
        }
        // e.g. "ru.ixsarix.rosnavi_monitor:id/map_clear".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
