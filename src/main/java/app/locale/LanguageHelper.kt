package app.locale

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.LocaleList
import app.util.ApiLevel
import java.util.Locale

/**
 * Used to make the app fully localized into one language (ex: English only or Hindi only)
 */
class LanguageHelper(context: Context) {

    // name of the preference file, also used as the key of the saved language
    private val prefName: String = "twLangPref"
    /**
     * The file name doubles as the key, so the saved language sits under key "twLangPref" in file
     * "twLangPref".
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    /**
     * One editor is kept and reused by every save.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    /**
     * Persist the language the user selected, overwriting any earlier choice
     */
    @SuppressLint("ApplySharedPref")
    private fun saveLanguage(language: String) {
        // The value is on disk before this returns, so a later getLanguage() or a new process
        // reads it.
        editor.putString(prefName, language).commit() // commit() writes the value synchronously
    }

    /**
     * Sets the locales of the configuration: the custom locale first, followed by the
     * system's default locales.
     *
     * @param configuration the Configuration with the default locales
     * @param specialLocale the custom Locale to override the default locale with
     */
    private fun updateLocales(configuration: Configuration, specialLocale: Locale) {

        // Insertion order keeps the chosen locale first. The set also drops a system locale equal
        // to it, since LocaleList throws IllegalArgumentException on duplicates.
        val locales = LinkedHashSet<Locale>()
        locales.add(specialLocale)
        val systemLocales = LocaleList.getDefault()
        for (i in 0 until systemLocales.size()) {
            val systemLocale = systemLocales.get(i)
            locales.add(systemLocale)
        }
        val specialLocales = locales.toTypedArray()
        configuration.setLocales(LocaleList(*specialLocales))
    }

    /**
     * Wraps the base context with the custom locale.
     */
    private fun wrapContext(context: Context, language: String): Context {
        val locale = Locale(language)
        // This changes the process-wide default, so default-locale formatting also follows the
        // chosen language.
        Locale.setDefault(locale)
        val res = context.resources
        // Editing a copy leaves the resources' own configuration untouched in the first two
        // branches.
        val config = Configuration(res.configuration) // keep all of the current settings

        return if (ApiLevel.supportsLocaleList()) {
            // use a locale list where supported
            updateLocales(config, locale)
            // The new context must be the one used. The passed context keeps its old locale.
            context.createConfigurationContext(config)
        } else if (ApiLevel.supportsConfigurationContext()) {
            // otherwise set the single locale
            config.setLocale(locale)
            context.createConfigurationContext(config)
        } else {

            // legacy way
            @Suppress("DEPRECATION")
            config.locale = locale
            // This branch mutates the shared resources in place, so every user of them switches
            // language.
            @Suppress("DEPRECATION")
            res.updateConfiguration(config, res.displayMetrics)
            // No new context exists here, so the same one is returned, already updated.
            context
        }
    }

    /**
     * @return the custom language that the user set in the app previously
     */
    fun getLanguage(): String{

        // default to English
        return prefs.getString(prefName, "en") ?: "en"
    }

    /**
     * @return the local language that is not the same as the set one, for instance, if Hindi
     * is set, this would return English.
     */
    fun getOtherLanguage(): String{
        // Only two languages exist: "en" maps to "hi", and any other saved value maps to "en".
        return if (getLanguage() == "en"){
            "hi"
        }else{
            "en"
        }
    }

    /**
     * Wraps the context with the saved language.
     */
    fun attachSavedLanguage(context: Context): Context{
        return wrapContext(context, getLanguage())
    }

    /**
     * Sets the language for the app to use
     */
    fun setLanguage(context: Context, language: String): Context{
        // Saved before wrapping so that getLanguage() already agrees with the returned context.
        saveLanguage(language)
        return wrapContext(context, language)
    }

}
