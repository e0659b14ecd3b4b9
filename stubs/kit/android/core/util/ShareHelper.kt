/* Stand-in for the maker's in-house library: shares the app's text and link through the system chooser. */
package kit.android.core.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

class ShareHelper {

    /** The text is the app's name, the hashtags, the sharing text and "download now" with the link; an image is attached when given. */
    fun show(activity: Activity, chooserTitleRes: Int, appNameRes: Int, hashContentRes: Int, contentRes: Int,
             downloadNowRes: Int, appLinkRes: Int, packageName: String, image: Uri?) {
        val text = activity.getString(appNameRes) + "\n" + activity.getString(hashContentRes) + "\n" +
            activity.getString(contentRes) + "\n" + activity.getString(downloadNowRes) + " " + activity.getString(appLinkRes)
        val share = Intent(Intent.ACTION_SEND)
            .setType(if (image != null) "image/*" else "text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(appNameRes))
            .putExtra(Intent.EXTRA_TEXT, text)
        if (image != null) share.putExtra(Intent.EXTRA_STREAM, image)
        activity.startActivity(Intent.createChooser(share, activity.getString(chooserTitleRes)))
    }
}
