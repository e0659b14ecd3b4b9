/*
 * Opens each app screen with an explicit Intent. Most methods use startActivity, while add entry,
 * entry and settings use startActivityForResult, so the calling Activity gets their result through
 * onActivityResult. It holds no state, so any instance works the same.
 */
package com.team.timecalculator.row

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.team.timecalculator.page.AddEntryActivity
import com.team.timecalculator.page.AllAppsActivity
import com.team.timecalculator.page.AppUpdateActivity
import com.team.timecalculator.page.ContactActivity
import com.team.timecalculator.page.EntryActivity
import com.team.timecalculator.page.FAQsActivity
import com.team.timecalculator.page.HomeActivity
import com.team.timecalculator.page.SettingsActivity

/**
 * Centralized navigation controller.
 * Handles activity transitions.
 */
class Navigator {

    /**
     * Takes any Context; a context that is not an Activity would need FLAG_ACTIVITY_NEW_TASK for
     * startActivity to succeed.
     */
    fun openFaqs(context: Context) {
        context.startActivity(Intent(context, FAQsActivity::class.java))
    }

    /**
     * Passes withData as a boolean extra under "Data" and always uses request code 501. openEntry
     * and openSettings instead take the code from the caller, who must match it in
     * onActivityResult.
     */
    fun openAddEntry(activity: Activity, withData: Boolean) {
        Intent(activity, AddEntryActivity::class.java).apply {
            val data = Bundle().apply {
                putBoolean("Data", withData)
            }
            putExtras(data)
            activity.startActivityForResult(this, 501)
        }
    }

    fun openAllApps(context: Context) {
        context.startActivity(Intent(context, AllAppsActivity::class.java))
    }

    fun openAppUpdate(activity: Activity) {
        activity.startActivity(Intent(activity, AppUpdateActivity::class.java))
    }

    fun openContact(context: Context) {
        context.startActivity(Intent(context, ContactActivity::class.java))
    }

    fun openEntry(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, EntryActivity::class.java), requestCode)
    }

    fun openHome(activity: Activity) {
        activity.startActivity(Intent(activity, HomeActivity::class.java))
    }

    fun openSettings(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, SettingsActivity::class.java), requestCode)
    }
}
