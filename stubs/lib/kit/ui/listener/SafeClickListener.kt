/* Stand-in for the maker's in-house library: a click listener that ignores a second tap within half a second. */
package lib.kit.ui.listener

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

interface SafeClickListener : View.OnClickListener {

    fun onSafeClick(v: View?)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[this]
        if (last != null && now - last < INTERVAL_MS) return
        lastClicks[this] = now
        onSafeClick(v)
    }

    private companion object {
        const val INTERVAL_MS = 500L
        val lastClicks = WeakHashMap<SafeClickListener, Long>()
    }
}
