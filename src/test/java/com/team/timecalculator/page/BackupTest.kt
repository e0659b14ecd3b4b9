/*
 * Tests the Drive backup driven from the home screen. It covers signing in through the login
 * dialog and account picker, the sync that uploads the database file, restoring it on a fresh
 * install, clearing all data on both sides, and the local-only export when Play services are
 * absent. JUnit builds a new instance for each test, so each one gets fresh settings and its own
 * server, whose drive object holds the remote file list. Tests act on the UI and then wait with
 * idle or idleUntil for the background sync before reading drive.files or the tables.
 */
package com.team.timecalculator.page

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.timepicker.TimeRecord
import com.google.android.gms.common.SignInButton
import com.team.timecalculator.R
import com.team.timecalculator.database.BackupHelper
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.database.TimeEntryDao
import com.team.timecalculator.freshSettings
import com.team.timecalculator.idle
import com.team.timecalculator.idleUntil
import com.team.timecalculator.standInServer
import com.team.timecalculator.startHome
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.core.common.dialog.ConfirmDialog
import standin.DriveStandIn

@RunWith(RobolectricTestRunner::class)
class BackupTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A var because the fresh-install test swaps in new settings, and syncDone reads whichever
     * object is current.
     */
    private var settings = freshSettings()
    private val server = standInServer()
    private val drive = server.drive

    /**
     * Runs before any activity starts, so the home screen finds storage permission granted and a
     * package named com.google.android.gms installed; the last test removes that package.
     */
    init {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Matched by name only, so a test that calls single() fails on a missing or duplicated backup.
     */
    private fun backup() = drive.files.filter { it.name == "Time-Calc-Backup.db" }

    /** Signs in through the login dialog and the account picker's answer, as a user does. */
    private fun signIn(home: HomeActivity, email: String?) {
        // The sign-in button is found among the dialog's content children and its first child is
        // clicked, which is the view that takes the tap.
        val login = ShadowDialog.getLatestDialog() as ConfirmDialog
        (0 until login.getContentLayout().childCount).map { login.getContentLayout().getChildAt(it) }
            .filterIsInstance<SignInButton>().single().getChildAt(0).performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        // The account picker must be started with request code 5845, the code the activity reads
        // the answer under.
        assertEquals(5845, picker.requestCode)
        // a cancelled sign-in answers with its error status and no account
        val answer = Intent().apply { email?.let { putExtra(AccountManager.KEY_ACCOUNT_NAME, it) } }
        shadowOf(home).receiveResult(picker.intent, if (email != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, answer)
        // Lets the activity process the picker's answer and start any sync before the caller
        // asserts.
        idle()
    }

    /** The sync ends with its flags reset and its dialog gone. */
    private fun syncDone() = idleUntil {
        // Both conditions must hold together: the pending-write flag cleared and no ConfirmDialog
        // still showing.
        !settings.isWrittenToLocal() && ShadowDialog.getShownDialogs().none { it.isShowing && it is ConfirmDialog }
    }

    private fun rows(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.x_listview).adapter!!.itemCount

    @Test
    fun savesTheDatabaseToDriveAndBringsItBackOnAFreshInstall() {
        // A stored row gives the first upload real content to compare byte for byte.
        TimeEntryDao(app).insertEntry(TimeRecord().apply { startTime = "09 : 00 : AM"; endTime = "10 : 30 : AM"; time = "01 : 30" })
        val home = startHome()
        signIn(home, null)
        assertEquals(null, home.supportActionBar!!.subtitle)
        // the failure reaches the timesheet, which offers the sign-in again
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        signIn(home, "user@example.com")
        assertEquals("user@example.com", home.supportActionBar!!.subtitle.toString())
        syncDone()
        // The uploaded file must equal the local timeCalcDb file exactly.
        assertArrayEquals(app.getDatabasePath("timeCalcDb").readBytes(), backup().single().content)

        // a fresh install, signed in with the same account
        app.deleteDatabase("timeCalcDb")
        // The local export is removed as well, so the restore below can only come from Drive.
        BackupHelper(home).getBackupFile().delete()
        settings.setWrittenToLocal(true)
        settings = freshSettings()
        val fresh = startHome()
        syncDone()
        // The restored database shows its one row, and Drive still holds a single backup rather
        // than a second upload.
        assertEquals(1, rows(fresh))
        assertEquals("01 : 30", TimeEntryDao(app).getAllEntries().single().time)
        assertEquals(1, backup().size)
    }

    private fun localRow(time: String) = TimeEntryDao(app).insertEntry(TimeRecord().apply { this.time = time })

    @Test
    fun syncsAgainWhenConsentComesBack() {
        val home = startHome()
        signIn(home, "user@example.com")
        // nothing on either side: only the flags are reset
        syncDone()
        // With no rows on either side, Drive holds only the folder named after the package.
        assertEquals(listOf("com.team.timecalculator"), drive.files.map { it.name })

        localRow("01 : 00")
        settings.setWrittenToLocal(true)
        // Result 5846 with RESULT_OK arrives while a write is pending, and must start a sync that
        // uploads the new row.
        shadowOf(home).callOnActivityResult(5846, Activity.RESULT_OK, Intent())
        syncDone()
        assertArrayEquals(app.getDatabasePath("timeCalcDb").readBytes(), backup().single().content)
    }

    private fun askToClearAll(home: HomeActivity): ConfirmDialog {
        // Pairs startActivityForResult with receiveResult on the same intent, so the home screen
        // sees SettingsActivity return RESULT_OK under requestCodeAdd and shows its clear-all
        // ConfirmDialog.
        home.startActivityForResult(Intent(home, SettingsActivity::class.java), settings.requestCodeAdd)
        shadowOf(home).receiveResult(Intent(home, SettingsActivity::class.java), Activity.RESULT_OK, null)
        return ShadowDialog.getLatestDialog() as ConfirmDialog
    }

    @Test
    fun clearAllEmptiesTheDriveFolderAndBothTables() {
        localRow("01 : 00")
        TimeCalcDao(app).insertEntry(TimeRecord().apply { timestamp = 1000 })
        val home = startHome()
        signIn(home, "user@example.com")
        syncDone()
        assertEquals(1, backup().size)

        // Declining leaves the backup and the local row in place.
        askToClearAll(home).getNegativeButton().performClick()
        idle()
        assertEquals(1, backup().size)
        assertEquals(1, rows(home))

        askToClearAll(home).getPositiveButton().performClick()
        idleUntil { app.getString(R.string.s_cleared_successfully) == ShadowToast.getTextOfLatestToast() }
        // After the cleared toast, the only remote file left is the folder, and no file names it
        // as a parent.
        val folder = drive.files.single().id
        assertTrue(drive.files.none { folder in it.parents })
        assertTrue(TimeEntryDao(app).isEmpty() && TimeCalcDao(app).isEmpty())
        assertEquals(0, rows(home))

        // a write still pending: back runs the sync, which must not bring the old rows back
        settings.setWrittenToLocal(true)
        home.onBackPressed()
        syncDone()
        assertTrue(TimeEntryDao(app).isEmpty() && TimeCalcDao(app).isEmpty())
        assertEquals(0, rows(home))
    }

    @Test
    fun clearAllKeepsTheLocalRowsWhenARemoteDeleteFails() {
        localRow("01 : 00")
        val home = startHome()
        signIn(home, "user@example.com")
        syncDone()
        // the folder lists the backup twice, so its second delete fails; the file after it goes
        val saved = backup().single()
        // The list is changed under drive's monitor, the same lock the wait below takes while
        // reading it.
        synchronized(drive) {
            // Same id and name as the saved backup, so the folder lists it twice.
            drive.files.add(DriveStandIn.DriveFile(saved.id, saved.name, saved.mimeType, saved.parents))
            drive.files.add(DriveStandIn.DriveFile("old", "old.db", saved.mimeType, saved.parents))
        }
        askToClearAll(home).getPositiveButton().performClick()
        idleUntil { synchronized(drive) { drive.files.none { saved.parents[0] in it.parents } } }
        // Gives any late local clearing time to run before the rows are checked.
        Thread.sleep(500)
        idle()
        assertFalse(TimeEntryDao(app).isEmpty())
        assertEquals(1, rows(home))
    }

    @Test
    fun withoutPlayServicesOnlyTheLocalExportRuns() {
        // With the package gone, startHome shows the out-of-date toast, writes the database only
        // to the BackupHelper file, and leaves Drive untouched.
        shadowOf(app.packageManager).deletePackage("com.google.android.gms")
        localRow("01 : 00")
        val home = startHome()
        assertEquals(app.getString(R.string.s_google_play_service_out_of_date), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(app.getDatabasePath("timeCalcDb").readBytes(), BackupHelper(home).getBackupFile().readBytes())
        assertTrue(drive.files.isEmpty())
    }
}
