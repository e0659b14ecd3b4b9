package com.team.timecalculator

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.team.timecalculator.page.HomeActivity
import com.team.timecalculator.row.AppSettings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/** Robolectric keeps the app's singletons from test to test: each test starts from fresh settings. */
fun freshSettings(): AppSettings {
    val app = RuntimeEnvironment.getApplication()
    AppSettings.getInstance(app).clearInstance()
    return AppSettings.getInstance(app)
}

/** The stand-in servers of stubs/server, serving the config files there unless a test gives others. */
fun standInServer(root: File = File("stubs/server/remote-config")) = StandInServer(root).start()

/** Runs what is queued on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Opens the timesheet, as the launcher does, and lets its start-up work run. */
fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

/** Runs the main looper until the condition holds, while background work (AsyncTask, Drive tasks) goes on. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun Activity.waitUntilFinished() = idleUntil { isFinishing }

/** The (position, count) of each insertion that the adapter tells its list of from now on. */
fun RecyclerView.Adapter<*>.insertions() = ArrayList<Pair<Int, Int>>().also { inserted ->
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            inserted += positionStart to itemCount
        }
    })
}
