package com.team.timecalculator.config

/**
 * @suppress
 *
 * Per-language strings for an [AppEntry] — localized name and desc.
 *
 * @property name localized display name
 * @property desc localized description
 */
class Translation {

    /**
     * Both fields stay null unless set, so getText's empty fallback returns null name and desc.
     */
    var name: String? = null

    var desc: String? = null

}
