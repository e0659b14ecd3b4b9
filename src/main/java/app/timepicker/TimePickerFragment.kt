/*
 * Shows a TimePickerDialog preset from a stored "h : m : AM/PM" time and passes the chosen hour
 * and minute to an OnTimeSelectedListener. showPicker stores the theme, clock mode, listener, old
 * time and TimeUtils, and onCreateDialog reads them when the fragment manager builds the dialog,
 * converting the old time to 24-hour numbers through TimeUtils.parseTime.
 */
package app.timepicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.datepicker.listener.OnTimeSelectedListener

class TimePickerFragment : DialogFragment(),
    TimePickerDialog.OnTimeSetListener {

    private var theme = 0
    private var is24Hour = false

    // Null in a fragment that the system recreated, after a rotation or a process restore.
    private var listener: OnTimeSelectedListener? = null

    private var timeUtils: TimeUtils = TimeUtils()

    private var oldTime = ""

    fun showPicker(manager: FragmentManager?,
                   tag: String?,
                   theme: Int,
                   listener: OnTimeSelectedListener,
                   oldTime: String,
                   timeUtil: TimeUtils,
                   is24Hour: Boolean) {

        this.theme = theme
        this.is24Hour = is24Hour
        // show commits the transaction without running it at once, so listener, oldTime and
        // timeUtils set below are in place when onCreateDialog reads them.
        super.show(manager!!, tag)

        this.listener = listener
        this.oldTime = oldTime
        this.timeUtils = timeUtil
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        var hour = 0
        var min = 0

        try {
            // With false the parts stay 24-hour, e.g. "2 : 30 : PM" gives hour 14 and minute 30,
            // and an empty oldTime gives the current time.
            val oldTime = timeUtils.parseTime(oldTime, false)

            if (oldTime[0] != "")
                hour = Integer.parseInt(oldTime[0])
            else
                hour = 0

            if (oldTime[1] != "")
                min = Integer.parseInt(oldTime[1])
            else
                min = 0

        } catch (e: Exception) {
            // A malformed time such as "abc" comes back from parseTime unparsed and fails here;
            // hour keeps any value set before the failure and minute becomes 0.
            min = 0
        }

        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(activity, theme, this, hour, min, is24Hour)
    }

    /**
     * hourOfDay is 0–23 whatever is24Hour is; it is passed through onTimeSelected as-is.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // With no listener the chosen time is dropped.
        listener?.onTimeSelected(hourOfDay, minute)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
