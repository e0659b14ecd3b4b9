/*
 * Loads the remote configuration JSON on a background thread and copies its values into the shared
 * AppSettings, showing the given progress bar while it runs. The first fetch returns an array
 * whose first object holds ad settings, promotion, links, flags, vendor IDs and update info; its
 * "AppList" value is the URL of a second fetch listing promoted apps. Both fetches and all parsing
 * happen in doInBackground, and the outcome reaches the UI thread only through the failed flag.
 * onPreExecute and onPostExecute run on the UI thread, and exactly one of onSuccess or onFailure
 * is invoked after the work ends.
 */
package com.team.timecalculator.config

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.team.timecalculator.R
import com.team.timecalculator.row.AppSettings
import org.json.JSONArray
import shared.core.common.listener.ActionCallback

/**
 * @suppress
 *
 * Fetches and parses remote app config
 */
@SuppressLint("StaticFieldLeak")
class RemoteConfigLoader : RemoteFetcher() {

    /**
     * Returns at once; the callbacks fire later on the UI thread. Either callback may be null, in
     * which case that outcome only hides the bar (and shows a toast on failure).
     */
    fun fetchRemoteConfig(progressBar: ProgressBar, appData: AppSettings, onSuccess: ActionCallback?, onFailure: ActionCallback?) {

        // Running on THREAD_POOL_EXECUTOR lets several loads run in parallel instead of one after
        // another, which the synchronized block below allows for.
        object : AsyncTask<Void, Void, String>() {

            /**
             * Written on the worker thread and read in onPostExecute. The returned string is
             * always empty, so this flag is the only result.
             */
            private var failed = false

            override fun onPreExecute() {
                super.onPreExecute()
                // Shown on the UI thread before any network work starts.
                progressBar.visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void): String {
                try {
                    // fetch is a synchronous GET with a 30000 ms timeout. An IOException here
                    // skips all parsing and goes to the catch.
                    val result = this@RemoteConfigLoader.fetch("https://remote-config.example/index_29.json")

                    // org.json getters throw JSONException for a missing key or an unconvertible
                    // value, so one absent field fails the whole load. Setters already applied
                    // before that point are not undone here; the catch calls clearInstance
                    // instead.
                    val jsonArray = JSONArray(result)
                    val main = jsonArray.getJSONObject(0)

                    // ad enability
                    val enability = main.getJSONObject("ADsEnability")
                    appData.adLaunchM1.setEnabled(enability.getBoolean("Launch_M_1"))
                    appData.adLaunchM2.setEnabled(enability.getBoolean("Launch_M_2"))
                    appData.adHomeS1.setEnabled(enability.getBoolean("Home_S_1"))
                    appData.adHomeI1.setEnabled(enability.getBoolean("Home_I_1"))
                    appData.adHomeI2.setEnabled(enability.getBoolean("Home_I_2"))
                    appData.adEntryS1.setEnabled(enability.getBoolean("Entry_S_1"))
                    appData.adEntryI1.setEnabled(enability.getBoolean("Entry_I_1"))
                    appData.adEntryI2.setEnabled(enability.getBoolean("Entry_I_2"))
                    appData.adAddEntryM1.setEnabled(enability.getBoolean("AddEntry_M_1"))
                    appData.adUpdateS1.setEnabled(enability.getBoolean("Update_S_1"))
                    appData.adMailS1.setEnabled(enability.getBoolean("Mail_S_1"))
                    appData.adSettingM1.setEnabled(enability.getBoolean("Setting_M_1"))
                    appData.adAppsM1.setEnabled(enability.getBoolean("Apps_M_1"))
                    appData.adAboutM1.setEnabled(enability.getBoolean("About_M_1"))

                    // ad id
                    val ids = main.getJSONObject("ADsId")
                    appData.adLaunchM1.setAdId(ids.getString("Launch_M_1"))
                    appData.adLaunchM2.setAdId(ids.getString("Launch_M_2"))
                    appData.adHomeS1.setAdId(ids.getString("Home_S_1"))
                    appData.adHomeI1.setAdId(ids.getString("Home_I_1"))
                    appData.adHomeI2.setAdId(ids.getString("Home_I_2"))
                    appData.adEntryS1.setAdId(ids.getString("Entry_S_1"))
                    appData.adEntryI1.setAdId(ids.getString("Entry_I_1"))
                    appData.adEntryI2.setAdId(ids.getString("Entry_I_2"))
                    appData.adAddEntryM1.setAdId(ids.getString("AddEntry_M_1"))
                    appData.adUpdateS1.setAdId(ids.getString("Update_S_1"))
                    appData.adMailS1.setAdId(ids.getString("Mail_S_1"))
                    appData.adSettingM1.setAdId(ids.getString("Setting_M_1"))
                    appData.adAppsM1.setAdId(ids.getString("Apps_M_1"))
                    appData.adAboutM1.setAdId(ids.getString("About_M_1"))

                    // ad max count
                    val max = main.getJSONObject("ADsMax")
                    // Only the four "I" placements take a max count and an interval. The other
                    // placements keep whatever values they already had.
                    appData.adHomeI1.setMaxCount(max.getInt("Home_I_1"))
                    appData.adHomeI2.setMaxCount(max.getInt("Home_I_2"))
                    appData.adEntryI1.setMaxCount(max.getInt("Entry_I_1"))
                    appData.adEntryI2.setMaxCount(max.getInt("Entry_I_2"))

                    // ad timers
                    val timers = main.getJSONObject("ADsTimer")
                    // getLong also accepts numeric strings, for example "5000" becomes 5000.
                    appData.adLaunchM1.setTimer(timers.getLong("Launch_M_1"))
                    appData.adLaunchM2.setTimer(timers.getLong("Launch_M_2"))
                    appData.adHomeS1.setTimer(timers.getLong("Home_S_1"))
                    appData.adHomeI1.setTimer(timers.getLong("Home_I_1"))
                    appData.adHomeI2.setTimer(timers.getLong("Home_I_2"))
                    appData.adEntryS1.setTimer(timers.getLong("Entry_S_1"))
                    appData.adEntryI1.setTimer(timers.getLong("Entry_I_1"))
                    appData.adEntryI2.setTimer(timers.getLong("Entry_I_2"))
                    appData.adAddEntryM1.setTimer(timers.getLong("AddEntry_M_1"))
                    appData.adUpdateS1.setTimer(timers.getLong("Update_S_1"))
                    appData.adMailS1.setTimer(timers.getLong("Mail_S_1"))
                    appData.adSettingM1.setTimer(timers.getLong("Setting_M_1"))
                    appData.adAppsM1.setTimer(timers.getLong("Apps_M_1"))
                    appData.adAboutM1.setTimer(timers.getLong("About_M_1"))

                    // ad intervals
                    val intervals = main.getJSONObject("ADsInterval")
                    appData.adHomeI1.setInterval(intervals.getInt("Home_I_1"))
                    appData.adHomeI2.setInterval(intervals.getInt("Home_I_2"))
                    appData.adEntryI1.setInterval(intervals.getInt("Entry_I_1"))
                    appData.adEntryI2.setInterval(intervals.getInt("Entry_I_2"))

                    // promotion
                    val promotion = main.getJSONObject("Promote")
                    appData.promoteIcon = promotion.getString("Icon")
                    appData.promoteVisible = promotion.getBoolean("IsVisible")
                    appData.promotePackage = promotion.getString("Package")

                    // marker image
                    appData.setMarkerImage(main.getString("MarkerImage"))

                    // Google Drive token
                    appData.googleDriveToken = main.getString("GoogleDriveToken")

                    appData.privacyUrl = main.getString("Privacy")
                    appData.termsUrl = main.getString("Terms")

                    // The "LicenseCheck" flag is stored in loaded, and the "StoreCheck" flag in
                    // syncing.
                    appData.loaded = main.getBoolean("LicenseCheck")

                    appData.syncing = main.getBoolean("StoreCheck")

                    // Vendor IDs go into a local list first. appData.pendingIds is changed only
                    // after the app list below has also parsed.
                    val vendorIds = ArrayList<String>()
                    val vendors = main.getJSONArray("Vendors")
                    val numberOfVendors = vendors.length()
                    // An empty "Vendors" array gives an empty list, which still replaces the old
                    // IDs.
                    for (i in 0 until numberOfVendors) {
                        vendorIds.add(vendors.getString(i))
                    }

                    val update = main.getJSONObject("Update")
                    appData.updateMandatory = update.getBoolean("Mandatory")
                    appData.updateVersion = update.getString("Version")
                    appData.updateChanges = update.getString("Changes")

                    // The app list URL comes from the first response, so this second request can
                    // only start after that response has parsed.
                    val appJson = this@RemoteConfigLoader.fetch(main.getString("AppList"))
                    val apps = JSONArray(appJson)
                    val enabledApps = ArrayList<AppEntry>()
                    // Every app must have both "en" and "hi" text objects with Name and Desc, or
                    // the whole load fails. Other languages in "Text" are ignored.
                    for (i in 0 until apps.length()) {
                        val app = apps.getJSONObject(i)
                        val appEntry = AppEntry()
                        appEntry.icon = app.getString("Icon")
                        appEntry.packageName = app.getString("Package")
                        appEntry.tag = app.getBoolean("Tag")
                        appEntry.enabled = app.getBoolean("Enabled")

                        val texts = app.getJSONObject("Text")

                        val enText = Translation()
                        val en = texts.getJSONObject("en")
                        enText.name = en.getString("Name")
                        enText.desc = en.getString("Desc")
                        appEntry.texts["en"] = enText

                        val hiText = Translation()
                        val hi = texts.getJSONObject("hi")
                        hiText.name = hi.getString("Name")
                        hiText.desc = hi.getString("Desc")
                        appEntry.texts["hi"] = hiText

                        // Only entries whose Enabled is true are kept. For example, three apps
                        // flagged true, false, true leave two entries. Disabled apps are parsed
                        // and checked the same way, so a malformed disabled app still fails the
                        // load.
                        if(appEntry.enabled == true) {
                            enabledApps.add(appEntry)
                        }
                    }
                    // A second load, as after a language switch, replaces both lists in one step
                    // instead of adding to them, even while an earlier load still runs.
                    synchronized(appData) {
                        appData.pendingIds.clear()
                        appData.pendingIds.addAll(vendorIds)
                        appData.entries.clear()
                        appData.entries.addAll(enabledApps)
                    }
                } catch (e: Exception) {
                    // Any exception from either fetch or from parsing lands here, leaving failed
                    // true for onPostExecute.
                    appData.clearInstance()
                    failed = true
                }

                return ""
            }

            /**
             * Runs on the UI thread after doInBackground, so the toast and the callbacks can touch
             * views.
             */
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)

                if(failed) {
                    // The toast uses the progress bar's context and shows the no-internet message
                    // for every failure, including parse errors.
                    Toast.makeText(progressBar.context, R.string.s_no_internet, Toast.LENGTH_SHORT).show()
                    onFailure?.onAction()
                } else {
                    onSuccess?.onAction()
                }
                // The bar is hidden in both outcomes, after the callback has run.
                progressBar.visibility = View.GONE
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
