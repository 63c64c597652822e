/*
 * Binds the command screen layout to typed fields. inflate turns the layout resource into a view
 * tree without attaching it, optionally adds it to a parent, and hands the root to bind. bind is
 * also the entry point when the tree already exists. It looks up the editor, the list, the refresh
 * container and the send button by id and builds a holder whose fields are all final. Every lookup
 * must succeed: the first failed id, in the order checked, becomes a NullPointerException naming
 * that resource. A root that is not a LinearLayoutCompat fails the cast instead.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

/**
 * This class represents binding of {@code R.layout.fragment_obj_cmd}
 */
public final class FragmentObjCmdBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AutoCompleteTextView cmdEditor;

  @NonNull
  public final RecyclerView cmdList;

  @NonNull
  public final SwipeRefreshLayout cmdListLayout;

  @NonNull
  public final Button sendCmdButton;

  private FragmentObjCmdBinding(@NonNull LinearLayoutCompat rootView,
                                @NonNull AutoCompleteTextView cmdEditor, @NonNull RecyclerView cmdList,
                                @NonNull SwipeRefreshLayout cmdListLayout, @NonNull Button sendCmdButton) {
    this.rootView = rootView;
    this.cmdEditor = cmdEditor;
    this.cmdList = cmdList;
    this.cmdListLayout = cmdListLayout;
    this.sendCmdButton = sendCmdButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObjCmdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentObjCmdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from it
    // while leaving the attaching to the addView below. If attachToParent is true and parent is
    // null, that addView throws.
    View root = inflater.inflate(R.layout.fragment_obj_cmd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentObjCmdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cmd_editor;
      AutoCompleteTextView cmdEditor = ViewBindings.findChildViewById(rootView, id);
      if (cmdEditor == null) {
        break missingId;
      }

      id = R.id.cmd_list;
      RecyclerView cmdList = ViewBindings.findChildViewById(rootView, id);
      if (cmdList == null) {
        break missingId;
      }

      id = R.id.cmd_list_layout;
      SwipeRefreshLayout cmdListLayout = ViewBindings.findChildViewById(rootView, id);
      if (cmdListLayout == null) {
        break missingId;
      }

      id = R.id.send_cmd_button;
      Button sendCmdButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCmdButton == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayoutCompat, so any other root type
      // throws ClassCastException here, even after all four children were found.
      return new FragmentObjCmdBinding((LinearLayoutCompat) rootView, cmdEditor, cmdList,
          cmdListLayout, sendCmdButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
