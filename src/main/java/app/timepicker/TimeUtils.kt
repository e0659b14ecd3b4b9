/*
 * Converts between "h : m : AM/PM" time strings and hour and minute numbers, measures the time
 * between two clock times, and totals a list of "hh : mm" durations. parseTime turns stored
 * 12-hour text into 24-hour parts, while formatTime and formatTimeParts turn 24-hour numbers back
 * into zero-padded "hh : mm : AM/PM" text. The class holds no state, so one instance can be
 * shared. parseTime swallows bad numbers and returns whatever parts it had, whereas
 * formatTimeParts lets a NumberFormatException escape.
 */
package app.timepicker

import java.util.ArrayList
import java.util.Calendar

class TimeUtils {

    // Sums "hh : mm" entries; returns [number of valid entries, hours, minutes].
    fun sumDurations(timeList: ArrayList<String>): Array<String>? {

        // An empty list gives null rather than a zero total.
        if (timeList.size == 0) {
            return null
        }

        var hour = 0
        var min = 0
        var temp: String
        var invalidRecord = 0

        for (i in timeList.indices) {

            temp = timeList[i]
            temp = temp.trim()

            // Entries without the " : " separator are left out of the count; an entry with the
            // separator but a non-numeric part still counts and adds nothing for that part.
            if (temp.contains(" : ")) {
                val hourMin = temp.split(" : ").toTypedArray()

                try {
                    hour += Integer.parseInt(hourMin[0])
                } catch (e: NumberFormatException) {
                }

                try {
                    min += Integer.parseInt(hourMin[1])

                    // Minutes carry into hours after each entry, e.g. "01 : 45" then "00 : 30"
                    // reaches 75 minutes, leaving 15 and hour 2.
                    if (min > 59) {
                        min -= 60
                        hour++
                    }
                } catch (e: NumberFormatException) {
                }

            } else {
                invalidRecord++
            }
        }

        val hours: String
        if (hour == 0)
            hours = "00"
        else if (hour < 10)
            hours = "0$hour"
        else
            hours = hour.toString()

        val mins: String
        if (min == 0)
            mins = "00"
        else if (min < 10)
            mins = "0$min"
        else
            mins = min.toString()

        temp = (timeList.size - invalidRecord).toString()

        return arrayOf(temp, hours, mins)
    }

    // Returns the time between start and end as "hh : mm".
    fun calculateDuration(hour1: Int, min1: Int, hour2: Int, min2: Int, ttStart: String, ttEnd: String): String {

        var hour1 = hour1
        var hour2 = hour2

        // 12 AM becomes hour 0. Noon arriving as 24 with PM becomes 12.
        if (ttStart == "AM" && hour1 == 12)
            hour1 -= 12

        if (ttEnd == "AM" && hour2 == 12)
            hour2 -= 12

        if (ttStart == "PM" && hour1 == 24)
            hour1 -= 12

        if (ttEnd == "PM" && hour2 == 24)
            hour2 -= 12

        // Example with AM start and PM end: 9:45 to 13:15 gives hours 4 and mins -30, and the
        // borrow below turns that into "03 : 30".
        var hours = hour2 - hour1
        var mins = min2 - min1

        if (mins < 0) {
            --hours
            mins += 60
        }

        // An end before the start clamps to "00 : 00" instead of wrapping past midnight, as does a
        // PM start with an AM end below.
        if (hours < 0) {
            hours = 0
            mins = 0
        }

        if (mins < 0)
            mins = 0

        if (ttStart == "PM" && ttEnd == "AM") {
            hours = 0
            mins = 0
        }

        var time: String

        if (hours == 0)
            time = "00"
        else if (hours < 10)
            time = "0$hours"
        else
            time = hours.toString()

        if (mins == 0)
            time += " : 00"
        else if (mins < 10)
            time += " : 0$mins"
        else
            time += " : $mins"

        return time
    }

    // Splits "h : m : AM/PM" into 24-hour parts, using the current time when empty;
    // convertTo12Hour zero-pads the parts and shows midnight as 12.
    fun parseTime(time: String, convertTo12Hour: Boolean): Array<String> {

        var hour: Int
        var min: Int
        var TT: String
        var timeTemp: String

        var hourMin = arrayOf("", "", "")

        try {

            val calendar = Calendar.getInstance()

            // With no input the current time is used: HOUR_OF_DAY gives a 24-hour hour and AM_PM
            // picks the marker.
            if (time.trim() == "") {

                hour = calendar.get(Calendar.HOUR_OF_DAY)
                min = calendar.get(Calendar.MINUTE)

                val timeInMills = calendar.get(Calendar.AM_PM)

                if (timeInMills == 0)
                    TT = "AM"
                else
                    TT = "PM"

                timeTemp = "$hour"
                timeTemp += " : $min"
                timeTemp += " : $TT"

                hourMin = timeTemp.split(" : ").toTypedArray()

            } else {

                // The input must hold three parts split by " : "; e.g. "2 : 05 : PM" becomes
                // ["14", "5", "PM"], the minutes losing their padding.
                hourMin = time.trim().split(" : ").toTypedArray()

                hour = Integer.parseInt(hourMin[0])
                min = Integer.parseInt(hourMin[1])
                TT = hourMin[2]

                // PM adds 12 to every hour but 12, so 12 PM stays 12.
                if (hour == 12 && TT == "AM")
                    hour = 0
                else if (TT == "PM" && hour != 12)
                    hour = 12 + hour

                hourMin = arrayOf(hour.toString(), min.toString(), TT)
            }

            // Only hour 0 with AM changes value; other hours stay 24-hour, so ["14", "5", "PM"]
            // becomes ["14", "05", "PM"].
            if (convertTo12Hour) {

                hour = Integer.parseInt(hourMin[0])
                min = Integer.parseInt(hourMin[1])
                TT = hourMin[2]

                if (hour == 0 && TT == "AM")
                    hour = 12

                timeTemp = if (hour < 10)
                    "0$hour"
                else
                    "$hour"

                val minText = if (min == 0)
                    "00"
                else if (min < 10)
                    "0$min"
                else
                    "$min"

                hourMin = arrayOf(timeTemp, minText, TT)
            }

        } catch (e: NumberFormatException) {

        }

        // After a NumberFormatException the last assigned parts come back, e.g. "abc" returns
        // ["abc"].
        return hourMin
    }

    /**
     * The marker follows the 24-hour hour, then formatTimeParts does the 12-hour conversion, e.g.
     * (15, 30) gives "03 : 30 : PM" and (0, 7) gives "12 : 07 : AM".
     */
    fun formatTime(hour: Int, min: Int): String {

        val time12Hr = arrayOf("", "", "")

        try {
            time12Hr[0] = hour.toString()
            time12Hr[1] = min.toString()

            if (hour > 11)
                time12Hr[2] = "PM"
            else
                time12Hr[2] = "AM"

        } catch (e: Exception) {

        }

        return formatTimeParts(time12Hr)
    }

    /**
     * Fills blank parts in the caller's array with "0", "0" and "AM", then maps hours above 12
     * down by 12 with PM and hour 0 to 12, while hour 12 keeps the given marker.
     */
    fun formatTimeParts(time: Array<String>): String {

        var time12hrFormat: String

        if (time[0] == "")
            time[0] = "0"

        if (time[1] == "")
            time[1] = "0"

        if (time[2] == "")
            time[2] = "AM"

        var hour = Integer.parseInt(time[0])
        val min = Integer.parseInt(time[1])

        if (hour > 12) {
            hour -= 12
            time[2] = "PM"
        } else if (hour == 0)
            hour = 12

        if (hour < 10)
            time12hrFormat = "0$hour"
        else
            time12hrFormat = "$hour"

        time12hrFormat += if (min == 0)
            " : 00"
        else if (min < 10)
            " : 0$min"
        else
            " : $min"

        time12hrFormat += " : " + time[2]

        return time12hrFormat
    }

}
