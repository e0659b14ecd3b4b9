package com.team.timecalculator.config

/**
 * @suppress
 *
 * One app promotion entry parsed from the remote JSON.
 *
 * @property icon icon of the app
 * @property packageName package name
 * @property tag Tag flag
 * @property enabled Enabled flag
 * @property texts map of texts by language
 */
class AppEntry {

    var icon: String? = null

    var packageName: String? = null

    var tag: Boolean? = null

    var enabled: Boolean? = null

    val texts = HashMap<String, Translation>()

    /**
     * Falls back to the "en" entry when the language is missing, then to an empty Translation. It
     * never returns null, but name and desc may be null.
     */
    fun getText(language: String): Translation {
        var translation = texts[language]
        if(translation == null) {
            translation = texts["en"]
        }
        if(translation == null) {
            translation = Translation()
        }
        return translation
    }

}
