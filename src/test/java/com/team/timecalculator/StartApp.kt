/*
 * Runs the launch flow under Robolectric and prints, first for the launch screen and then for the
 * home screen it starts, the action bar title and subtitle followed by every visible text in the
 * content view. The home activity is built from the intent the launch activity started, so it can
 * only be shown after waitUntilFinished returns. The server is stopped in the finally block even
 * when a step throws.
 */
package com.team.timecalculator

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.team.timecalculator.page.HomeActivity
import com.team.timecalculator.page.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start command (see README): runs App and LaunchActivity under Robolectric, its host, with the
 * stand-in servers, and prints what the launch screen and then the timesheet show.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Collects texts depth-first in child order; a hidden view drops its whole subtree, an empty
     * TextView falls back to its hint, and blank results are discarded, so an empty field with
     * hint "Notes" yields ["Notes"].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        val bar = (activity as AppCompatActivity).supportActionBar
        println("== ${activity.javaClass.simpleName}: ${bar?.title ?: ""} ${bar?.subtitle ?: ""}")
        println(texts(activity.window.decorView.findViewById(android.R.id.content)).joinToString(" | "))
    }

    @Test
    fun start() {
        val server = standInServer()
        try {
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            show(launch)
            launch.waitUntilFinished()
            // Printed only when a toast was shown during the launch.
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            show(Robolectric.buildActivity(HomeActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get())
        } finally {
            server.stop()
        }
    }
}
