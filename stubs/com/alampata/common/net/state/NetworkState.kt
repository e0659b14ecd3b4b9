/* Stand-in for the maker's in-house library: whether the device has a network connection now. */
package com.alampata.common.net.state

import android.content.Context
import android.net.ConnectivityManager

object NetworkState {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
