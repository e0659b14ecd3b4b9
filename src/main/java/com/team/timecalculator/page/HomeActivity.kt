/*
 * Runs the main timesheet screen and keeps its local data in step with a backup file kept in a
 * remote Drive folder. The screen shows time entries in a swipeable list, with a header row and a
 * totals footer, and buttons to add an entry, save, open the datesheet and calculate. onCreate
 * fills appData, the ads, the toolbar, the DAOs and the views, then calls requestSignIn. Sign-in
 * leads through connectDrive and checkRemoteBackup to one of two paths: syncFromDrive, which
 * uploads or downloads the backup, or scanRemoteBackups, which deletes every remote file and then
 * the local data. The clearRequested flag chooses between them, and each success or failure ends
 * in backCallback, which resets that flag and closes the sync dialog.
 */
package com.team.timecalculator.page

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alampata.common.net.state.NetworkState
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnSuccessListener
import com.team.timecalculator.App
import com.team.timecalculator.R
import com.team.timecalculator.adapter.TimeEntryAdapter
import com.team.timecalculator.adapter.SwipeCallback
import com.team.timecalculator.database.BackupHelper
import com.team.timecalculator.database.TimeCalcDao
import com.team.timecalculator.database.TimeEntryDao
import com.team.timecalculator.dialog.Dialogs
import com.team.timecalculator.row.AdViewHolder
import com.team.timecalculator.row.AppSettings
import com.team.timecalculator.row.Navigator
import toolkit.core.ads.base.BaseAdActivity
import toolkit.core.ads.base.AdPresenter
import toolkit.core.ads.listener.AdListener
import lib.common.ads.listener.InterstitialAdListener
import toolkit.core.ads.loader.AdLoader
import shared.core.common.dialog.ConfirmDialog
import shared.core.common.listener.ActionCallback
import kit.android.core.toolbar.ToolbarBuilder
import toolkit.core.common.toolbar.ToolbarHelper
import kit.android.core.util.AccessChecker
import core.lib.ui.util.MarketLauncher
import kit.android.core.util.Logger
import kit.android.core.util.PlayServicesChecker
import kit.android.core.util.ShareHelper
import lib.core.common.ui.ViewTools
import app.drive.DriveFileInfo
import app.drive.DriveHelper
import app.drive.GoogleSignInHelper
import app.drive.SignInCallback
import kit.android.rating.RatingDialog
import app.timepicker.TimeUtils

/**
 * Implements the ad hooks of BaseAdActivity and owns all sync state; setupDatabase must run before
 * setupViews because the list adapter is built from dbTimeSheetHandler.
 */
class HomeActivity : BaseAdActivity() {

    /**
     * Checked through hasEntries and isEmpty to decide whether local data exists, and emptied by
     * clearAllData.
     */
    private lateinit var dbDateSheetHandler: TimeCalcDao
    /**
     * Supplies the rows of the list and is emptied together with dbDateSheetHandler when all data
     * is cleared.
     */
    private lateinit var dbTimeSheetHandler: TimeEntryDao
    /**
     * Local backup file helper: storage permission, the file that is uploaded or downloaded, and
     * transferDatabase between that file and the database.
     */
    private lateinit var dbFile: BackupHelper
    private lateinit var txt1: TextView
    private lateinit var save: Button
    private lateinit var plus: Button
    private lateinit var entry: Button
    private lateinit var calc: Button
    private lateinit var recyclerView: RecyclerView
    /**
     * Nullable but assigned in setupViews; later code dereferences it with !!, so nothing that
     * touches it may run before setupViews.
     */
    private var timeListAdapter: TimeEntryAdapter? = null
    /**
     * Header row above the list, reusing the list row layout to label the start, end and
     * difference columns.
     */
    private var adRowView: AdViewHolder? = null
    /**
     * Footer row that shows the result of the calculate button; clearTotalsDisplay empties it.
     */
    private var dateTimeCellView: AdViewHolder? = null
    private var toolbarSync: ToolbarHelper? = null
    private var imgSync: ProgressBar? = null

    private var bannerAd: AdPresenter? = null
    /**
     * Delete-all confirmation dialog; clearAllData closes it once the wipe has finished.
     */
    private var progressDialog: ConfirmDialog? = null
    /**
     * Sync progress dialog, replaced each time a sync or wipe starts and closed by backCallback.
     */
    private var dialogHide: ConfirmDialog? = null
    /**
     * Created on demand by createInterstitialAd and reset to null on error or dismissal, so the
     * next call can build a fresh one.
     */
    private var interstitialFirst: InterstitialAd? = null
    private var interstitialSecond: InterstitialAd? = null
    lateinit var appData: AppSettings

    // Set while the user has confirmed clearing all data, so the next drive authorization wipes the backups
    private var clearRequested = false
    private val signInHelper = GoogleSignInHelper()
    private val driveHelper = DriveHelper()
    /**
     * Shared end-of-operation handler: it is also called before a new sync dialog opens, so an
     * earlier dialog is closed first and dialogHide only ever refers to one dialog. The
     * isFinishing check skips dismissing while the activity is being finished.
     */
    private val backCallback = object : ActionCallback {
        override fun onAction() {
            clearRequested = false
            if (!isFinishing) {
                if (dialogHide != null && dialogHide!!.isShowing) {
                    dialogHide!!.dismiss()
                }
            }
        }
    }
    private val navigator = Navigator()

    /**
     * Builds the DAOs and wires the outcome of dbFile operations. On success the remote check runs
     * again; on failure a toast is shown and the sync ends.
     */
    private fun setupDatabase() {
        dbDateSheetHandler = TimeCalcDao(this)
        dbTimeSheetHandler = TimeEntryDao(this)
        dbFile = BackupHelper(this)
        dbFile.setSuccessCallback(object : ActionCallback {
            override fun onAction() {
                // The !! means this callback expects a signed-in account; it throws if
                // appData.signedInAccount is null when it fires.
                checkRemoteBackup(appData.signedInAccount!!)
            }
        })
        dbFile.setFailureCallback(object : ActionCallback {
            override fun onAction() {
                Toast.makeText(this@HomeActivity, R.string.s_online_backup_failed, Toast.LENGTH_SHORT).show()
                backCallback.onAction()
            }
        })
    }

    /**
     * Does nothing without a signed-in account or when no Drive service can be created; otherwise
     * it initializes the helper and starts the remote check. It is called after sign-in and after
     * the delete confirmation.
     */
    private fun connectDrive() {
        val account = appData.signedInAccount
        if (account != null) {
            val drive = driveHelper.createDriveService(this, account, getString(R.string.s_app_name))
            if (drive != null) {
                driveHelper.initialize(drive)
                checkRemoteBackup(account)
            }
        }
    }

    /**
     * Syncs only when an account exists and the written-to-local flag is set; resetPreferences
     * clears that flag after a successful upload or download, so later calls return early until it
     * is set again.
     */
    private fun syncFromDrive() {
        if (!appData.hasSignedInAccount()) return
        if (!appData.isWrittenToLocal()) return

        // The log falls back to "-" when the account has no email.
        val accountId = appData.signedInAccount?.email ?: "-"
        Logger.log("AccountId", accountId)
        backCallback.onAction()
        // Closes any earlier dialog before assigning the new one, so dialogHide never loses track
        // of a dialog that is still showing.
        dialogHide = Dialogs.showSyncDialog(this, viewTools)
        // Once the folder exists or has been created, SubListener decides between upload and
        // download.
        driveHelper.createFolderIfNotExist("com.team.timecalculator", null)
            ?.addOnSuccessListener(SubListener())
            ?.addOnFailureListener {
                Logger.log("FolderEx", it.toString())
                Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                backCallback.onAction()
            }
    }

    /**
     * Reads the promote fields from appData, so appData must already be assigned; onCreate does
     * this before calling setupToolbar.
     */
    private fun setupToolbar() {
        toolbarSync = ToolbarHelper(this, false).also {
            it.setColors(
                R.color.c_toolbar_background_1, R.style.AppTheme_Toolbar_TitleText_App,
                R.style.AppTheme_Toolbar_Subtitle_App, R.color.c_toolbar_foreground_1
            )
        }
        toolbarSync!!.setTitle(R.string.s_timesheet)

        val toolbarFactory = ToolbarBuilder(viewTools)
        imgSync = toolbarFactory.buildProgress(this, toolbarSync!!)
        viewTools.setTint(imgSync!!, R.color.c_white_1)
        // Each buildButtons call returns the icon view at index 0 and a second view at index 1,
        // which is hidden so that only the icon shows.
        val items = toolbarFactory.buildButtons(this, toolbarSync!!, R.mipmap.i_share, R.string.s_app_name, null)

        val imgShareView = items[0] as ImageView
        viewTools.setImageTint(imgShareView, R.color.c_p_image_tint_1)
        items[1].visibility = View.GONE
        imgShareView.setOnClickListener { ShareHelper().show(this@HomeActivity, R.string.s_choose_one, R.string.s_app_name, R.string.s_hash_sharing_content, R.string.s_sharing_content, R.string.s_download_now, R.string.s_app_link, "com.team.timecalculator", null) }
        viewTools.setMargin(imgShareView, viewTools.getDimen(this, R.dimen.dimen_8_dp))

        // The promotion button appears only when the promotion is visible and its app is not installed.
        if (appData.promoteVisible) {
            if (!AccessChecker().check(this, appData.promotePackage, "", false)) {
                val itemsPro = toolbarFactory.buildButtons(this, toolbarSync!!, 0, 0, null)
                val imgProView = itemsPro[0] as ImageView
                itemsPro[1].visibility = View.GONE
                val imageLoader = (application as App).getGlideImageLoader()
                imageLoader.loadImage(imgProView, appData.promoteIcon)
                itemsPro[0].setOnClickListener { MarketLauncher().open(this@HomeActivity, appData.promotePackage) }
            }
        }

        val itemsOverflow = toolbarFactory.buildButtons(this, toolbarSync!!, R.mipmap.i_menu, 0, null)
        val imgOverflowView = itemsOverflow[0] as ImageView
        viewTools.setImageTint(imgOverflowView, R.color.c_p_image_tint_1)
        itemsOverflow[1].visibility = View.GONE
        // The settings screen is opened with requestCodeAdd; onActivityResult turns RESULT_OK into
        // the delete dialog and a result code equal to requestCodeEdit into a new sign-in.
        imgOverflowView.setOnClickListener { navigator.openSettings(this, appData.requestCodeAdd) }
    }

    /**
     * Binds the buttons, list, header and footer and loads the stored entries; it runs after
     * setupDatabase because the adapter and refreshTimeList use dbTimeSheetHandler.
     */
    private fun setupViews() {
        txt1 = findViewById(R.id.x_txt_1)
        save = findViewById(R.id.x_btn_1)
        plus = findViewById(R.id.x_btn_2)
        entry = findViewById(R.id.x_btn_3)
        calc = findViewById(R.id.x_btn_4)
        recyclerView = findViewById(R.id.x_listview)

        viewTools.setGravity(txt1, Gravity.CENTER)
        txt1.setText(R.string.s_swipe_to_delete)
        viewTools.setTextColor(txt1, R.color.c_text_1)
        viewTools.setTextSize(txt1, R.dimen.dimen_14_sp)
        val padding5 = viewTools.getDimen(this, R.dimen.dimen_5_dp)
        viewTools.setPadding(txt1, padding5, padding5, padding5, padding5)

        val parentContainer = findViewById<RelativeLayout>(R.id.x_parent)
        timeListAdapter = TimeEntryAdapter(this, parentContainer, dbTimeSheetHandler)
        val layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(this, R.drawable.d_line_1)
        if (divider != null) {
            itemDecoration.setDrawable(divider)
        }
        recyclerView.addItemDecoration(itemDecoration)
        // No drag directions and left swipe only, with the swipe handled by the adapter.
        val swipe = SwipeCallback(0, ItemTouchHelper.LEFT, timeListAdapter!!)
        val touchHelper = ItemTouchHelper(swipe)
        touchHelper.attachToRecyclerView(recyclerView)
        recyclerView.adapter = timeListAdapter

        val layoutAbove = findViewById<FrameLayout>(R.id.x_header)
        val inflatedLayout1 = viewTools.inflate(this, R.layout.l_item_1, layoutAbove) as FrameLayout
        adRowView = AdViewHolder(inflatedLayout1, viewTools)
        layoutAbove.addView(inflatedLayout1)
        adRowView!!.foreground.setBackgroundColor(ContextCompat.getColor(this, R.color.c_green_7))
        adRowView!!.titleText.setText(R.string.s_start_time)
        adRowView!!.subtitleText.setText(R.string.s_end_time)
        adRowView!!.detailText.setText(R.string.s_difference)
        val layoutBelow = findViewById<FrameLayout>(R.id.x_footer)
        val inflatedLayout2 = viewTools.inflate(this, R.layout.l_item_1, layoutBelow) as FrameLayout
        dateTimeCellView = AdViewHolder(inflatedLayout2, viewTools)
        layoutBelow.addView(inflatedLayout2)
        dateTimeCellView!!.titleText.setText(R.string.s_total_time)
        // The "-" hints show whenever clearTotalsDisplay has emptied the texts.
        dateTimeCellView!!.detailText.hint = "-"
        dateTimeCellView!!.subtitleText.hint = "-"
        plus.setBackgroundResource(R.drawable.d_button_3)
        calc.setBackgroundResource(R.drawable.d_button_2)
        save.setBackgroundResource(R.drawable.d_button_3)
        entry.setBackgroundResource(R.drawable.d_button_2)
        plus.text = '+'.toString()
        save.setText(R.string.s_save)
        calc.setText(R.string.s_calculate)
        entry.setText(R.string.s_datesheet)
        viewTools.setTextColor(entry, R.color.c_text_1)
        viewTools.setTextColor(calc, R.color.c_text_1)

        // The add, save and datesheet buttons act only when a network is connected; otherwise the
        // click is silently ignored.
        plus.setOnClickListener {
            if (NetworkState.isConnected(this)) {
                timeListAdapter?.addItem()
            }
        }
        save.setOnClickListener {
            if (NetworkState.isConnected(this)) {
                // The login info dialog is requested only while no account is stored.
                requestSignIn(!appData.hasSignedInAccount())
            }
        }
        entry.setOnClickListener {
            if (NetworkState.isConnected(this)) {
                navigator.openEntry(this, appData.requestCodeEdit)
            }
        }
        // sumDurations returns null when there is nothing to add up; otherwise index 0 goes to the
        // subtitle and indexes 1 and 2 are shown as hours and minutes. For example, the values "2"
        // and "30" are shown as "2", the hours string, "30", then the minutes string.
        calc.setOnClickListener {
            val timeUtil = TimeUtils()
            val timeResult = timeUtil.sumDurations(timeListAdapter!!.getDurations())
            if (timeResult == null) {
                Toast.makeText(this, R.string.s_no_time_in_list_to_calculate, Toast.LENGTH_SHORT).show()
            } else {
                dateTimeCellView!!.subtitleText.setText(timeResult[0])
                dateTimeCellView!!.detailText.setText(timeResult[1] + " " + getString(R.string.s_hours) + " " + timeResult[2] + " " + getString(R.string.s_minutes))
                // A successful calculation also refreshes the first interstitial through the base
                // class.
                refreshAdOne(appData.adHomeI1)
            }
        }
        // Loads the rows and clears the totals once the list exists.
        refreshTimeList()
    }

    override fun pauseBannerAd() {
        if (bannerAd != null) {
            bannerAd!!.pause()
        }
    }

    /**
     * Without Play services no sign-in happens: dbFile.transferDatabase runs with true, and both
     * of its outcomes only show the out-of-date toast. Otherwise the value returned by signIn is
     * stored at once, and the subtitle and Drive connection run right away with it. The success
     * callback later stores the account and runs both steps again.
     */
    fun requestSignIn(showInfo: Boolean) {
        val available = PlayServicesChecker().isAvailable(this)
        if (!available) {
            val outdatedNotice = object : ActionCallback {
                override fun onAction() {
                    Toast.makeText(this@HomeActivity, R.string.s_google_play_service_out_of_date, Toast.LENGTH_SHORT).show()
                }
            }
            dbFile.transferDatabase(true, outdatedNotice, outdatedNotice)
            return
        }
        appData.signedInAccount = signInHelper.signIn(this, appData.googleDriveToken, object : SignInCallback {
            override fun onSignInSuccess(account: GoogleSignInAccount) {
                appData.signedInAccount = account
                showAccountSubtitle()
                connectDrive()
            }

            // A failed sign-in retries with the info callback enabled, which opens the login
            // dialog; confirming that dialog retries with the info callback turned off.
            override fun onSignInFailure(e: Exception) {
                requestSignIn(true)
            }
        }, if (showInfo) object : ActionCallback {
            override fun onAction() {
                Dialogs.showLoginDialog(this@HomeActivity, viewTools, object : ActionCallback {
                    override fun onAction() {
                        requestSignIn(false)
                    }
                })
            }
        } else null)
        showAccountSubtitle()
        connectDrive()
    }

    /**
     * Leaves the subtitle unchanged when no account is stored.
     */
    private fun showAccountSubtitle() {
        val account = appData.signedInAccount
        if (account != null) {
            toolbarSync?.setSubtitle(account.email)
        }
    }

    /**
     * Totals are cleared on every reload, so a total is never shown next to a list it was not
     * computed from.
     */
    private fun refreshTimeList() {
        val historyList = dbTimeSheetHandler.getAllEntries()
        timeListAdapter!!.setItems(historyList)
        clearTotalsDisplay()
    }

    /**
     * Stops when dbFile reports no storage permission; the permission result is passed to dbFile
     * in onRequestPermissionsResult. Only an authorization result of true continues, with
     * clearRequested choosing the wipe path over the sync path.
     */
    private fun checkRemoteBackup(account: GoogleSignInAccount) {
        if (!dbFile.checkStoragePermission()) return
        driveHelper.authorize(this, account, getString(R.string.s_app_name))
            .addOnSuccessListener { value ->
                if (value == true) {
                    if (clearRequested) {
                        scanRemoteBackups()
                    } else {
                        syncFromDrive()
                    }
                }
            }
    }

    /**
     * When the stored update version differs from the fixed string, the update page opens after
     * 5000 ms, unless the activity is finishing by then.
     */
    private fun checkReleaseNotes() {
        if (appData.updateVersion != "1.01c") {
            ViewTools.runDelayed(object : ActionCallback {
                override fun onAction() {
                    if (!isFinishing) {
                        navigator.openAppUpdate(this@HomeActivity)
                    }
                }
            }, 5000)
        }
    }

    /**
     * Empties both footer texts so their "-" hints show.
     */
    fun clearTotalsDisplay() {
        dateTimeCellView!!.detailText.text = ""
        dateTimeCellView!!.subtitleText.text = ""
    }

    override fun destroyInterstitialAd() {
        interstitialFirst?.destroy()
        interstitialSecond?.destroy()
    }

    override fun initBannerAd() {
        val rootView = findViewById<View>(R.id.x_ad_body_1)
        bannerAd = AdPresenter(rootView, viewTools)
        bannerAd!!.setup(true, false)
    }

    /**
     * Results are offered first to the sign-in helper, then to the Drive helper, and only then
     * matched against this screen's request codes. A Drive authorization result repeats the remote
     * check with the stored account.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!signInHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (driveHelper.handleActivityResult(requestCode, resultCode, data)) {
                val account = appData.signedInAccount
                if (account != null) {
                    checkRemoteBackup(account)
                }
            } else {
                // Settings returning RESULT_OK opens the delete dialog, settings returning
                // requestCodeEdit as its result code forces a sign-in with info, and the entry
                // page returning RESULT_OK signs in, with info only when no account is stored.
                if (requestCode == appData.requestCodeAdd && resultCode == RESULT_OK) {
                    showProgressDialog()
                } else if (requestCode == appData.requestCodeAdd && resultCode == appData.requestCodeEdit) {
                    requestSignIn(true)
                } else if (requestCode == appData.requestCodeEdit && resultCode == RESULT_OK) {
                    requestSignIn(!appData.hasSignedInAccount())
                }
            }
        }
    }

    /**
     * While the written-to-local flag is set, back starts a save and sync instead of leaving; once
     * a sync has reset the flag, back leaves normally.
     */
    override fun onBackPressed() {
        if (appData.isWrittenToLocal()) {
            save.performClick()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Confirming sets clearRequested and connects, so checkRemoteBackup takes the
     * scanRemoteBackups path; dismissing the dialog clears the flag again.
     */
    private fun showProgressDialog() {
        progressDialog =
            Dialogs.showDeleteDialog(this, viewTools, object : ActionCallback {
                override fun onAction() {
                    clearRequested = true
                    connectDrive()
                }
            }, DialogInterface.OnDismissListener { clearRequested = false })
    }

    override fun onPremiumChanged(context: Context, consentGranted: Boolean) {
    }

    /**
     * Uploads the local backup file as text/plain with the folder id of fileInfo. Success resets
     * the sync flags and reloads the list, while failure only logs; both end the sync.
     */
    private fun uploadDatabaseFile(fileInfo: DriveFileInfo) {
        val localFile = dbFile.getBackupFile()
        if (localFile != null) {
            val task = driveHelper.uploadFile(localFile, "text/plain", fileInfo.id)
                ?.addOnSuccessListener { file ->
                    resetPreferences()
                    Logger.log("Upload", file?.id ?: "-")
                    backCallback.onAction()
                }
                ?.addOnFailureListener {
                    Logger.log("Upload Fail", it.toString())
                    backCallback.onAction()
                }
            // Returns only when an upload task was started; a missing file or a missing task falls
            // through to the write-failed toast.
            if (task != null) return
        }
        Toast.makeText(this, R.string.s_file_write_failed, Toast.LENGTH_SHORT).show()
        backCallback.onAction()
    }

    /**
     * Wipe path: deletes every file in the app folder and then the local data. A failure at any
     * step shows the error and ends the sync without clearing local data.
     */
    private fun scanRemoteBackups() {
        if (!appData.hasSignedInAccount()) return
        backCallback.onAction()
        dialogHide = Dialogs.showSyncDialog(this, viewTools)
        driveHelper.createFolderIfNotExist("com.team.timecalculator", null)
            ?.addOnSuccessListener { folder ->
                val folderId = folder?.id
                Logger.log("Folder", "" + folder?.id + "--" + folder?.name)
                // Every file in the app folder is deleted. Local data is cleared when the folder
                // is empty, when no listing task is created, or once every delete has succeeded.
                val task = driveHelper.listFiles(folderId)
                    ?.addOnSuccessListener { files ->
                        if (files == null || files.isEmpty()) {
                            clearAllData()
                        } else {
                            // Counts successful deletes; for three files, local data is cleared
                            // only on the third success. A single failure closes the dialog, but
                            // deletes that are still running are not cancelled.
                            var deleted = 0
                            for (index in files.indices) {
                                val file = files[index]
                                Logger.log(
                                    "File", file.id + "--" + file.name
                                )
                                driveHelper.deleteFile(file.id)
                                    ?.addOnSuccessListener {
                                        // The data is cleared once every remote file is gone
                                        if (++deleted == files.size) {
                                            clearAllData()
                                        }
                                    }
                                    ?.addOnFailureListener {
                                        Logger.log("DeleteFileEx", it.toString())
                                        Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                                        backCallback.onAction()
                                    }
                            }
                        }
                    }
                    ?.addOnFailureListener {
                        Logger.log("FileEx", it.toString())
                        Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                        backCallback.onAction()
                    }
                // Without a listing task there is nothing to delete remotely, so local data is
                // cleared at once.
                if (task == null) {
                    clearAllData()
                }
            }
            ?.addOnFailureListener {
                Logger.log("FolderEx", it.toString())
                Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                backCallback.onAction()
            }
    }

    /**
     * Empties both tables and deletes the local backup file if there is one, ends the sync, closes
     * the delete dialog, then reloads the list, which is now empty.
     */
    private fun clearAllData() {
        dbDateSheetHandler.deleteAll()
        dbTimeSheetHandler.deleteAll()
        if (dbFile.hasBackup()) dbFile.getBackupFile().delete()
        backCallback.onAction()
        Toast.makeText(this, R.string.s_cleared_successfully, Toast.LENGTH_SHORT).show()

        if (!isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }

        refreshTimeList()
    }

    /**
     * Decides the sync direction after the folder is ready. If a remote file exists, it is deleted
     * and replaced by an upload when the flag is set and local data exists; otherwise it is
     * downloaded. With no remote file, local data is uploaded; with no local data, only the flags
     * are reset.
     */
    private inner class SubListener : OnSuccessListener<DriveFileInfo> {
        override fun onSuccess(folder: DriveFileInfo?) {
            Logger.log("Folder", "" + folder?.id + "--" + folder?.name)
            // The lookup is by MIME type and dbFile.fileName; the folder from onSuccess is not
            // passed to it.
            driveHelper.findFile("text/plain", dbFile.fileName)
                ?.addOnSuccessListener { file ->
                    if (file != null) {
                        Logger.log("File", file.id + "--" + file.name)
                        // Local data counts as present when the backup file is readable or either
                        // table has entries.
                        if (appData.isWrittenToLocal() && (dbFile.isBackupReadable() || dbDateSheetHandler
                                    .hasEntries() || dbTimeSheetHandler.hasEntries())
                        ) {
                            // Passes the folder on so the later upload targets the same folder.
                            deleteRemoteFile(folder!!, backCallback, file.id)
                        } else {
                            downloadRemoteFile(file, backCallback)
                        }
                    } else {
                        Logger.log("File", "Does not exist")
                        if (dbFile.isBackupReadable() || dbDateSheetHandler.hasEntries() || dbTimeSheetHandler.hasEntries()
                        ) {
                            deleteRemoteFile(folder!!, backCallback, null)
                        } else {
                            resetPreferences()
                            backCallback.onAction()
                        }
                    }
                }
                ?.addOnFailureListener {
                    Logger.log("FileEx", it.toString())
                    Toast.makeText(this@HomeActivity, it.toString(), Toast.LENGTH_SHORT).show()
                    backCallback.onAction()
                }
        }
    }

    /**
     * The backCallback parameter is the one passed in by the caller, not the field. With no file
     * id, or when no delete task is created, the upload path starts directly.
     */
    private fun deleteRemoteFile(
        tree: DriveFileInfo, backCallback: ActionCallback, fileId: String?
    ) {
        if (fileId != null) {
            val task = driveHelper.deleteFile(fileId)
                ?.addOnSuccessListener { chooseUploadPath(tree, backCallback) }
                ?.addOnFailureListener {
                    Logger.log("DeleteFileEx", it.toString())
                    Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
                    backCallback.onAction()
                }
            if (task != null) return
        }
        chooseUploadPath(tree, backCallback)
    }

    /**
     * Both branches call transferDatabase; only its flag differs. Its success uploads the backup
     * into tree and its failure ends the sync.
     */
    private fun chooseUploadPath(tree: DriveFileInfo, backCallback: ActionCallback) {
        val uploadAction = object : ActionCallback {
            override fun onAction() {
                uploadDatabaseFile(tree)
            }
        }
        val doneAction = object : ActionCallback {
            override fun onAction() {
                backCallback.onAction()
            }
        }
        // Both local tables empty with a readable backup file: transfer without the flag set
        if (dbFile.isBackupReadable() && dbDateSheetHandler.isEmpty() && dbTimeSheetHandler.isEmpty() && (appData.isOldPhoneCheckPending() || !appData.isDeletedEntryNotified())) {
            dbFile.transferDatabase(false, uploadAction, doneAction)
        } else {
            dbFile.transferDatabase(true, uploadAction, doneAction)
        }
    }

    /**
     * Downloads the remote file over the local backup file, then loads it into the database with
     * transferDatabase(false, ...), whose success resets the flags and reloads the list.
     */
    private fun downloadRemoteFile(fileInfo: DriveFileInfo, backCallback: ActionCallback) {
        dbFile.hasBackup()
        val file = dbFile.getBackupFile()
        if (file != null) {
            val task = driveHelper.downloadFile(file, fileInfo.id!!)
                ?.addOnSuccessListener {
                    Logger.log("Download", "-")
                    dbFile.transferDatabase(false, object : ActionCallback {
                        override fun onAction() {
                            resetPreferences()
                        }
                    }, object : ActionCallback {
                        override fun onAction() {
                            backCallback.onAction()
                        }
                    })
                    // Ends the sync as soon as the transfer has started, without waiting for its
                    // callbacks.
                    backCallback.onAction()
                }
                ?.addOnFailureListener {
                    Logger.log("Download Fail", it.toString())
                    backCallback.onAction()
                }
            // As in uploadDatabaseFile, the failure toast shows only when no file or no task was
            // obtained.
            if (task != null) return
        }
        Toast.makeText(this, R.string.s_file_write_failed, Toast.LENGTH_SHORT).show()
        backCallback.onAction()
    }

    /**
     * Clears the three sync flags, so syncFromDrive skips until new local writes set the
     * written-to-local flag again. It also refreshes the exit interstitial and reloads the list.
     */
    private fun resetPreferences() {
        appData.setDeletedEntryNotified(false)
        appData.setOldPhoneCheck(false)
        appData.setWrittenToLocal(false)
        refreshAdTwo(appData.adHomeI2)
        refreshTimeList()
    }

    /**
     * Builds and styles the rating prompt with a count of 5 and its own strings, then shows it,
     * calls showLater, and releases it; this runs on every onCreate.
     */
    private fun showRatingDialog() {
        val rateDialog = RatingDialog(
            this,
            R.string.s_rating_message,
            R.string.s_later,
            R.string.s_already_done,
            R.string.s_sure
        )
        rateDialog.setRatingCount(5)
        rateDialog.setup()
        rateDialog.setBackgroundColor(R.color.c_white_1)
        rateDialog.setTitleColor(R.color.c_black_4)
        rateDialog.setMessageColor(R.color.c_black_4)
        rateDialog.setTextColor(R.color.c_p_text_1)
        rateDialog.setButtonBackground(R.drawable.d_button_1)
        rateDialog.setPositiveColor(R.color.c_green_7)
        rateDialog.setNegativeColor(R.color.c_green_7)
        rateDialog.setNeutralColor(R.color.c_green_7)
        rateDialog.show()
        rateDialog.showLater()
        rateDialog.release()
    }

    /**
     * Order matters: appData is read by the ads and the toolbar, the DAOs are needed by the views,
     * and sign-in needs dbFile and the toolbar subtitle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_list_page)
        appData = AppSettings.getInstance(this)
        // The banner's refresh interval and refresh limit from its ad settings are passed to the
        // base class ad setup.
        val startTime = appData.adHomeS1.refreshInterval()
        initAds(startTime, appData.adHomeS1.refreshLimit())
        setupToolbar()
        setupDatabase()
        setupViews()
        showRatingDialog()
        requestSignIn(true)
        checkReleaseNotes()
    }

    override fun onDestroy() {
        // The stored account is cleared before the base teardown.
        appData.clearAccount()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets dbFile continue after a permission prompt; its outcome reaches the callbacks
        // registered in setupDatabase.
        dbFile.handlePermissionResult(this, requestCode)
    }

    /**
     * On error the loaded flag is cleared and the ad is destroyed and nulled; on dismissal it is
     * destroyed and nulled, so shouldLoad can allow a new one next time.
     */
    override fun createInterstitialAd(): InterstitialAd? {
        // A new interstitial is created only when shouldLoad says so; otherwise null is returned.
        if (appData.adHomeI1.shouldLoad(interstitialFirst)) {
            interstitialFirst = AdLoader.createInterstitial(appData.adHomeI1.getUnitId(), getString(R.string.s_ad_qa_or_prod), this, object : InterstitialAdListener {
                override fun onError(errorCode: String, errorMessage: String) {
                    appData.adHomeI1.setLoaded(false)
                    interstitialFirst?.destroy()
                    interstitialFirst = null
                }

                override fun onLoaded() {
                    appData.adHomeI1.setLoaded(true)
                }

                override fun onDismissed() {
                    interstitialFirst?.destroy()
                    interstitialFirst = null
                }

                override fun onClicked() {}

                override fun onShown() {}

                override fun onImpression() {}
            }, "Home", "Home_I_1", true)
            return interstitialFirst
        }
        return null
    }

    /**
     * Same lifecycle as createInterstitialAd, but for the exit interstitial and its own settings
     * object adHomeI2.
     */
    override fun createExitInterstitialAd(): InterstitialAd? {
        if (appData.adHomeI2.shouldLoad(interstitialSecond)) {
            interstitialSecond = AdLoader.createInterstitial(appData.adHomeI2.getUnitId(), getString(R.string.s_ad_qa_or_prod), this, object : InterstitialAdListener {
                override fun onError(errorCode: String, errorMessage: String) {
                    appData.adHomeI2.setLoaded(false)
                    interstitialSecond?.destroy()
                    interstitialSecond = null
                }

                override fun onLoaded() {
                    appData.adHomeI2.setLoaded(true)
                }

                override fun onDismissed() {
                    interstitialSecond?.destroy()
                    interstitialSecond = null
                }

                override fun onClicked() {}

                override fun onShown() {}

                override fun onImpression() {}
            }, "Home", "Home_I_2", true)
            return interstitialSecond
        }
        return null
    }

    override fun initInterstitialAd() {
    }

    /**
     * When the banner is disabled the container is made visible without loading; when it is
     * enabled, it becomes visible through the onShown callback.
     */
    override fun loadBannerAd() {
        if (appData.adHomeS1.isEnabled()) {
            // The !! means initBannerAd must have run before this.
            val adHolder = bannerAd!!
            adHolder.setAd(AdLoader.load(appData.adHomeS1.getUnitId(), getString(R.string.s_ad_qa_or_prod), this, AdSize.BANNER_HEIGHT_50,
                    object : AdListener {
                        override fun onError(errorCode: String, errorMessage: String)
                        { appData.adHomeS1.markAdFailed() }
                        override fun onLoaded()
                        { appData.adHomeS1.markAdFailed() }
                        override fun onShown()
                        { bannerAd?.setVisible(true) }
                        override fun onClicked() {}
                    }, bannerAd!!.container(), "Home", "Home_S_1"))
        } else {
            bannerAd?.setVisible(true)
        }
    }

    override fun loadInterstitialAd() {
    }
}
