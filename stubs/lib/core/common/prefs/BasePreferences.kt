/* Stand-in for the maker's in-house library: the base of the app's preferences holder. */
package lib.core.common.prefs

import android.content.SharedPreferences

open class BasePreferences {

    fun saveString(editor: SharedPreferences.Editor, key: String, value: String) {
        editor.putString(key, value).commit()
    }
}
