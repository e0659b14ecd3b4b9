/*
 * Reads and writes records of timeCalcTable, where each row is keyed by its date timestamp and
 * carries start, end, difference and notes text. Records map to TimeRecord through fixed column
 * positions in the order the table was created, with notes last, where the version 2 migration
 * appends it. hasEntries and isEmpty both come from the row count that getBoundaries returns.
 */
package com.team.timecalculator.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.datepicker.DateFormatter
import app.timepicker.TimeRecord
import java.util.Calendar

class TimeCalcDao(context: Context) : DatabaseHelper(context) {

    fun hasEntries(): Boolean {
        return Integer.parseInt(getBoundaries()[0]) != 0
    }

    fun isEmpty(): Boolean {
        return Integer.parseInt(getBoundaries()[0]) == 0
    }

    /**
     * Returns the row count, then the date of the first and the last row as the unordered query
     * returns them, all as strings; with no rows both dates stay "-", giving ["0", "-", "-"].
     */
    fun getBoundaries(): Array<String> {
        val database = readableDatabase
        val selectQuery = "SELECT * FROM timeCalcTable"
        val cursor: Cursor = database.rawQuery(selectQuery, null)
        var lowerBoundary = "-"
        var upperBoundary = "-"
        val count = cursor.count
        if (count > 0) {
            if (cursor.moveToFirst()) {
                lowerBoundary = cursor.getString(0)
            }
            if (cursor.moveToLast()) {
                upperBoundary = cursor.getString(0)
            }
        }
        cursor.close()
        return arrayOf("$count", lowerBoundary, upperBoundary)
    }

    fun updateEntry(model: TimeRecord): Int {
        val database = writableDatabase
        val values = ContentValues()
        values.put("startTime", model.startTime)
        values.put("endTime", model.endTime)
        values.put("diff", model.time)
        values.put("notes", model.description)
        // Returns the number of rows changed, 0 when no row has this timestamp; unlike insert and
        // delete, this leaves the database open.
        return database.update("timeCalcTable", values, "date = ?", arrayOf("${model.timestamp}"))
    }

    fun insertEntry(model: TimeRecord): Long {
        val database = writableDatabase
        val values = ContentValues()
        values.put("date", model.timestamp)
        values.put("startTime", model.startTime)
        values.put("endTime", model.endTime)
        values.put("diff", model.time)
        values.put("notes", model.description)
        // The date key comes from the model, so a timestamp that is already stored makes insert
        // return -1 instead of a row id.
        val id = database.insert("timeCalcTable", null, values)
        database.close()
        return id
    }

    fun deleteAll() {
        val database = writableDatabase
        database.delete("timeCalcTable", null, null)
        database.close()
    }

    fun getEntriesBetween(start: Long, end: Long, dateUtil: DateFormatter): List<TimeRecord> {
        val database = readableDatabase
        // Both bounds are inclusive and are written into the SQL text as numbers.
        val select = "SELECT * FROM timeCalcTable WHERE date >= $start AND date <= $end"
        var cursor: Cursor? = null
        val items: MutableList<TimeRecord> = mutableListOf()
        try {
            cursor = database.rawQuery(select, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val model = TimeRecord()
                    model.timestamp = cursor.getLong(0)
                    model.startTime = cursor.getString(1)
                    model.endTime = cursor.getString(2)
                    model.time = cursor.getString(3)
                    model.description = cursor.getString(4)

                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = model.timestamp
                    // The display name is the formatted date of the row's timestamp.
                    model.name = dateUtil.formatCalendar(calendar, true)

                    items.add(model)
                } while (cursor.moveToNext())
            }
        } catch (ignored: Exception) { }
        cursor?.close()
        return items
    }

    fun deleteEntry(model: TimeRecord) {
        val database = writableDatabase
        database.delete("timeCalcTable", "date = ?", arrayOf("${model.timestamp}"))
        database.close()
    }
}
