/*
 * Keeps one shared settings object built over a private SharedPreferences file and a single Editor
 * that every setter and every ad object writes through. Construction turns logging off, creates
 * the ad toggles and slots under fixed key strings, then compares the stored date with today and
 * zeroes the four AdSlot counters when it changed. Getters return a fixed default when a key is
 * missing or the read throws, and setters swallow any exception. Account, tokens, pending ids and
 * entries live only in memory and are lost with the object.
 */
package com.team.timecalculator.row

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.team.timecalculator.config.AppEntry
import lib.core.ads.config.AdSlot
import lib.core.ads.config.AdToggle
import lib.core.common.prefs.BasePreferences
import lib.core.common.util.DateHelper
import kit.android.core.util.Logger

/**
 * Global settings holder (Singleton).
 * Manages SharedPreferences access, ad configuration, and application state.
 */
class AppSettings(context: Context) : BasePreferences() {

    val requestCodeAdd = 5000
    val requestCodeEdit = 5001
    /**
     * Always true, and passed unchanged to every AdToggle and AdSlot built in initAdUnits.
     */
    val firstLaunch = true

    // Preferences Handling
    private val prefsName = "com.team.timecalculator-Pref"
    private val dateHelper = DateHelper()
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * One editor is created and reused by all setters and handed to every ad object, so their
     * writes share the same pending edit set.
     */
    private val editor = prefs.edit()

    // Preference Keys
    private val keyIs24HourFormat = "is24HourFormat"
    private val keyMarkerImage = "markerImage"
    private val keyDate = "DATE"
    private val keyWrittenToLocal = "WrittenToLocal"
    private val keyDeletedEntry = "DeletedEntryFromLocal"
    private val keyCheckOldPhone = "CheckForOldPhone"

    // Ad Configurations
    lateinit var adLaunchM1: AdToggle
    lateinit var adLaunchM2: AdToggle
    lateinit var adHomeS1: AdToggle
    lateinit var adHomeI1: AdSlot
    lateinit var adHomeI2: AdSlot
    lateinit var adEntryS1: AdToggle
    lateinit var adEntryI1: AdSlot
    lateinit var adEntryI2: AdSlot
    lateinit var adAddEntryM1: AdToggle
    lateinit var adUpdateS1: AdToggle
    lateinit var adMailS1: AdToggle
    lateinit var adSettingM1: AdToggle
    lateinit var adAppsM1: AdToggle
    lateinit var adAboutM1: AdToggle

    // Application State
    var updateMandatory = false
    var loaded = false
    var syncing = false
    var promoteVisible = false
    var signedInAccount: GoogleSignInAccount? = null
    var googleDriveToken: String? = null
    
    // Data Containers
    val pendingIds = ArrayList<String>()
    /**
     * Held only in memory: nothing in this class saves these lists to or loads them from
     * preferences.
     */
    val entries = ArrayList<AppEntry>()

    var privacyUrl = ""
    var termsUrl = ""
    var promoteIcon = ""
    var promotePackage = ""
    var updateVersion = ""
    var updateChanges = ""

    /**
     * Order matters: initAdUnits must finish before checkDateAndHideAds, which calls setCount on
     * the AdSlot fields.
     */
    init {
        // Disable logging
        Logger.setEnabled(false)
        
        // Initialize Ad Units
        initAdUnits()
        // Check date logic
        checkDateAndHideAds()
    }

    private fun initAdUnits() {
        adLaunchM1 = AdToggle(firstLaunch, prefs, editor, "Launch_M_1")
        adLaunchM2 = AdToggle(firstLaunch, prefs, editor, "Launch_M_2")
        adHomeS1 = AdToggle(firstLaunch, prefs, editor, "Home_S_1")
        adHomeI1 = AdSlot(firstLaunch, prefs, editor, "Home_I_1")
        adHomeI2 = AdSlot(firstLaunch, prefs, editor, "Home_I_2")
        adEntryS1 = AdToggle(firstLaunch, prefs, editor, "Entry_S_1")
        adEntryI1 = AdSlot(firstLaunch, prefs, editor, "Entry_I_1")
        adEntryI2 = AdSlot(firstLaunch, prefs, editor, "Entry_I_2")
        adAddEntryM1 = AdToggle(firstLaunch, prefs, editor, "AddEntry_M_1")
        adUpdateS1 = AdToggle(firstLaunch, prefs, editor, "Update_S_1")
        adMailS1 = AdToggle(firstLaunch, prefs, editor, "Mail_S_1")
        adSettingM1 = AdToggle(firstLaunch, prefs, editor, "Setting_M_1")
        adAppsM1 = AdToggle(firstLaunch, prefs, editor, "Apps_M_1")
        adAboutM1 = AdToggle(firstLaunch, prefs, editor, "About_M_1")
    }

    /**
     * On a first run the stored date is empty, so today's date is saved first and the later check
     * compares today with itself.
     */
    private fun checkDateAndHideAds() {
        if (readDate() == "") {
            saveDate(dateHelper.currentDate())
        }
        // If date changed, reset specific ad slots
        if (dateHelper.isDateChanged(readDate(), dateHelper.currentDate(), false)) {
            saveDate(dateHelper.currentDate())
            adHomeI1.setCount(0)
            adHomeI2.setCount(0)
            adEntryI1.setCount(0)
            adEntryI2.setCount(0)
        }
    }

    // --- Getters ---

    fun readDate(): String = try {
        // A missing key gives the default, and getString throws ClassCastException if the key
        // holds another type; both cases end as the empty string.
        prefs.getString(keyDate, "") ?: ""
    } catch (e: Exception) { "" }

    /**
     * Defaults to true both when the key was never written and when the read fails.
     */
    fun isDeletedEntryNotified(): Boolean = try {
        prefs.getBoolean(keyDeletedEntry, true)
    } catch (e: Exception) { true }

    fun readMarkerImage(): String = try {
        prefs.getString(keyMarkerImage, "") ?: ""
    } catch (e: Exception) { "" }

    fun is24HourFormatEnabled(): Boolean = try {
        prefs.getBoolean(keyIs24HourFormat, false)
    } catch (e: Exception) { false }

    fun isOldPhoneCheckPending(): Boolean = try {
        prefs.getBoolean(keyCheckOldPhone, true)
    } catch (e: Exception) { true }

    fun hasSignedInAccount(): Boolean = signedInAccount != null

    fun isWrittenToLocal(): Boolean = try {
        prefs.getBoolean(keyWrittenToLocal, true)
    } catch (e: Exception) { true }

    /**
     * Returns the same stored flag as isWrittenToLocal.
     */
    fun getEntryState(): Boolean = isWrittenToLocal()

    // --- Setters ---

    fun setIs24HourFormat(value: Boolean) {
        // apply queues an asynchronous write and commit then writes synchronously on the calling
        // thread; any exception is caught and dropped, so the caller gets no signal of failure.
        try {
            editor.putBoolean(keyIs24HourFormat, value)
            editor.apply()
            editor.commit()
        } catch (e: Exception) { }
    }

    fun setWrittenToLocal(value: Boolean) {
        try {
            editor.putBoolean(keyWrittenToLocal, value)
            editor.apply()
            editor.commit()
        } catch (e: Exception) { }
    }

    fun setOldPhoneCheck(value: Boolean) {
        try {
            editor.putBoolean(keyCheckOldPhone, value)
            editor.apply()
            editor.commit()
        } catch (e: Exception) { }
    }

    fun saveDate(date: String?) {
        // A null date is stored as the empty string, which checkDateAndHideAds treats as no saved
        // date.
        saveString(editor, keyDate, date ?: "")
    }

    fun setDeletedEntryNotified(value: Boolean) {
        try {
            editor.putBoolean(keyDeletedEntry, value)
            editor.apply()
            editor.commit()
        } catch (e: Exception) { }
    }

    fun setMarkerImage(value: String) {
        try {
            editor.putString(keyMarkerImage, value)
            editor.apply()
            editor.commit()
        } catch (e: Exception) { }
    }

    /**
     * Clears the cached singleton, so the next getInstance builds a new object and reruns the init
     * steps.
     */
    fun clearInstance() {
        instance = null
        signedInAccount = null
    }

    fun clearAccount() {
        signedInAccount = null
    }

    // --- Singleton Holder ---
    companion object {
        private var instance: AppSettings? = null

        /**
         * Builds the object on the first call only; later calls return the cached one and ignore
         * the context passed in.
         */
        fun getInstance(context: Context): AppSettings {
            if (instance == null) {
                instance = AppSettings(context)
            }
            return instance!!
        }
    }
}
