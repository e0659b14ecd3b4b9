/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served).
 * It keeps every logged event with its parameters in memory and writes it to the log.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** Every event logged so far, oldest first: its name and its parameters. */
    val events = ArrayList<Pair<String, Bundle>>()

    fun logEvent(name: String, params: Bundle?) {
        val copy = Bundle(params ?: Bundle())
        events.add(Pair(name, copy))
        Log.i("FirebaseAnalytics", "$name $copy")
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            return instance ?: FirebaseAnalytics().also { instance = it }
        }
    }
}
