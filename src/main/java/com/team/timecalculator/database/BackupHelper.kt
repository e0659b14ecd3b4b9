/*
 * Copies the app database file timeCalcDb to and from a backup file in a named folder, guarded by
 * storage permission checks. transferDatabase is the entry point: with permission it runs the
 * export or import copy and reports through the given callbacks, and without permission it only
 * requests it. The callbacks stored by setSuccessCallback and setFailureCallback are used by
 * handlePermissionResult, so they must be set before the permission result arrives. Lookups for
 * existence, readability and the backup path go through FileHelper with the same folder and file
 * name.
 */
package com.team.timecalculator.database

import android.app.Activity
import android.widget.Toast
import shared.core.common.listener.ActionCallback
import app.lib.core.files.FileHelper
import app.lib.core.permissions.PermissionHelper
import com.team.timecalculator.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class BackupHelper(private val activity: Activity) {

    private val folderName = "Time Calculator"
    val fileName = "Time-Calc-Backup.db"
    private var successCallback: ActionCallback? = null
    private var failureCallback: ActionCallback? = null
    private val fileHelper = FileHelper()
    private val permissionHelper = PermissionHelper()

    /**
     * Streams the whole database file into the backup file with a channel transfer, overwriting
     * any earlier backup; use closes both channels even if the copy throws.
     */
    private fun exportDatabase(success: ActionCallback?, failure: ActionCallback?) {
        try {
            val externalDirectory = fileHelper.getDirectory(activity, folderName)
            // An unwritable folder reports failure without showing a message.
            if (externalDirectory.canWrite()) {
                val currentDB = activity.getDatabasePath("timeCalcDb")
                val currentDBString = currentDB.absolutePath
                FileInputStream(currentDBString).channel.use { srcFile ->
                    FileOutputStream("$externalDirectory/$fileName").channel.use { dstFile ->
                        dstFile.transferFrom(srcFile, 0, srcFile.size())
                    }
                }
                Toast.makeText(activity, R.string.s_exported_successfully, Toast.LENGTH_SHORT).show()
                success?.onAction()
            } else failure?.onAction()
        } catch (e: Exception) {
            Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
            failure?.onAction()
        }
    }

    /**
     * Mirror of exportDatabase: the backup file replaces the live database file byte for byte.
     */
    private fun importDatabase(success: ActionCallback?, failure: ActionCallback?) {
        try {
            val externalDirectory = fileHelper.getDirectory(activity, folderName)
            if (externalDirectory.canWrite()) {
                FileInputStream("$externalDirectory/$fileName").channel.use { dbfile ->
                    val currentDB = activity.getDatabasePath("timeCalcDb")
                    val currentDBString = currentDB.absolutePath
                    FileOutputStream(currentDBString).channel.use { dbFile ->
                        dbFile.transferFrom(dbfile, 0, dbfile.size())
                    }
                }
                Toast.makeText(activity, R.string.s_imported_successfully, Toast.LENGTH_SHORT).show()
                success?.onAction()
            } else failure?.onAction()
        } catch (e: Exception) {
            Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
            failure?.onAction()
        }
    }

    fun getBackupFile(): File {
        return fileHelper.getFile(activity, folderName, fileName)
    }

    /**
     * Returns true only when permission is already granted; otherwise it starts a request and
     * returns false, leaving the caller to try again after the result.
     */
    fun checkStoragePermission(): Boolean {
        if (!permissionHelper.hasPermissions(activity, permissionHelper.getStoragePermissions())) {
            permissionHelper.requestPermissions(activity, permissionHelper.getStoragePermissions(), permissionHelper.getRequestCode())
            return false
        } else return true
    }

    fun hasBackup(): Boolean {
        return fileHelper.fileExists(activity, folderName, fileName)
    }

    fun transferDatabase(export: Boolean, success: ActionCallback?, failure: ActionCallback?) {
        if (permissionHelper.hasPermissions(activity, permissionHelper.getStoragePermissions())) {
            if (export) exportDatabase(success, failure)
            else importDatabase(success, failure)
        } else permissionHelper.requestPermissions(activity, permissionHelper.getStoragePermissions(), permissionHelper.getRequestCode())
    }

    fun isBackupReadable(): Boolean {
        return fileHelper.isReadable(activity, folderName, fileName)
    }

    /**
     * Does nothing unless both stored callbacks are set, and it uses the activity passed in rather
     * than the one held by the class.
     */
    fun handlePermissionResult(activity: Activity, requestCode: Int) {
        if (successCallback != null && failureCallback != null) {
            permissionHelper.onRequestPermissionsResult(activity, requestCode, permissionHelper.getStoragePermissions(), successCallback!!, failureCallback!!)
        }
    }

    fun setSuccessCallback(successCallback: ActionCallback?) {
        this.successCallback = successCallback
    }

    fun setFailureCallback(failureCallback: ActionCallback?) {
        this.failureCallback = failureCallback
    }
}
