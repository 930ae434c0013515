/*
 * Wraps the private preference file named by PREFS_NAME and writes or deletes three
 * privacy-related entries as a set. adMobPrivacyStrings stores the three values, and
 * removeAdMobPrivacyStrings clears the same three keys.
 */
package com.vallavo.vallavo.helpers

import android.content.Context
import android.content.SharedPreferences
import com.vallavo.vallavo.helpers.Constants.PREFS_GAD_CONSENT_COOKIES_INT_VALUE
import com.vallavo.vallavo.helpers.Constants.PREFS_GAD_CONSENT_COOKIES_STRING
import com.vallavo.vallavo.helpers.Constants.PREFS_GAD_INT_VALUE
import com.vallavo.vallavo.helpers.Constants.PREFS_GAD_STRING
import com.vallavo.vallavo.helpers.Constants.PREFS_IAB_STRING
import com.vallavo.vallavo.helpers.Constants.PREFS_IAB_STRING_VALUE
import com.vallavo.vallavo.helpers.Constants.PREFS_NAME

class SharedPrefsHelper(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun adMobPrivacyStrings() {
        val editor = preferences.edit()
        // Each put is followed by apply on the same editor, so all three entries are written
        // asynchronously and overwrite any earlier values under those keys.
        editor.putInt(PREFS_GAD_STRING, PREFS_GAD_INT_VALUE).apply()
        editor.putString(PREFS_IAB_STRING, PREFS_IAB_STRING_VALUE).apply()
        editor.putInt(PREFS_GAD_CONSENT_COOKIES_STRING, PREFS_GAD_CONSENT_COOKIES_INT_VALUE).apply()
    }

    fun removeAdMobPrivacyStrings() {
        // The removals are batched on one editor and committed by a single apply; keys that are
        // absent are simply ignored.
        val editor = preferences.edit()
        editor.remove(PREFS_GAD_STRING)
        editor.remove(PREFS_IAB_STRING)
        editor.remove(PREFS_GAD_CONSENT_COOKIES_STRING)
        editor.apply()
    }

}
