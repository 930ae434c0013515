/*
 * Drives the consent screens and the splash under Robolectric, one scenario per test, with the
 * process start and the activity helpers inherited from Host. Screens are either started directly
 * or followed from the intent the previous screen started, so each step checks both what was
 * stored and which activity comes next. The file "preferences" holds the two consent keys,
 * "app_pref" holds the three ad values that the privacy answer writes or clears, and the default
 * preferences together with WorkManager's unique work hold the daily notification time.
 */
package com.vallavo.vallavo

import android.content.Intent
import android.preference.PreferenceManager
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConsentAndSplashTest : Host() {
    /**
     * The three keys a privacy yes leaves in "app_pref"; the first test compares the whole key set
     * with them, so any extra or missing key fails it.
     */
    private val adMobValues = listOf("gad_rdp", "IABUSPrivacy_String", "gad_has_consent_for_cookies")

    /**
     * The newest dialog Robolectric recorded, cast to the AppCompat AlertDialog, so the cast fails
     * if the exit dialog is built from another dialog class.
     */
    private fun exitDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun fromTheStartAcceptingBothPoliciesLeadsThroughTheSplashToTheMainScreen() {
        // Starts from the launcher intent, as a tap on the icon does, so the chain begins wherever
        // the manifest's launcher points.
        val privacy = AppStart.startLauncher()
        privacy.findViewById<Button>(R.id.yesButton).performClick()
        assertEquals(adMobValues.toSet(), app.getSharedPreferences("app_pref", 0).all.keys)
        assertTrue(prefs().contains("Politica_de_Privacidade_Chave"))
        val ads = follow(privacy)
        assertTrue(privacy.isFinishing && ads is PoliticaAnuncioIniciaActivity)
        ads.findViewById<Button>(R.id.yesButton).performClick()
        assertTrue(prefs().contains("Politica_de_Anuncio"))
        val splash = follow(ads)
        assertTrue(ads.isFinishing && splash is SplashActivity)
        assertTrue(follow(splash) is MainActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun privacyDeclineRemovesTheValuesAndOffersToExit() {
        // A value stored beforehand shows that the no answer also removes ad values left from
        // earlier, since the file must end empty.
        app.getSharedPreferences("app_pref", 0).edit().putInt("gad_rdp", 1).commit()
        val screen = start(PoliticaPrivacidadeInicialActivity::class.java)
        screen.findViewById<Button>(R.id.noButton).performClick()
        idle()
        assertTrue(app.getSharedPreferences("app_pref", 0).all.isEmpty())
        assertFalse(prefs().contains("Politica_de_Privacidade_Chave"))
        // No next activity: declining privacy stays on this screen and only offers the exit
        // dialog.
        assertNull(next(screen))
        assertTrue(exitDialog().isShowing)
    }

    @Test
    fun storedChoicesSkipBothConsentScreensToTheSplash() {
        // commit writes synchronously, so both screens already see the stored keys in their first
        // onCreate.
        prefs().edit().putBoolean("Politica_de_Privacidade_Chave", true).putBoolean("Politica_de_Anuncio", true).commit()
        val privacy = start(PoliticaPrivacidadeInicialActivity::class.java)
        // Each screen is started on its own rather than followed, so each forward is checked
        // against the stored keys alone.
        assertEquals(PoliticaAnuncioIniciaActivity::class.java.name, target(privacy))
        val ads = start(PoliticaAnuncioIniciaActivity::class.java)
        assertEquals(SplashActivity::class.java.name, target(ads))
        assertTrue(privacy.isFinishing && ads.isFinishing)
    }

    @Test
    fun privacyPageLinks() {
        val screen = start(PoliticaPrivacidadeInicialActivity::class.java)
        // A true return means the screen took the link over; here it hands it to another app
        // through an ACTION_VIEW intent.
        assertTrue(tapLink(screen, "https://policies.google.com/privacy"))
        val external = next(screen)!!
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals("https://policies.google.com/privacy", external.dataString)

        val webView = screen.findViewById<WebView>(R.id.webView)
        // While online, a link to the policy host stays inside this WebView.
        assertTrue(tapLink(screen, "https://policy-host.example/Privacy_Policy/index.html"))
        assertEquals("https://policy-host.example/Privacy_Policy/index.html", shadowOf(webView).lastLoadedUrl)
        // offline clears the active network, so the same tap now loads the bundled details page
        // instead.
        offline()
        assertTrue(tapLink(screen, "https://policy-host.example/Privacy_Policy/index.html"))
        assertEquals("file:///android_asset/www/Politica/Politica_de_Privacidade/detalhes.html", shadowOf(webView).lastLoadedUrl)

        // With checkActivities on, starting an activity that nothing handles throws, so a mail
        // link that passes on both privacy screens shows each handles the tap without a mail app.
        withoutOtherApps()
        for (page in listOf(screen, start(PoliticaPrivacidadeMainActivity::class.java))) {
            assertTrue(tapLink(page, "mailto:contato@mail.example"))
        }
    }

    @Test
    fun backOnTheFirstPageShowsTheExitDialogWhoseButtonsLeaveOrStay() {
        val screen = start(PoliticaPrivacidadeInicialActivity::class.java)
        screen.onBackPressed()
        exitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // idle runs the main looper so the click's dismissal or finish is processed before the
        // checks.
        idle()
        assertFalse(exitDialog().isShowing)
        // The screen must still be running after the negative button, so the second back can show
        // the dialog again.
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun adPolicyReviewAndTheNoAnswerAtStart() {
        val review = start(PoliticaAnuncioMainActivity::class.java)
        review.findViewById<Button>(R.id.noButton).performClick()
        // A no on the in-app screen leaves the key absent, so the start-time screen will ask
        // again.
        assertFalse(prefs().contains("Politica_de_Anuncio"))
        assertTrue(review.isFinishing)
        start(PoliticaAnuncioMainActivity::class.java).findViewById<Button>(R.id.yesButton).performClick()
        assertTrue(prefs().contains("Politica_de_Anuncio"))

        // Removing the key makes the start-time screen wait for an answer instead of forwarding;
        // its no must then keep the key absent and still go on to the splash.
        prefs().edit().remove("Politica_de_Anuncio").commit()
        val again = start(PoliticaAnuncioIniciaActivity::class.java)
        again.findViewById<Button>(R.id.noButton).performClick()
        assertFalse(prefs().contains("Politica_de_Anuncio"))
        assertEquals(SplashActivity::class.java.name, target(again))
    }

    @Test
    fun privacyReviewAcceptReturnsAndDeclineClosesTheApp() {
        val accept = start(PoliticaPrivacidadeMainActivity::class.java)
        accept.findViewById<Button>(R.id.yesButton).performClick()
        assertTrue(prefs().contains("Politica_de_Privacidade_Chave"))
        // 3 is the size of the ad-value set that a privacy yes writes, the same keys adMobValues
        // lists.
        assertEquals(3, app.getSharedPreferences("app_pref", 0).all.size)
        assertTrue(accept.isFinishing)

        val decline = start(PoliticaPrivacidadeMainActivity::class.java)
        decline.findViewById<Button>(R.id.noButton).performClick()
        assertFalse(prefs().contains("Politica_de_Privacidade_Chave"))
        assertTrue(app.getSharedPreferences("app_pref", 0).all.isEmpty())
        assertTrue(decline.isFinishing)
    }

    @Test
    fun splashOnlineWaitsForTheFailedInterstitialThenOpensTheMainScreen() {
        // Both ad-consent states are run, so the splash must reach MainActivity whether or not
        // personalised ads were chosen.
        for (personalised in listOf(true, false)) {
            if (personalised) prefs().edit().putBoolean("Politica_de_Anuncio", true).commit()
            else prefs().edit().remove("Politica_de_Anuncio").commit()
            val splash = start(SplashActivity::class.java)
            assertEquals(MainActivity::class.java.name, target(splash))
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun splashOfflineOpensTheMainScreenAtOnce() {
        offline()
        // Only create runs here, not setup, so the forward to MainActivity has to happen inside
        // onCreate.
        val splash = org.robolectric.Robolectric.buildActivity(SplashActivity::class.java).create().get()
        assertEquals(MainActivity::class.java.name, target(splash))
    }

    @Test
    fun splashSchedulesTheDailyNotificationAt0430ByDefault() {
        start(SplashActivity::class.java)
        val defaults = PreferenceManager.getDefaultSharedPreferences(app)
        // With no saved time, the default preferences hold 4 and 30 after the splash has run.
        assertEquals(4, defaults.getInt("hour", -1))
        assertEquals(30, defaults.getInt("minute", -1))
        val work = dailyWork()!!
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The delay may differ by up to 5000 ms, since the splash and this check read the clock at
        // slightly different moments.
        assertEquals(untilNext(4, 30).toDouble(), delayOf(work).toDouble(), 5000.0)
    }

    @Test
    fun splashSchedulesTheSavedTimeTodayOrTomorrow() {
        val now = Calendar.getInstance()
        // Adding 1 or 23 and then taking modulo 24 wraps around midnight: at 23:10, inAnHour is 0
        // and anHourAgo is 22.
        val inAnHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24
        val anHourAgo = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24
        val minute = now.get(Calendar.MINUTE)
        val defaults = PreferenceManager.getDefaultSharedPreferences(app)

        defaults.edit().putInt("hour", inAnHour).putInt("minute", minute).commit()
        start(SplashActivity::class.java)
        assertEquals(untilNext(inAnHour, minute).toDouble(), delayOf(dailyWork()!!).toDouble(), 5000.0)
        // The same minute one hour on is at most an hour away, so a larger delay would mean the
        // time was pushed to tomorrow.
        assertTrue(delayOf(dailyWork()!!) <= TimeUnit.HOURS.toMillis(1))

        defaults.edit().putInt("hour", anHourAgo).putInt("minute", minute).commit()
        start(SplashActivity::class.java)
        // A time an hour ago has already passed today, so the work waits until tomorrow, about 23
        // hours; the bound of 22 leaves room for the seconds already gone.
        assertTrue(delayOf(dailyWork()!!) > TimeUnit.HOURS.toMillis(22))
    }

    /**
     * Millis from now to the next hour:minute with zero seconds. At 10:00, untilNext(4, 30) finds
     * 04:30 already past, moves it to tomorrow and returns 18 h 30 min.
     */
    private fun untilNext(hour: Int, minute: Int): Long {
        val now = System.currentTimeMillis()
        val next = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            // set keeps today's date, so only this comparison with now chooses between today and
            // tomorrow; a time equal to now stays today with delay 0.
            if (timeInMillis < now) add(Calendar.DATE, 1)
        }
        return next.timeInMillis - now
    }
}
