/* Stand-in for the maker's in-house library: opens another screen, optionally closing this one. */
package toolkit.core.common.activity

import android.app.Activity
import android.content.Intent

fun Activity.launch(finishCurrent: Boolean, activityClass: Class<out Activity>) {
    startActivity(Intent(this, activityClass))
    if (finishCurrent) finish()
}
