/* Stand-in for the maker's in-house library: facts about the app and the device it runs on. */
package lib.common.base.data.download

import android.app.Activity
import android.content.Context
import android.os.Build
import lib.core.common.ui.ViewTools

class Downloader(private val context: Context, private val packageName: String) {

    fun deviceInfo() = DeviceInfo()

    inner class DeviceInfo {

        /** The lines a support mail ends with: app, version, device, Android and screen. */
        fun describe(tools: ViewTools, activity: Activity): Any {
            val version = context.packageManager.getPackageInfo(packageName, 0).versionName
            val metrics = activity.resources.displayMetrics
            return "App: $packageName $version\n" +
                "Device: ${Build.MANUFACTURER} ${Build.MODEL}\n" +
                "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
                "Screen: ${metrics.widthPixels}x${metrics.heightPixels} (${metrics.densityDpi} dpi)\n" +
                "Language: ${activity.resources.configuration.locales[0].language}"
        }
    }
}
