/*
 * Holds typed references to the views of the fragment_config_telephony layout, whose root is a
 * ScrollView. A caller either calls inflate, which builds the layout and hands its root to bind,
 * or passes an already inflated root straight to bind. bind looks up eighteen child ids in a fixed
 * order and builds the object only when all are found. Otherwise it throws and names the first id
 * it could not find. Every field is final and is set once, so one instance always refers to the
 * same view tree.
 */
package ru.ixsarix.rosnavi_monitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixsarix.rosnavi_monitor.R;

public final class FragmentConfigTelephonyBinding implements ViewBinding {
  /**
   * The layout root, reached through getRoot. It is typed as ScrollView because bind casts
   * whatever root it receives to that class.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView blockIncomingCallsHint;

  @NonNull
  public final LinearLayout blockIncomingCallsLayout;

  @NonNull
  public final SwitchCompat blockIncomingCallsSwitch;

  @NonNull
  public final TextView enableSmsHint;

  @NonNull
  public final LinearLayout enableSmsLayout;

  @NonNull
  public final SwitchCompat enableSmsSwitch;

  @NonNull
  public final TextView message;

  /**
   * Field names are camelCase, but this field and messageLayout are looked up through the
   * underscore ids message_close and message_layout. Renaming either side means changing the
   * matching line in bind.
   */
  @NonNull
  public final ImageView messageClose;

  @NonNull
  public final FrameLayout messageLayout;

  @NonNull
  public final TextView smsQuickAnswers;

  @NonNull
  public final LinearLayout smsQuickAnswersLayout;

  @NonNull
  public final TextView smsQuickAnswersTitle;

  @NonNull
  public final TextView smsQuickPhrases;

  @NonNull
  public final LinearLayout smsQuickPhrasesLayout;

  @NonNull
  public final TextView smsQuickPhrasesTitle;

  @NonNull
  public final EditText smsWhiteListEditor;

  @NonNull
  public final LinearLayout smsWhiteListLayout;

  @NonNull
  public final TextView smsWhiteListTitle;

  /**
   * Arguments are positional and many share a type (eight TextViews), so swapping two of them still
   * compiles but binds the wrong views. Keep the order matching the field assignments below.
   */
  private FragmentConfigTelephonyBinding(@NonNull ScrollView rootView,
      @NonNull TextView blockIncomingCallsHint, @NonNull LinearLayout blockIncomingCallsLayout,
      @NonNull SwitchCompat blockIncomingCallsSwitch, @NonNull TextView enableSmsHint,
      @NonNull LinearLayout enableSmsLayout, @NonNull SwitchCompat enableSmsSwitch,
      @NonNull TextView message, @NonNull ImageView messageClose,
      @NonNull FrameLayout messageLayout, @NonNull TextView smsQuickAnswers,
      @NonNull LinearLayout smsQuickAnswersLayout, @NonNull TextView smsQuickAnswersTitle,
      @NonNull TextView smsQuickPhrases, @NonNull LinearLayout smsQuickPhrasesLayout,
      @NonNull TextView smsQuickPhrasesTitle, @NonNull EditText smsWhiteListEditor,
      @NonNull LinearLayout smsWhiteListLayout, @NonNull TextView smsWhiteListTitle) {
    // Only bind calls this constructor, and only after it has rejected every null lookup. That
    // check is what makes the @NonNull on each field hold.
    this.rootView = rootView;
    this.blockIncomingCallsHint = blockIncomingCallsHint;
    this.blockIncomingCallsLayout = blockIncomingCallsLayout;
    this.blockIncomingCallsSwitch = blockIncomingCallsSwitch;
    this.enableSmsHint = enableSmsHint;
    this.enableSmsLayout = enableSmsLayout;
    this.enableSmsSwitch = enableSmsSwitch;
    this.message = message;
    this.messageClose = messageClose;
    this.messageLayout = messageLayout;
    this.smsQuickAnswers = smsQuickAnswers;
    this.smsQuickAnswersLayout = smsQuickAnswersLayout;
    this.smsQuickAnswersTitle = smsQuickAnswersTitle;
    this.smsQuickPhrases = smsQuickPhrases;
    this.smsQuickPhrasesLayout = smsQuickPhrasesLayout;
    this.smsQuickPhrasesTitle = smsQuickPhrasesTitle;
    this.smsWhiteListEditor = smsWhiteListEditor;
    this.smsWhiteListLayout = smsWhiteListLayout;
    this.smsWhiteListTitle = smsWhiteListTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same object that bind received. Every other field is a view found beneath it.
    return rootView;
  }

  @NonNull
  public static FragmentConfigTelephonyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams, and the root
    // is not attached anywhere. The caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigTelephonyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return parent instead of
    // the new root, and bind would search and cast the wrong view. Passing parent still lets the
    // root's layout_ attributes become LayoutParams suited to that parent.
    View root = inflater.inflate(R.layout.fragment_config_telephony, parent, false);
    if (attachToParent) {
      // The root is attached by hand only after it has been inflated. When attachToParent is true,
      // parent must be non-null, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigTelephonyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before looking it up. A break out of this labeled block therefore
    // leaves id holding the first id that was not found, and the code after the block relies on
    // that.
    missingId: {
      id = R.id.blockIncomingCallsHint;
      // findChildViewById returns null when no view below the root has this id. If a view with the
      // id exists but is of another class, the assignment's implicit cast throws
      // ClassCastException instead.
      TextView blockIncomingCallsHint = ViewBindings.findChildViewById(rootView, id);
      if (blockIncomingCallsHint == null) {
        break missingId;
      }

      id = R.id.blockIncomingCallsLayout;
      LinearLayout blockIncomingCallsLayout = ViewBindings.findChildViewById(rootView, id);
      if (blockIncomingCallsLayout == null) {
        break missingId;
      }

      id = R.id.blockIncomingCallsSwitch;
      SwitchCompat blockIncomingCallsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (blockIncomingCallsSwitch == null) {
        break missingId;
      }

      id = R.id.enableSmsHint;
      TextView enableSmsHint = ViewBindings.findChildViewById(rootView, id);
      if (enableSmsHint == null) {
        break missingId;
      }

      id = R.id.enableSmsLayout;
      LinearLayout enableSmsLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableSmsLayout == null) {
        break missingId;
      }

      id = R.id.enableSmsSwitch;
      SwitchCompat enableSmsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSmsSwitch == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_close;
      ImageView messageClose = ViewBindings.findChildViewById(rootView, id);
      if (messageClose == null) {
        break missingId;
      }

      id = R.id.message_layout;
      FrameLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      id = R.id.smsQuickAnswers;
      TextView smsQuickAnswers = ViewBindings.findChildViewById(rootView, id);
      if (smsQuickAnswers == null) {
        break missingId;
      }

      id = R.id.smsQuickAnswersLayout;
      LinearLayout smsQuickAnswersLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsQuickAnswersLayout == null) {
        break missingId;
      }

      id = R.id.smsQuickAnswersTitle;
      TextView smsQuickAnswersTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsQuickAnswersTitle == null) {
        break missingId;
      }

      id = R.id.smsQuickPhrases;
      TextView smsQuickPhrases = ViewBindings.findChildViewById(rootView, id);
      if (smsQuickPhrases == null) {
        break missingId;
      }

      id = R.id.smsQuickPhrasesLayout;
      LinearLayout smsQuickPhrasesLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsQuickPhrasesLayout == null) {
        break missingId;
      }

      id = R.id.smsQuickPhrasesTitle;
      TextView smsQuickPhrasesTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsQuickPhrasesTitle == null) {
        break missingId;
      }

      id = R.id.smsWhiteListEditor;
      EditText smsWhiteListEditor = ViewBindings.findChildViewById(rootView, id);
      if (smsWhiteListEditor == null) {
        break missingId;
      }

      id = R.id.smsWhiteListLayout;
      LinearLayout smsWhiteListLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsWhiteListLayout == null) {
        break missingId;
      }

      id = R.id.smsWhiteListTitle;
      TextView smsWhiteListTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsWhiteListTitle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed. The cast throws ClassCastException if the
      // root passed to bind is not a ScrollView.
      return new FragmentConfigTelephonyBinding((ScrollView) rootView, blockIncomingCallsHint,
          blockIncomingCallsLayout, blockIncomingCallsSwitch, enableSmsHint, enableSmsLayout,
          enableSmsSwitch, message, messageClose, messageLayout, smsQuickAnswers,
          smsQuickAnswersLayout, smsQuickAnswersTitle, smsQuickPhrases, smsQuickPhrasesLayout,
          smsQuickPhrasesTitle, smsWhiteListEditor, smsWhiteListLayout, smsWhiteListTitle);
    }
    // getResourceName turns the numeric id into the form package:id/name. Example: if
    // enableSmsSwitch is absent, the five lookups before it pass and id stays
    // R.id.enableSmsSwitch. The message then ends with <package>:id/enableSmsSwitch.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view therefore fails here, with its name in the message, rather than showing up
    // later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
