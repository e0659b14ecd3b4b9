/*
 * Reads and writes time entries in timeEntryTable, whose timeId the database assigns on insert.
 * That id travels in TimeRecord.timestamp: insertEntry returns it, getAllEntries reads it back,
 * and updateEntry and deleteEntry match timeId against it.
 */
package com.team.timecalculator.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.timepicker.TimeRecord

class TimeEntryDao(context: Context) : DatabaseHelper(context) {

    fun hasEntries(): Boolean {
        return Integer.parseInt(getBoundaries()[0]) != 0
    }

    fun isEmpty(): Boolean {
        return Integer.parseInt(getBoundaries()[0]) == 0
    }

    /**
     * Same shape as in TimeCalcDao, with the first and last timeId in place of dates.
     */
    fun getBoundaries(): Array<String> {
        val database = readableDatabase
        val selectQuery = "SELECT * FROM timeEntryTable"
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
        // Returns 0 when no row has the model's timeId.
        return database.update("timeEntryTable", values, "timeId = ?", arrayOf("${model.timestamp}"))
    }

    /**
     * timeId is left out so the database assigns it; for an INTEGER PRIMARY KEY the returned row
     * id is that timeId, or -1 on failure.
     */
    fun insertEntry(model: TimeRecord): Long {
        val database = writableDatabase
        val values = ContentValues()
        values.put("startTime", model.startTime)
        values.put("endTime", model.endTime)
        values.put("diff", model.time)
        val id = database.insert("timeEntryTable", null, values)
        database.close()
        return id
    }

    fun deleteAll() {
        val database = writableDatabase
        database.delete("timeEntryTable", null, null)
        database.close()
    }

    /**
     * Returns every entry in query order, with the timestamp field holding the timeId; a read
     * error ends the list early without throwing.
     */
    fun getAllEntries(): List<TimeRecord> {
        val database = readableDatabase
        val select = "SELECT * FROM timeEntryTable"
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
                    items.add(model)
                } while (cursor.moveToNext())
            }
        } catch (ignored: Exception) { }
        cursor?.close()
        return items
    }

    fun deleteEntry(model: TimeRecord) {
        val database = writableDatabase
        database.delete("timeEntryTable", "timeId = ?", arrayOf("${model.timestamp}"))
        database.close()
    }
}
