/*
 * Opens the shared database timeCalcDb at version 3 and keeps its schema in the DbSchema
 * companion, which creates, drops and migrates the two tables used by TimeCalcDao and
 * TimeEntryDao.
 */
package com.team.timecalculator.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

open class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "timeCalcDb", null, 3) {

    override fun onCreate(database: SQLiteDatabase?) {
        database?.apply { DbSchema.createAll(this) }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        database?.apply { DbSchema.migrate(this, oldVersion, newVersion) }
    }

    companion object DbSchema {

        private fun createCalcTable(database: SQLiteDatabase) {
            // Rows are keyed by the date value, so two records with the same timestamp cannot both
            // be stored.
            database.execSQL("CREATE TABLE timeCalcTable(date LONG PRIMARY KEY," +
                    "startTime CHAR," +
                    "endTime CHAR," +
                    "diff CHAR," +
                    "notes CHAR)")
        }

        private fun createEntryTable(database: SQLiteDatabase) {
            database.execSQL("CREATE TABLE timeEntryTable(timeId INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "startTime CHAR," +
                    "endTime CHAR," +
                    "diff CHAR)")
        }

        fun createAll(db: SQLiteDatabase) {
            createCalcTable(db)
            createEntryTable(db)
        }

        fun dropAll(db: SQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS timeEntryTable")
            db.execSQL("DROP TABLE IF EXISTS timeCalcTable")
        }

        fun migrate(db: SQLiteDatabase, old: Int, new: Int) {
            // Branches on the target version. Moving to 3 creates timeEntryTable, and adds notes
            // first when coming from 1, which had no notes column.
            when (new) {
                // From 1 to 3 this recurses once as migrate(db, 1, 2) and then creates the entry
                // table; from 2 to 3 it only creates the entry table.
                3 -> { if (old < 2) migrate(db, old, 2); createEntryTable(db) }
                2 -> db.execSQL("ALTER TABLE timeCalcTable ADD COLUMN notes CHAR")
                else -> { dropAll(db); createAll(db) }
            }
        }
    }
}
