/*
 * Stand-in for the maker's in-house library: the remote settings of one ad unit, kept in the
 * preferences it is given under the unit's name.
 */
package lib.core.ads.config

import android.content.SharedPreferences
import com.facebook.ads.InterstitialAd

/** A banner unit: enabled, id, and the timer that holds back a new load after the last one. */
open class AdToggle(
    private val firstLaunch: Boolean,
    protected val prefs: SharedPreferences,
    protected val editor: SharedPreferences.Editor,
    protected val name: String
) {

    fun isEnabled(): Boolean = prefs.getBoolean("${name}_enabled", firstLaunch)

    fun setEnabled(enabled: Boolean) = editor.putBoolean("${name}_enabled", enabled).apply()

    fun getUnitId(): String = prefs.getString("${name}_id", "") ?: ""

    fun setAdId(id: String) = editor.putString("${name}_id", id).apply()

    fun setTimer(millis: Long) = editor.putLong("${name}_timer", millis).apply()

    /** Records when the last load ended, so the next one waits out the timer. */
    fun markAdFailed() = editor.putLong("${name}_last", System.currentTimeMillis()).apply()

    /** How long after a load the next one waits, in milliseconds. */
    fun refreshInterval(): Long = prefs.getLong("${name}_timer", 0L)

    /** When the last load ended, in milliseconds. */
    fun refreshLimit(): Long = prefs.getLong("${name}_last", 0L)
}

/** An interstitial unit: shown at most maxCount times a day, on every interval-th request. */
class AdSlot(firstLaunch: Boolean, prefs: SharedPreferences, editor: SharedPreferences.Editor, name: String) :
    AdToggle(firstLaunch, prefs, editor, name) {

    private var requests = 0

    fun setMaxCount(max: Int) = editor.putInt("${name}_max", max).apply()

    fun setInterval(interval: Int) = editor.putInt("${name}_interval", interval).apply()

    /** The number of times shown today. */
    fun setCount(count: Int) = editor.putInt("${name}_count", count).apply()

    fun setLoaded(loaded: Boolean) = editor.putBoolean("${name}_loaded", loaded).apply()

    /** A new interstitial is needed while the unit is enabled and none is held. */
    fun shouldLoad(current: InterstitialAd?): Boolean = isEnabled() && current == null

    /** Counts a request to show; true when this one may show a loaded ad. */
    fun requestShow(): Boolean {
        requests++
        val interval = prefs.getInt("${name}_interval", 1).coerceAtLeast(1)
        return prefs.getBoolean("${name}_loaded", false) && requests % interval == 0 &&
            prefs.getInt("${name}_count", 0) < prefs.getInt("${name}_max", 0)
    }

    fun countShown() = setCount(prefs.getInt("${name}_count", 0) + 1)
}
