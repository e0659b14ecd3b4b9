/* Stand-in for the maker's in-house library: which platform features the running API level has. */
package app.util

import android.os.Build

object ApiLevel {

    fun supportsLocaleList(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun supportsConfigurationContext(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
}
