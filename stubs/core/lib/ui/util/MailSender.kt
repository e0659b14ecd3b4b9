/* Stand-in for the maker's in-house library: hands a mail to the user's mail app. */
package core.lib.ui.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

class MailSender {

    fun send(activity: Activity, to: String, subject: String, body: String) {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        activity.startActivity(mail)
    }
}
