package app.timepicker

/**
 * Plain holder for one time entry; every field starts empty or zero.
 */
class TimeRecord {

    var timestamp: Long = 0
    var name = ""
    var startTime = ""
    var endTime = ""
    var time = ""
    var description = ""

    // Selection state is not stored.
    fun setSelected(selected: Boolean) {

    }
}
