package app.datepicker

import java.util.regex.Matcher
import java.util.regex.Pattern

class DateValidator {
    /**
     * Group 1 is the day 1–31, group 2 the month 1–12, and group 3 the year 1–9999 without leading
     * zeros. All allow an optional leading zero except the year.
     */
    private val pattern: Pattern = Pattern.compile(
        "(0?[1-9]|[12][0-9]|3[01])-(0?[1-9]|0[1-9]|1[0-2])-((?:[1-9][0-9]{3}|[1-9][0-9]{2}|[1-9][0-9]|[1-9])$)"
    ) // dd-MM-yyyy

    private lateinit var matcher: Matcher

    /**
     * Determines whether or not the input string is a valid date
     *
     * @param date The date to be validated accepts the date in dd-MM-yyyy format
     * @return true if the date is valid, false otherwise
     */
    fun isValidDate(date: String): Boolean {
        matcher = pattern.matcher(date)
        if (matcher.matches()) {
            matcher.reset()
            // After reset(), find() reruns the search so that groups 1–3 can be read.
            if (matcher.find()) {
                val day = matcher.group(1)
                val month = matcher.group(2)
                // Group 3 holds only digits, so toInt() cannot fail.
                val year: Int = matcher.group(3).toInt()
                if (!isValidDayOfMonth(day, month, year)) {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
        return true
    }

    /**
     * The method returns true for the valid range of the day of the month in a year, and false otherwise
     *
     * The 29th of February is accepted only if the year is divisible by 4.
     *
     * @param day the day of the month
     * @param month the month
     * @param year the year
     * @return true if the day is valid for the provided month and year, false otherwise
     */
    fun isValidDayOfMonth(day: String, month: String, year: Int): Boolean {

        // months with 30 days
        if ((day == "31")
            && ((month == "4") || (month == "6") || (month == "9") || (month == "11")
                    || (month == "04") || (month == "06") || (month == "09"))
        ) {
            // Day 31 is rejected for April, June, September and November. The single-digit months
            // are also listed with a leading zero.
            return false
        }
        // The comparisons are on strings, so both "2" and "02" must be listed.
        if (((month == "2") || (month == "02"))) {
            // leap year
            if (year % 4 == 0) {
                // "29-02-2024" passes. "29-02-2023" fails in the branch below.
                if ((day == "30") || (day == "31")) {
                    return false
                } else {
                    return true
                }
            } else {
                if ((day == "29") || (day == "30") || (day == "31")) {
                    return false
                } else {
                    return true
                }
            }
        } else {
            // The regex already limits other months to days 1–31.
            return true
        }
    }
}
