package app.datepicker.listener

/**
 * Called when the user picks a date
 */
interface OnDateSelectedListener {
    /**
     * The month is one-based, for example 3 for March.
     */
    fun onDateSelected(day: Int, month: Int, year: Int)
}
