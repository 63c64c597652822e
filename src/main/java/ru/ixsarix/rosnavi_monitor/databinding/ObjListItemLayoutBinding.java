/*
 * Holds direct references to the nine views of the obj_list_item_layout row so list code can fill
 * an item without repeated lookups. Either inflate overload builds the layout and hands it to
 * bind, or bind is called on a view that is already inflated. bind looks up each child by id in a
 * fixed order and constructs the holder only once every child is present. The root doubles as
 * objListItemRoot, so both references point to the same ConstraintLayout.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class ObjListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView age;

  @NonNull
  public final TextView battery;

  @NonNull
  public final TextView objDate;

  /**
   * Same object as rootView; bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final ConstraintLayout objListItemRoot;

  @NonNull
  public final CardView photoCard;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final TextView sign;

  @NonNull
  public final LinearLayout status;

  @NonNull
  public final TextView sysDate;

  private ObjListItemLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView age,
      @NonNull TextView battery, @NonNull TextView objDate,
      @NonNull ConstraintLayout objListItemRoot, @NonNull CardView photoCard,
      @NonNull ImageView photoImage, @NonNull TextView sign, @NonNull LinearLayout status,
      @NonNull TextView sysDate) {
    this.rootView = rootView;
    this.age = age;
    this.battery = battery;
    this.objDate = objDate;
    this.objListItemRoot = objListItemRoot;
    this.photoCard = photoCard;
    this.photoImage = photoImage;
    this.sign = sign;
    this.status = status;
    this.sysDate = sysDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, so the
    // root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObjListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // but leaves the attaching to the step below, so the view handed to bind is always the row
    // itself.
    View root = inflater.inflate(R.layout.obj_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObjListItemLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    // Lookups run in field order. If sign and status were both absent, id would still hold
    // R.id.sign when the block is left, so only sign is named.
    missingId: {
      id = R.id.age;
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.battery;
      TextView battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.obj_date;
      TextView objDate = ViewBindings.findChildViewById(rootView, id);
      if (objDate == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; no lookup happens here,
      // so this step neither changes id nor breaks out.
      ConstraintLayout objListItemRoot = (ConstraintLayout) rootView;

      id = R.id.photo_card;
      CardView photoCard = ViewBindings.findChildViewById(rootView, id);
      if (photoCard == null) {
        break missingId;
      }

      id = R.id.photo_image;
      ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.sign;
      TextView sign = ViewBindings.findChildViewById(rootView, id);
      if (sign == null) {
        break missingId;
      }

      id = R.id.status;
      LinearLayout status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.sys_date;
      TextView sysDate = ViewBindings.findChildViewById(rootView, id);
      if (sysDate == null) {
        break missingId;
      }

      return new ObjListItemLayoutBinding((ConstraintLayout) rootView, age, battery, objDate,
          objListItemRoot, photoCard, photoImage, sign, status, sysDate);
    }
    // Reached only through a break, with id holding the first view not found; getResourceName
    // turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
