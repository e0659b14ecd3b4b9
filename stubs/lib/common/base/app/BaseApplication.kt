/* Stand-in for the maker's in-house library: the application base, reachable from anywhere, with the saved language. */
package lib.common.base.app

import android.app.Application
import app.locale.LanguageHelper

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getLanguage(): String? = LanguageHelper(this).getLanguage()

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
