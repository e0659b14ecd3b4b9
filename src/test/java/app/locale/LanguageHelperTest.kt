/*
 * Walks LanguageHelper through a switch from English to Hindi and back. setLanguage returns a
 * context whose resources use the new locale. A fresh helper on the same context reads the saved
 * choice back.
 */
package app.locale

import android.app.Application
import android.content.Context
import app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Captured before the test and restored after it, so a changed default locale does not carry
     * into other tests.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun switchesBetweenEnglishAndHindi() {
        val helper = LanguageHelper(context)
        // With nothing saved the helper starts in en, and getOtherLanguage toggles between en and
        // hi.
        assertEquals("en", helper.getLanguage())
        assertEquals("hi", helper.getOtherLanguage())

        val hindi = helper.setLanguage(context, helper.getOtherLanguage())
        assertEquals("hi", hindi.resources.configuration.locales[0].language)
        assertEquals("जनवरी", hindi.getString(R.string.s_january))
        assertEquals("hi", helper.getLanguage())
        assertEquals("en", helper.getOtherLanguage())

        // kept across instances, and applied by attachSavedLanguage
        val again = LanguageHelper(context)
        assertEquals("hi", again.getLanguage())
        // attachSavedLanguage applies the stored Hindi choice to a plain context, so Hindi strings
        // come back from it.
        assertEquals("रविवार", again.attachSavedLanguage(context).getString(R.string.s_sunday))

        val english = again.setLanguage(context, again.getOtherLanguage())
        assertEquals("January", english.getString(R.string.s_january))
        assertEquals("en", LanguageHelper(context).getLanguage())
    }
}
