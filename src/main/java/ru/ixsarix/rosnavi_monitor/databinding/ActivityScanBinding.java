/*
 * Binds the scan layout, whose FrameLayout root contains a toolbar and a code scanner view. Every
 * inflate path ends in bind. bind returns a holder only when both views exist under the root, and
 * otherwise throws with the resource name of the missing ID.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;

import ru.ixsarix.rosnavi_monitor.R;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar scanToolbar;

  @NonNull
  public final CodeScannerView scannerView;

  private ActivityScanBinding(@NonNull FrameLayout rootView, @NonNull Toolbar scanToolbar,
      @NonNull CodeScannerView scannerView) {
    this.rootView = rootView;
    this.scanToolbar = scanToolbar;
    this.scannerView = scannerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call. When attachToParent is true, the view is added by
    // hand afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.scan_toolbar;
      Toolbar scanToolbar = ViewBindings.findChildViewById(rootView, id);
      if (scanToolbar == null) {
        break missingId;
      }

      id = R.id.scanner_view;
      CodeScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      // rootView is cast rather than looked up, so it is never reported as a missing ID.
      return new ActivityScanBinding((FrameLayout) rootView, scanToolbar, scannerView);
    }
    // getResourceName turns the numeric ID left in id into its package-qualified name. A missing
    // scanner_view therefore appears by that name in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
