/* Stand-in for the maker's in-house library: opens an app's page in the store, or on the web without a store. */
package core.lib.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class MarketLauncher {

    fun open(context: Context, packageName: String) {
        try {
            context.startActivity(page("market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(page("https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    private fun page(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
