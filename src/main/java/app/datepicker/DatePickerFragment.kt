package app.datepicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.datepicker.listener.OnDateSelectedListener
import java.util.Calendar

/**
 * This shows the Date picker dialog
 */
class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var dateListener: OnDateSelectedListener? = null
    private var calendar: Calendar? = null
    private var themeResId: Int = 0
    private var allowFuture = true // when false, only past dates can be picked

    /**
     * Shows the date picker dialog
     */
    fun showPicker(manager: FragmentManager?, tag: String?, themeResId: Int, listener: OnDateSelectedListener?, calendar: Calendar?) {
        // theme used when the dialog is created
        this.themeResId = themeResId
        // manager must be non-null or this throws. The listener and calendar are assigned after
        // show(), before onCreateDialog reads them.
        super.show(manager!!, tag)
        dateListener = listener
        this.calendar = calendar
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no calendar given, the dialog opens on today.
        val cal = calendar ?: Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val dialog = if (allowFuture){
            DatePickerDialog(activity!!, themeResId, this, year, month, day)
        }else{
            // only allow past dates if it's not allowing future dates
            DatePickerDialog(activity!!, themeResId, this, year, month, day).apply {
                // The upper bound is the moment of creation, so today itself can still be picked.
                datePicker.maxDate = System.currentTimeMillis()
            }
        }

        return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based. Adding one reports March as 3 rather than 2.
        // A fragment that the system recreated has no listener, so its pick goes nowhere.
        dateListener?.onDateSelected(dayOfMonth, month+1, year)
    }
}
