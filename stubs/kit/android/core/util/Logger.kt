/* Stand-in for the maker's in-house library: the one switchable log of the app. */
package kit.android.core.util

import android.util.Log

object Logger {

    private var enabled = true

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun log(tag: String, message: String) {
        if (enabled) Log.d(tag, message)
    }
}
