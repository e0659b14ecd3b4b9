package app.datepicker.listener

interface OnTimeSelectedListener {
    /**
     * The hour is 0–23, as the time picker reports it.
     */
    fun onTimeSelected(hour: Int, minute: Int)
}
