package app.datepicker.listener

interface OnMonthSelectedListener {
    /**
     * A month and year are reported with no day.
     */
    fun onMonthSelected(month: Int, year: Int)
}
