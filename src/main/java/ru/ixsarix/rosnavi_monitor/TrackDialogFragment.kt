/*
 * Shows a dialog for picking a track time range as two date and time pairs plus two options, and
 * reports the choice to a callback and to the host activity. onCreateDialog loads the last saved
 * range from preferences, fills four edits, and wires a shared touch listener that opens pickers,
 * plus preset buttons that rewrite the range through onClickButton. On OK the edit texts are
 * parsed back into fromDateTime and toDateTime, reported, and saved for the next opening.
 * newInstance stores action, title and sensor flag in arguments, which onCreateDialog reads.
 */
package ru.ixsarix.rosnavi_monitor

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ru.ixsarix.lib.expand
import ru.ixsarix.lib.toDate
import ru.ixsarix.lib.toStringFmt
import ru.ixsarix.lib.toVisibility
import ru.ixsarix.lib.trim

/**
 * All constructor parameters have defaults, so the class also has a no-arg constructor; a fragment
 * recreated that way gets titleId 0 and a null resultCallback, and only the arguments bundle
 * carries values across.
 */
class TrackDialogFragment(
    private val titleId: Int = 0,
    val resultCallback: ((TrackDialogAction,Date,Date,Boolean,Boolean) -> Unit)? = null
                          ) : DialogFragment() {
    private val logTag = "Rosnavi.TrackDialog"
    private val logger = RosnaviApp.getLogger()
    private val preferences = RosnaviApp.getPreferences()
    private lateinit var titleView: TextView
    /**
     * Date(0) is only a placeholder until onCreateDialog fills the range; a stored 0 in
     * preferences likewise means no saved range.
     */
    private var fromDateTime: Date = Date(0)
    private var toDateTime: Date = Date(0)
    private lateinit var fromDateEdit: EditText
    private lateinit var toDateEdit: EditText
    private lateinit var fromTimeEdit: EditText
    private lateinit var toTimeEdit: EditText
    private lateinit var doNotMarkupCheckBox: CheckBox
    private lateinit var includeSensorsCheckBox: CheckBox

    /**
     * A host activity implementing this gets the same values as resultCallback; when both are
     * present, both are called.
     */
    @Suppress("UNUSED")
    interface ResultListener {
        fun onTrackDialogResult(action: TrackDialogAction, date1: Date, date2: Date, markup: Boolean, sensors: Boolean)
    }

    // opens a date or time picker for the touched edit, depending on its input type
    val pickerTouchListener = View.OnTouchListener { view, motionEvent ->
        val c = Calendar.getInstance()
        // Pickers open only on ACTION_UP, and the listener returns true for every event, so the
        // edit's own touch handling never sees the touch.
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            // The cast holds because this listener is only attached to the four EditText fields.
            val edit = view as EditText
            log("touch: ${edit.text}")
            // The choice rests on the inputType bits set in the layout: for example a date edit
            // has TYPE_CLASS_DATETIME (0x04) with TYPE_DATETIME_VARIATION_DATE (0x10), so both
            // checks pass; a time edit carries 0x20 and falls to the else branch.
            if ( edit.inputType and InputType.TYPE_CLASS_DATETIME != 0 ) {
                if ( edit.inputType and InputType.TYPE_DATETIME_VARIATION_DATE != 0 ) {
                    var date = edit.text.toString().toDate( "dd.MM.yyyy" )
                    c.time = date
                    val picker = DatePickerDialog(
                        requireContext(),
                        { _, year, month, dayOfMonth ->
                            edit.setText(String.format(Locale.ROOT, "%02d.%02d.%04d", dayOfMonth, month+1, year))
                        },
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DATE)
                    )
                    picker.show()
                } else if ( edit.inputType and InputType.TYPE_DATETIME_VARIATION_TIME != 0 ) {
                    // Only hour and minute of the parsed value are used to seed the 24-hour
                    // picker.
                    var date = edit.text.toString().toDate( "HH:mm" )
                    c.time = date
                    val picker = TimePickerDialog(
                        requireContext(),
                        { _, hours, minutes ->
                            edit.setText(String.format(Locale.ROOT, "%02d:%02d", hours, minutes))
                        },
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        true
                                                     )
                    picker.show()
                }
            }
        }
        true
    }

    /**
     * Any stored value with no matching TrackDialogAction falls back to Show.
     */
    private fun Int.toAction(): TrackDialogAction = TrackDialogAction.values().find { it.value == this } ?: TrackDialogAction.Show

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments give 0, which maps through toAction like any other value.
        val action = ( arguments?.getInt("action") ?: 0 ).toAction()
        log( "create, action=${action}" )
        val c = Calendar.getInstance()
        // The previous OK saved this range; with nothing saved, the current time passed through
        // trim() and expand() is used instead.
        fromDateTime = Date(preferences.getLong("track_from_date", 0))
        if ( fromDateTime.time == 0L ) fromDateTime = c.time.trim()
        toDateTime = Date(preferences.getLong("track_to_date", 0))
        if ( toDateTime.time == 0L ) toDateTime = c.time.expand()
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.track_dialog_layout, null)
        titleView = layout.findViewById(R.id.dialog_title)
        val title = arguments?.getString("title") ?: ""
        val titleIdRes = arguments?.getInt("title_id") ?: 0
        // A plain title wins. Otherwise the constructor id, and then the id from arguments, which
        // survives recreation.
        if ( title.isNotEmpty() )
            titleView.text = title
        else if ( titleId > 0 )
            titleView.setText( titleId )
        else if ( titleIdRes > 0 )
            titleView.setText( titleIdRes )
        fromDateEdit = layout.findViewById(R.id.id_edit)
        fromDateEdit.setOnTouchListener( pickerTouchListener )
        fromTimeEdit = layout.findViewById(R.id.from_time)
        fromTimeEdit.setOnTouchListener( pickerTouchListener )
        toDateEdit = layout.findViewById(R.id.name_edit)
        toDateEdit.setOnTouchListener( pickerTouchListener )
        toTimeEdit = layout.findViewById(R.id.to_time)
        toTimeEdit.setOnTouchListener( pickerTouchListener )
        fromDateTime.setDateTime( fromDateEdit, fromTimeEdit )
        toDateTime.setDateTime( toDateEdit, toTimeEdit )
        doNotMarkupCheckBox = layout.findViewById(R.id.do_not_markup_checkbox)
        // Both checkboxes share one visibility rule driven by whether the action is Period; the
        // do-not-markup box gets no initial state from arguments.
        doNotMarkupCheckBox.visibility = (action != TrackDialogAction.Period).toVisibility()
        includeSensorsCheckBox = layout.findViewById(R.id.include_sensors_checkbox)
        includeSensorsCheckBox.visibility = (action != TrackDialogAction.Period).toVisibility()
        includeSensorsCheckBox.isChecked = arguments?.getBoolean( "include_sensors", false ) ?: false
        // The safe call lets the layout omit any of these buttons without failing.
        for ( buttonId in listOf(
            R.id.one_hour_button,
            R.id.three_hour_button,
            R.id.six_hour_button,
            R.id.today_button,
            R.id.yesterday_button,
            R.id.week_button,
            R.id.pre_week_button,
            R.id.month_button,
            R.id.pre_month_button
                                ) ) {
            layout.findViewById<Button>( buttonId )?.setOnClickListener { onClickButton(it) }
        }

        val builder = AlertDialog.Builder( requireActivity(), R.style.AlertDialog_Theme )
            .setView(layout)
            .setPositiveButton(R.string.ok) { _, _ ->
                val date1 = fromDateEdit.text.toString()
                val time1 = fromTimeEdit.text.toString()
                // Date and time are joined with a space to match the combined "dd.MM.yyyy HH:mm"
                // pattern below.
                val fromDateString = "$date1 $time1"
                fromDateTime = fromDateString.toDate( "dd.MM.yyyy HH:mm" )
                val date2 = toDateEdit.text.toString()
                val time2 = toTimeEdit.text.toString()
                val toDateString = "$date2 $time2"
                toDateTime = toDateString.toDate( "dd.MM.yyyy HH:mm" )
                // The markup flag passed on is the inverse of the do-not-markup checkbox.
                if ( resultCallback != null ) {
                    resultCallback.invoke(
                        action,
                        fromDateTime,
                        toDateTime,
                        !doNotMarkupCheckBox.isChecked,
                        includeSensorsCheckBox.isChecked
                                         )
                }
                if ( activity is ResultListener ) {
                    (activity as ResultListener).onTrackDialogResult(
                            action,
                            fromDateTime,
                            toDateTime,
                            !doNotMarkupCheckBox.isChecked,
                            includeSensorsCheckBox.isChecked
                                                                    )
                }
                // The range is saved only after reporting, and only on OK; cancelling leaves the
                // stored range unchanged.
                preferences.edit()
                    .putLong("track_from_date", fromDateTime.time)
                    .putLong("track_to_date", toDateTime.time)
                    .apply()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
        return builder.create()
    }

    /**
     * Writes one Date into a date edit and a time edit, using the same patterns the listener and
     * OK handler parse; a null edit is skipped.
     */
    private fun Date.setDateTime( dateEdit: EditText?, timeEdit: EditText? ) {
        dateEdit?.setText( toStringFmt("dd.MM.yyyy") )
        timeEdit?.setText( toStringFmt("HH:mm") )
    }

    /**
     * Presets compute the range from the current time and then overwrite all four edits, replacing
     * anything typed before.
     */
    private fun onClickButton( view: View ) {
        // Weeks run Monday to Sunday whatever the locale's first day of week.
        val cal = Calendar.getInstance().apply { firstDayOfWeek = Calendar.MONDAY }
        when (view.id) {
            R.id.one_hour_button -> {
                // The end is now and the start is one hour earlier; Calendar.add carries across
                // midnight, so 00:30 gives 23:30 of the previous day.
                toDateTime = cal.time
                cal.add(Calendar.HOUR_OF_DAY, -1)
                fromDateTime = cal.time
            }
            R.id.three_hour_button -> {
                toDateTime = cal.time
                cal.add(Calendar.HOUR_OF_DAY, -3)
                fromDateTime = cal.time
            }
            R.id.six_hour_button -> {
                toDateTime = cal.time
                cal.add(Calendar.HOUR_OF_DAY, -6)
                fromDateTime = cal.time
            }
            R.id.today_button -> {
                fromDateTime = cal.time.trim()
                toDateTime = cal.time.expand()
            }
            R.id.yesterday_button -> {
                cal.add(Calendar.DAY_OF_YEAR, -1)
                fromDateTime = cal.time.trim()
                toDateTime = cal.time.expand()
            }
            R.id.week_button -> {
                // Because weeks start on Monday, setting DAY_OF_WEEK on a Sunday moves back six
                // days, not forward one.
                toDateTime = cal.time.expand()
                // Calendar.MONDAY is the first day of the week set above.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                fromDateTime = cal.time.trim()
            }
            R.id.pre_week_button -> {
                // Stepping WEEK_OF_YEAR back one and then choosing Monday gives last week's Monday
                // at the same time of day before trim().
                cal.set(Calendar.WEEK_OF_YEAR, cal.get(Calendar.WEEK_OF_YEAR)-1)
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                fromDateTime = cal.time.trim()
                // Sunday is taken within the same week as the Monday above.
                cal.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY )
                toDateTime = cal.time.expand()
            }
            R.id.month_button -> {
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH))
                // Going to day 1 and then to getActualMaximum gives the month's real length, for
                // example day 30 in a 30-day month or 28 or 29 in February.
                cal.set(Calendar.DAY_OF_MONTH, 1)
                fromDateTime = cal.time.trim()
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                toDateTime = cal.time.expand()
            }
            R.id.pre_month_button -> {
                // In January this sets MONTH to -1, which the default lenient Calendar treats as
                // December of the previous year, whose maximum day is 31.
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)-1)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                fromDateTime = cal.time.trim()
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                toDateTime = cal.time.expand()
            }
            else -> return
        }
        // Only recognised buttons reach this point; any other id returns before the edits are
        // touched.
        fromDateTime.setDateTime( fromDateEdit, fromTimeEdit )
        toDateTime.setDateTime( toDateEdit, toTimeEdit )
        log( "set range: ${fromDateEdit.text} ${fromTimeEdit.text} ... ${toDateEdit.text} ${toTimeEdit.text}" )
    }


    /**
     * Every message goes through the application logger under this class's tag.
     */
    private fun log( msg: String ) {
        logger.d( logTag, msg )
    }

    companion object {
        const val TAG = "TrackDialogFragment"
        /**
         * titleId is given both to the constructor and to the arguments so a recreated fragment
         * still finds it; the callback is kept only in the constructor and is not restored.
         */
        fun newInstance(
            action         : TrackDialogAction,
            needSensors    : Boolean = false,
            titleId        : Int = R.string.track_dialog_title,
            title          : String = "",
            callback       : ((TrackDialogAction,Date,Date,Boolean,Boolean) -> Unit)? = null
                       ) : TrackDialogFragment {
            val fragment = TrackDialogFragment( titleId, callback )
            val args = Bundle()
            args.putInt( "action", action.value )
            args.putBoolean("include_sensors", needSensors )
            args.putInt( "title_id", titleId )
            // A non-empty title overrides both title ids in onCreateDialog.
            args.putString( "title", title )
            fragment.arguments = args
            return fragment
        }
    }
}
