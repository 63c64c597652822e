/*
 * Shows an edit dialog for an object's id, name, track color and user list, and returns the edited
 * object to the hosting activity. onCreateDialog picks the starting ObjectInfo, fills the views,
 * and attaches listeners that write each change straight into objectInfo and record it in
 * modFields. The color picker feeds the same two places through setTrackColor. OK checks the id
 * and name before calling ResultListener, and Cancel just closes the dialog.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.github.dhaval2404.colorpicker.MaterialColorPickerDialog
import com.github.dhaval2404.colorpicker.model.ColorShape
import org.json.JSONObject
import ru.ixsarix.lib.ColorFilter
import ru.ixsarix.lib.Logger
import ru.ixsarix.rosnavi_monitor.data.ObjectInfo

class ObjectInfoDialogFragment : DialogFragment() {
	
	/**
	 * The host activity must implement this, because the OK handler casts activity to it.
	 * modifiedFields uses only the keys "id", "name", "users_list" and "track_color".
	 */
	interface ResultListener {
		fun onObjectInfoDialogResult(dialogId: Int, objectInfo: ObjectInfo, modifiedFields: Map<String, String>)
	}
	
	companion object {
		const val TAG = "ObjectInfoDialogFragment"
		/**
		 * dialogId is passed back unchanged in the result. editableId only decides whether the id
		 * field is enabled.
		 */
		fun newInstance(dialogId: Int, titleText: String, objUid: Int, editableId: Boolean = false): ObjectInfoDialogFragment {
			val args = Bundle()
			args.putInt("dialog_id", dialogId)
			args.putString("title", titleText)
			args.putInt("object_uid", objUid)
			args.putBoolean("editable_id", editableId)
			
			val fragment = ObjectInfoDialogFragment()
			fragment.arguments = args
			return fragment
		}
		/**
		 * For an object not on the server yet: the dialog starts from objInfo's fields.
		 */
		fun newInstance(dialogId: Int, titleText: String, objInfo: ObjectInfo, editableId: Boolean): ObjectInfoDialogFragment =
			newInstance(dialogId, titleText, objInfo.uid, editableId).also { it.requireArguments().putString("object", objInfo.toJSONObject().toString()) }
	}
	
	private var dialogId: Int = 0
	private var objectUid: Int = 0
	private lateinit var objectInfo: ObjectInfo
	private lateinit var titleView: TextView
	private lateinit var nameEdit: EditText
	private lateinit var idEdit: EditText
	private lateinit var colorTitle: TextView
	private lateinit var colorView: TextView
	private lateinit var friendsEdit: EditText
	
	private val logTag = "Rosnavi.ObjectInfoDialog"
	private val logger: Logger = RosnaviApp.getLogger()
	private val client = RosnaviApp.getClient()
	
	private var trackColor: String = ""
	
	/**
	 * Holds only the fields the user changed. A later edit of the same field overwrites the
	 * earlier entry. The key stays even if the text is typed back to its start: name "A" → "AB" →
	 * "A" leaves name=A.
	 */
	private val modFields = mutableMapOf<String,String>()
	
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		log("create")
		val dialog: Dialog
		val inflater = layoutInflater
		val dialogView = inflater.inflate(R.layout.object_info_dialog_layout, null)
		
		val args = requireArguments()
		dialogId = args.getInt("dialog_id")
		objectUid = args.getInt("object_uid")
		// Edits are written into this instance as the user types; a listed object is copied, so Cancel
		// leaves the list as it was. An unknown uid yields the
		// object passed to newInstance, or a fresh ObjectInfo carrying only that uid.
		objectInfo = client.objectList.find { it.uid == objectUid }?.copy() ?: args.getString("object")?.let { ObjectInfo(JSONObject(it)) } ?: ObjectInfo(uid = objectUid)
		
		titleView = dialogView.findViewById(R.id.dialog_title)
		titleView.text = args.getString("title")
		// The text is set before the watcher is added, and the watcher compares against
		// objectInfo. So only real edits mark the field, shown by the red icon.
		idEdit = dialogView.findViewById<EditText>(R.id.id_edit).also {
			it.setText(objectInfo.id)
			it.isEnabled = args.getBoolean("editable_id")
			it.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
				override fun afterTextChanged(txt: Editable?) {
					val newId = txt.toString()
					if (newId != objectInfo.id) {
						objectInfo.id = newId
						modFields["id"] = newId
						idEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.id_red_32, 0, 0, 0)
					}
				}
			})
		}
		nameEdit = dialogView.findViewById<EditText>(R.id.name_edit).also {
			it.setText(objectInfo.name)
			it.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
				override fun afterTextChanged(txt: Editable?) {
					val newName = txt.toString()
					if (newName != objectInfo.name) {
						objectInfo.name = newName
						modFields["name"] = newName
						nameEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.object_red_32, 0, 0, 0)
					}
				}
			})
		}
		
		colorTitle = dialogView.findViewById<TextView>(R.id.color_title).also { textView -> textView.setOnClickListener {
			chooseColor()
		}}
		colorView = dialogView.findViewById<TextView>(R.id.color_view).also { colorView ->
			colorView.setOnClickListener {
				chooseColor()
			}
		}
		// This must run after colorView is bound, since setTrackColor tints that view's
		// background.
		setTrackColor(objectInfo.trackColor)
		friendsEdit = dialogView.findViewById<EditText>(R.id.friends_edit).also { edit ->
			edit.setText(objectInfo.usersList)
			edit.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
				override fun afterTextChanged(txt: Editable?) {
					val newUsers = txt.toString()
					if (newUsers != objectInfo.usersList) {
						objectInfo.usersList = newUsers
						modFields["users_list"] = newUsers
						friendsEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friends_red_32, 0, 0, 0)
					}
				}
			})
		}
		
		val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialog_Theme)
		dialog = builder
			.setView(dialogView)
			.setPositiveButton(R.string.ok) { _, _ -> }
			.setNegativeButton(R.string.cancel) { _, _ -> }
			.create().also {
				// The positive button's click listener is replaced once the dialog is shown.
				// Otherwise the builder's empty handler would dismiss the dialog on every click,
				// even when a check fails.
				it.setOnShowListener { di ->
					(di as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
						log("click: ok")
						
						val id = idEdit.text.toString()
						// The id must start with "akwt-" or "espt-", ignoring case. For example,
						// "AKWT-7" passes, while "gps-7" puts an error on the field and keeps the
						// dialog open.
						if ( id.isEmpty() || !id.startsWith("akwt-", true) && !id.startsWith("espt-", true) ) {
							log("  x: bad id [${id}]")
							idEdit.error = resources.getText(R.string.create_object_bad_id)
							return@setOnClickListener
						}
						
						val name = nameEdit.text.toString()
						if ( name.isEmpty() ) {
							log("  x: name is empty")
							nameEdit.error = resources.getText(R.string.create_object_bad_name)
							return@setOnClickListener
						}
						
						log("  -> set result")
						
						// передаем объект (тот же тут же исправленный), в качестве результата
						(activity as ResultListener).onObjectInfoDialogResult(dialogId, objectInfo, modFields)
						di.dismiss()
					}
				}
			}
		return dialog
	}
	
	/**
	 * Stores the string even when it is empty or cannot be parsed. Only a string that
	 * Color.parseColor accepts, such as "#FF0000", tints the swatch. A parse failure is only
	 * logged and leaves the previous tint.
	 */
	private fun setTrackColor(hexColor: String) {
		trackColor = hexColor
		if ( hexColor.isNotEmpty() )
			try {
				val colorInt = Color.parseColor(hexColor)
				colorView.background.setTint(colorInt)
			} catch (e: Exception) {
				log("  X: ${e.message}")
			}
	}
	
	/**
	 * The picker opens on objectInfo's current color. A pick updates the swatch, records
	 * track_color and marks the color title red, in the same way the text fields mark their edits.
	 */
	private fun chooseColor() {
		MaterialColorPickerDialog
			.Builder(requireContext())
			.setTitle(R.string.create_color_hint)
			.setColorShape(ColorShape.SQAURE)
			.setColors(ColorFilter.stdColors)
			.setDefaultColor(objectInfo.trackColor)
			.setColorListener { _, colorHex ->
				setTrackColor(colorHex)
				// Unlike the text fields, a pick is recorded even when it equals the current
				// color.
				modFields["track_color"] = colorHex
				objectInfo.trackColor = colorHex
				colorTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brush_red_32, 0, 0, 0)
			}
			.show()
	}
	
	/**
	 * Every message goes to the shared logger under one fixed tag, so all output from this dialog
	 * can be filtered together.
	 */
	private fun log(msg: String) {
		logger.d(logTag, msg)
	}
	
}
