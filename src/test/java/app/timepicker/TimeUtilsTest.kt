/*
 * Fixes the text formats TimeUtils works in. Durations are "HH : MM", and times are "hh : mm :
 * AM/PM". parseTime returns three parts, and sumDurations returns an array of count, hours and
 * minutes. The duration tests show how 12 AM and 12 PM hours are passed in and that a backwards
 * span is clamped to zero.
 */
package app.timepicker

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimeUtilsTest {

    private val utils = TimeUtils()

    @Test
    fun sumsDurationsWithMinuteCarry() {
        // Two entries give the count 2; 30 + 45 minutes is 75, which carries one hour and leaves
        // 15.
        assertArrayEquals(arrayOf("2", "02", "15"), utils.sumDurations(arrayListOf("01 : 30", "00 : 45")))
        assertArrayEquals(arrayOf("2", "12", "05"), utils.sumDurations(arrayListOf("10 : 00", "02 : 05")))
    }

    @Test
    fun countsOnlyEntriesWithTheSeparator() {
        // Only "01 : 00" contains the colon separator, so the count is 1 and the other two entries
        // add nothing; an empty list gives null.
        assertArrayEquals(arrayOf("1", "01", "00"), utils.sumDurations(arrayListOf("01 : 00", "", "0100")))
        assertNull(utils.sumDurations(arrayListOf()))
    }

    @Test
    fun calculatesDurationsAroundNoonAndMidnight() {
        // 9:50 to 11:10 is 80 minutes, written as 01 : 20.
        assertEquals("01 : 20", utils.calculateDuration(9, 50, 11, 10, "AM", "AM"))
        // 12 PM may arrive as 24, 12 AM as 12
        assertEquals("02 : 30", utils.calculateDuration(24, 0, 14, 30, "PM", "PM"))
        assertEquals("02 : 05", utils.calculateDuration(12, 0, 2, 5, "AM", "AM"))
        // 12 AM arrives as 12 and 12 PM as 24, so the span is twelve hours.
        assertEquals("12 : 00", utils.calculateDuration(12, 0, 24, 0, "AM", "PM"))
    }

    @Test
    fun clampsAnEndBeforeTheStart() {
        // An end before the start gives 00 : 00 instead of wrapping past midnight, as 22:00 to
        // 2:00 shows.
        assertEquals("00 : 00", utils.calculateDuration(11, 0, 9, 0, "AM", "AM"))
        assertEquals("00 : 00", utils.calculateDuration(22, 0, 2, 0, "PM", "AM"))
        assertEquals("00 : 00", utils.calculateDuration(16, 50, 16, 5, "PM", "PM"))
    }

    @Test
    fun parsesTimesInto24HourParts() {
        // With false the hour becomes 24-hour form and the minute stays unpadded, so 12 AM turns
        // into 0.
        assertArrayEquals(arrayOf("12", "5", "PM"), utils.parseTime("12 : 05 : PM", false))
        assertArrayEquals(arrayOf("0", "5", "AM"), utils.parseTime("12 : 05 : AM", false))
        // With true a PM hour gains 12 and the minute is zero-padded, while 12 AM stays 12.
        assertArrayEquals(arrayOf("13", "30", "PM"), utils.parseTime("01 : 30 : PM", true))
        assertArrayEquals(arrayOf("12", "05", "AM"), utils.parseTime("12 : 5 : AM", true))
        // Non-numeric hour text passes through unchanged, and empty input still returns three
        // parts.
        assertArrayEquals(arrayOf("ab", "5", "PM"), utils.parseTime("ab : 5 : PM", false))
        assertEquals(3, utils.parseTime("", false).size)
    }

    @Test
    fun formatsTimesIn12HourForm() {
        assertEquals("01 : 05 : PM", utils.formatTime(13, 5))
        assertEquals("12 : 30 : PM", utils.formatTime(12, 30))
        assertEquals("12 : 00 : AM", utils.formatTime(0, 0))
        // formatTimeParts fills empty parts in place with 0, 0 and AM before formatting, so the
        // caller's array is changed.
        val parts = arrayOf("", "", "")
        assertEquals("12 : 00 : AM", utils.formatTimeParts(parts))
        assertArrayEquals(arrayOf("0", "0", "AM"), parts)
    }
}
