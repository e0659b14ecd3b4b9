package com.team.timecalculator

import android.app.Activity
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/** The stand-in servers of stubs/server, serving the config files there unless a test gives others. */
fun standInServer(root: File = File("stubs/server/remote-config")) = StandInServer(root).start()

/** Runs the main looper until the condition holds, while background work (AsyncTask, Drive tasks) goes on. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun Activity.waitUntilFinished() = idleUntil { isFinishing }
