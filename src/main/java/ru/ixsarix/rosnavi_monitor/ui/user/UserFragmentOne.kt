/*
 * Shows the logged-in user's profile for editing. Login and token are read-only and are copied to
 * the clipboard on tap, while name, email, chat id, password and time zone are editable. Each edit
 * goes into the activity-scoped view model's changedFields map, which also fills the fields when
 * the view is rebuilt. Edits turn the field's hints red and reveal the save menu item. Saving
 * checks name and password, sends the map through the client's updateUser, and closes the activity
 * on code 200. With no user info it shows a message and finishes the activity.
 */
package ru.ixsarix.rosnavi_monitor.ui.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle

import com.google.android.material.textfield.TextInputLayout

import kotlin.math.abs

import ru.ixsarix.rosnavi_monitor.BasicFragment
import ru.ixsarix.rosnavi_monitor.R
import ru.ixsarix.rosnavi_monitor.databinding.FragmentUserOneBinding

class UserFragmentOne: BasicFragment("User.One") {
  private lateinit var binding: FragmentUserOneBinding
  private val viewModel: UserViewModel by activityViewModels()
  /**
   * Stays false until the block posted at the end of onCreateView runs, so onChange ignores text
   * changes that arrive during setup instead of counting them as edits.
   */
  private var isCreated = false
  private var saveMenuItem: MenuItem? = null
  private var clipboard: ClipboardManager? = null
  private lateinit var redColor: ColorStateList

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    log("create view")
    binding = FragmentUserOneBinding.inflate(inflater, container, false)
    clipboard = ContextCompat.getSystemService(ctx, ClipboardManager::class.java)

    // The provider is tied to the view lifecycle at RESUMED, so its items show only while this
    // view is resumed and go away with the view.
    requireActivity().addMenuProvider(object : MenuProvider {
      override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.user_menu_one, menu)
        saveMenuItem = menu.findItem(R.id.user_menu_save)
        // Save stays hidden until onChange sees the first real edit.
        saveMenuItem?.isVisible = false
      }

      override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        log("menu: ${menuItem.title}")
        if (menuItem.itemId == R.id.user_menu_save) {
          saveChanges()
        }
        // Returning false leaves the event unconsumed even after a save.
        return false
      }
    }, viewLifecycleOwner, Lifecycle.State.RESUMED)

    redColor = ctx.resources.getColorStateList(R.color.red, ctx.theme)

    // When userInfo is null the block is skipped and control falls through to the not-logged-in
    // exit below.
    client.userInfo?.let { user ->
      with(binding) {
        login.text = user.login
        login.setOnClickListener {
          copy("login", login.text.toString())
        }
        apiToken.text = user.token
        apiToken.setOnClickListener {
          copy("token", apiToken.text.toString())
        }
        // A pending edit in the map wins over the server value, because getOrDefault uses the
        // user's value only when the key is absent.
        name.setText(viewModel.changedFields.value?.getOrDefault("name", user.name))
        name.addTextChangedListener(object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
          override fun afterTextChanged(s: Editable?) { onChange("name", s.toString(), nameLayout)}
        })
        email.setText(viewModel.changedFields.value?.getOrDefault("email", user.email))
        email.addTextChangedListener(object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
          override fun afterTextChanged(s: Editable?) { onChange("email", s.toString(), emailLayout)}
        })
        tgId.setText(viewModel.changedFields.value?.getOrDefault("t_chat_id", user.tgChatId))
        tgId.addTextChangedListener(object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
          override fun afterTextChanged(s: Editable?) { onChange("t_chat_id", s.toString(), tgIdLayout)}
        })
        // The password is never filled from user info, so it starts empty unless an edit is
        // pending.
        password.setText(viewModel.changedFields.value?.getOrDefault("password",""))
        password.addTextChangedListener(object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
          override fun afterTextChanged(s: Editable?) { onChange("password", s.toString(), passwordLayout)}
        })
        // time zone offset is kept in seconds and shown as ±HH:MM; a pending edit that is no offset is shown as typed
        val tzEdit = viewModel.changedFields.value?.get("tz")
        // A pending numeric edit is taken as seconds; otherwise the user's own offset is used.
        val tzSc = tzEdit?.toIntOrNull() ?: user.tz
        // Kotlin's / and % keep the sign, so each part goes through abs. For example 19800 gives
        // "+05:30" and -12600 gives "-03:30".
        tz.setText(if (tzEdit != null && tzEdit.toIntOrNull() == null) tzEdit else "%c%02d:%02d".format(if(tzSc < 0) '-' else '+', abs(tzSc / 3600), abs(tzSc % 3600 / 60)))
        tz.addTextChangedListener(object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
          override fun afterTextChanged(s: Editable?) {
            // ±HH:MM is stored (and sent) in seconds, as the server gives it; other text as typed
            val m = Regex("""([+-]?)(\d{1,2}):(\d{2})""").matchEntire(s.toString().trim())
            // A match is turned back into seconds with the sign applied last, e.g. "-03:30" gives
            // (3*3600 + 30*60) * -1 = -12600 and "5:30" gives 19800; text that does not match,
            // such as "5h", is stored unchanged.
            onChange("tz", m?.let { (it.groupValues[2].toInt() * 3600 + it.groupValues[3].toInt() * 60) * (if (it.groupValues[1] == "-") -1 else 1) }?.toString() ?: s.toString(), tzLayout)
          }
        })
        // Posted so it runs after this setup pass, then re-marks in red every field whose key is
        // already in the map.
        handler.post {
          isCreated = true
          viewModel.changedFields.value?.forEach { (key, _) ->
            (when(key) {
              "tz" -> binding.tzLayout
              "name" -> binding.nameLayout
              "email" -> binding.emailLayout
              "t_chat_id" -> binding.tgIdLayout
              "password" -> binding.passwordLayout
              else -> null
            })?.apply {
              hintTextColor = redColor
              defaultHintTextColor = redColor
              tag = 1
            }
          }
        }
        return root
      }
    }

    snack(R.string.user_not_logged_in)
    requireActivity().finish()
    return null
  }

  /**
   * Records one field's edit and marks its layout; it does nothing before isCreated is set.
   */
  private fun onChange(key: String, value: String, layout: TextInputLayout) {
    if(!isCreated) return
    // If the map is null the edit is lost, yet the layout is still marked and save still appears.
    viewModel.changedFields.value?.let { map -> map[key] = value }
    with(layout) {
      hintTextColor = redColor
      defaultHintTextColor = redColor
      // Clearing the error removes any message left by a failed save check.
      error = ""
      tag = 1
    }
    saveMenuItem?.isVisible = true
  }

  /**
   * Only keys present in the map are checked, so an untouched name or password is not checked.
   * Whitespace-only values are rejected, but the map is sent untrimmed, because the trimmed copies
   * serve only the checks. Returns false when nothing is sent.
   */
  private fun saveChanges(): Boolean {
    log("save changes")
    val fields = viewModel.changedFields.value
    if(fields == null) {
      log("  x: no fields")
      return false
    }
    fields["name"]?.trim()?.apply {
      if(isEmpty()) {
        log("  x: empty name")
        binding.nameLayout.error = getString(R.string.user_error_empty_name)
        return false
      }
    }
    fields["password"]?.trim()?.apply {
      if(isEmpty()) {
        log("  x: empty password")
        binding.passwordLayout.error = getString(R.string.user_error_empty_password)
        return false
      }
    }
    // The reply is passed to handler.post before showing the snack or finishing.
    client.updateUser(fields) { code, msg ->
      log("  -> $code $msg")
      handler.post {
        snack(if(code == 200u) R.string.user_info_update_success else R.string.user_info_update_error)
        // Only 200 closes the screen; on any other code the edits stay in the map for another try.
        if(code == 200u) requireActivity().finish()
      }
    }
    return true
  }

  /**
   * Nothing is copied and false is returned when there is no clipboard service or the text is
   * empty.
   */
  private fun copy(lbl: String, txt: String): Boolean {
    log("copy $lbl to clipboard")
    if(clipboard == null) {
      log("  x: clipboard is null")
      return false
    }
    if(txt.isEmpty()) {
      log("  x: text os empty")
      return false
    }
    clipboard?.setPrimaryClip(ClipData.newPlainText(lbl, txt))
    snack(R.string.copied_to_clipboard)
    return true
  }
}
