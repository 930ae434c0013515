/*
 * Holds the preference file names, the keys, and the fixed values that SharedPrefsHelper writes
 * under the privacy keys.
 */
package com.vallavo.vallavo.helpers

object Constants {
    const val PREFS_NAME = "app_pref"
    const val PREFS_KEY_OPEN_COUNT = "open_count"
    const val PREFS_KEY_SAMPLE_TODO = "my_key"

    const val PREFS_GAD_STRING = "gad_rdp"
    const val PREFS_GAD_INT_VALUE = 1
    const val PREFS_GAD_CONSENT_COOKIES_STRING = "gad_has_consent_for_cookies"
    const val PREFS_GAD_CONSENT_COOKIES_INT_VALUE = 1
    const val PREFS_IAB_STRING = "IABUSPrivacy_String"
    const val PREFS_IAB_STRING_VALUE = "1YNY"

    /**
     * A separate preference file name, kept apart from PREFS_NAME.
     */
    const val PREFS_FAVORITES_NAME = "favorites_pref"
}
