/*
 * Wraps the object list layout, whose top element is itself the SwipeRefreshLayout. Because of
 * that, bind needs only one child lookup, for the RecyclerView, and then reuses the root for both
 * the private root field and objListRoot. inflate builds the tree detached, optionally attaches it
 * to a parent, and delegates to bind.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_obj_list}
 */
public final class FragmentObjListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView objList;

  /** The root view itself */
  @NonNull
  public final SwipeRefreshLayout objListRoot;

  private FragmentObjListBinding(@NonNull SwipeRefreshLayout rootView,
                                 @NonNull RecyclerView objList,
                                 @NonNull SwipeRefreshLayout objListRoot) {
    this.rootView = rootView;
    this.objList = objList;
    this.objListRoot = objListRoot;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObjListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentObjListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_obj_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentObjListBinding bind(@NonNull View rootView) {
    // A missing obj_list is reported at once, by its resource name, as a NullPointerException;
    // with a single lookup no labeled block is needed.
    RecyclerView objList = ViewBindings.findChildViewById(rootView, R.id.obj_list);
    if (objList == null) {
      String missingId = rootView.getResources().getResourceName(R.id.obj_list);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This cast is repeated in the constructor call, so objListRoot and getRoot() return the same
    // instance. A root of another type throws ClassCastException.
    SwipeRefreshLayout objListRoot = (SwipeRefreshLayout) rootView;

    return new FragmentObjListBinding((SwipeRefreshLayout) rootView, objList, objListRoot);
  }
}
