/* Stand-in for the maker's in-house library: checks on the apps installed beside this one. */
package kit.android.core.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

class AccessChecker {

    /** Whether the package is installed, at versionName when given, and enabled when asked. */
    fun check(context: Context, packageName: String, versionName: String, requireEnabled: Boolean): Boolean {
        val info = try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        if (versionName.isNotEmpty() && info.versionName != versionName) return false
        return !requireEnabled || info.applicationInfo?.enabled == true
    }
}

class PlayServicesChecker {

    /** Google Play services are there when their package is installed and enabled. */
    fun isAvailable(activity: Activity): Boolean = AccessChecker().check(activity, "com.google.android.gms", "", true)
}
