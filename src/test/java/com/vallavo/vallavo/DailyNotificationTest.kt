/*
 * Exercises the notification-time screen, the daily work it schedules and the notification that
 * work posts, each test on a fresh process from Host. Times are picked relative to the clock when
 * the test instance is created: inAnHour has to land within the next hour and anHourAgo has to
 * roll over to the next day, so the delay alone tells which day was scheduled. The chosen hour and
 * minute go to the default preferences, which the splash reads back on the next start, and the
 * work is found by its unique name through dailyWork.
 */
package com.vallavo.vallavo

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.app.NotificationCompat
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.vallavo.vallavo.databinding.ActivityNotificacaoBindingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DailyNotificationTest : Host() {
    /**
     * JUnit builds a new instance for each test, so each test picks its times from its own start.
     */
    private val now = Calendar.getInstance()
    private val inAnHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24
    /**
     * 23 added and then modulo 24 gives the previous hour with wraparound: at 00:15, anHourAgo is
     * 23.
     */
    private val anHourAgo = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24

    /**
     * Granted on the application's shadow, so the screen finds the permission granted when it
     * checks.
     */
    private fun grantNotifications() =
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** The notification-time screen as the main screen's link opens it. */
    private fun openFromMainScreen(): Notificacao {
        val main = start(MainActivity::class.java)
        // The main screen takes this link over and starts an intent; that intent then starts the
        // screen, as Android would.
        assertTrue(tapLink(main, "file:///android_asset/www/Notificacao/"))
        return start(Notificacao::class.java, next(main)!!)
    }

    private fun choose(screen: Notificacao, hour: Int) {
        // minute is the current minute, so only the hour decides whether the time is later today
        // or already past.
        screen.findViewById<TimePicker>(R.id.timePicker).apply { this.hour = hour; minute = now.get(Calendar.MINUTE) }
        screen.findViewById<Button>(R.id.doneFab).performClick()
        // idle runs the main looper so anything the click posted finishes before the caller's
        // checks.
        idle()
    }

    private fun shown(screen: Notificacao, id: Int) = screen.findViewById<TextView>(id).visibility == View.VISIBLE

    @Test
    fun doneSchedulesTheChosenTimeTodayOrTomorrowAndDisableCancelsIt() {
        grantNotifications()
        val screen = openFromMainScreen()
        // Read by reflection to confirm that the screen inflated its layout through data binding
        // and holds the generated implementation.
        val binding = ReflectionHelpers.getField<Any>(screen, "binding")
        assertTrue(binding is ActivityNotificacaoBindingImpl)
        assertTrue(screen.findViewById<TimePicker>(R.id.timePicker).is24HourView)

        choose(screen, inAnHour)
        assertTrue(shown(screen, R.id.Ativado))
        assertTrue(delayOf(dailyWork()!!) <= TimeUnit.HOURS.toMillis(1))
        assertEquals(inAnHour, PreferenceManager.getDefaultSharedPreferences(app).getInt("hour", -1))
        choose(screen, anHourAgo)
        // Choosing again has to leave a single entry under the unique name, since dailyWork
        // returns null for more than one, and that entry now waits until tomorrow.
        assertTrue(delayOf(dailyWork()!!) > TimeUnit.HOURS.toMillis(22))

        screen.findViewById<Button>(R.id.btn_disable_notifications).performClick()
        assertTrue(shown(screen, R.id.Desativado))
        assertTrue(!shown(screen, R.id.Ativado))
        // Disabling cancels the unique work without deleting it, so its info is still there and
        // reads CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, dailyWork()!!.state)
    }

    @Test
    fun withoutThePermissionDoneAsksForItInsteadOfSchedulingUntilItIsGranted() {
        // setup brings the screen to resumed, and by then it has asked for the notification
        // permission, which Robolectric records as a started activity.
        val controller = Robolectric.buildActivity(Notificacao::class.java).setup()
        val screen = controller.get()
        val ask = next(screen)!!
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.action)
        // Pausing before the result and resuming after it mimics the permission dialog covering
        // the screen.
        controller.pause()
        // The result carries the permission names and results the way the platform's request
        // returns them, here a denial.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
        controller.resume()
        // After a denial the screen must not ask again on resume; only a later done click repeats
        // the request.
        assertNull("the return from the denied request asks no more", next(screen))
        choose(screen, inAnHour)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(screen)!!.action)
        assertNull(dailyWork())
        assertTrue(!shown(screen, R.id.Ativado))
        grantNotifications()
        // Pause and resume once more, as when the user comes back after granting, before done is
        // tried again.
        controller.pause().resume()
        choose(screen, inAnHour)
        assertEquals(WorkInfo.State.ENQUEUED, dailyWork()!!.state)
        assertTrue(shown(screen, R.id.Ativado))
    }

    @Test
    fun aTimeChosenOnTheScreenSurvivesTheNextStart() {
        grantNotifications()
        choose(openFromMainScreen(), inAnHour)
        // The splash that starts next must keep the chosen hour instead of writing its default
        // over it.
        start(SplashActivity::class.java)
        assertEquals(inAnHour, PreferenceManager.getDefaultSharedPreferences(app).getInt("hour", -1))
        assertTrue(delayOf(dailyWork()!!) <= TimeUnit.HOURS.toMillis(1))
    }

    @Test
    fun theDueWorkPostsTheDailyNotificationThatOpensTheNotificationSplash() {
        start(SplashActivity::class.java)
        val work = dailyWork()!!
        // What JobScheduler's service does when the delay is over.
        WorkManagerImpl.getInstance(app).startWork(StartStopToken(WorkGenerationalId(work.id.toString(), 0)))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The worker runs on WorkManager's own threads, so the test polls while idling the main
        // looper instead of checking at once.
        waitUntil { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("appName_channel_01", notification.channelId)
        assertEquals("Mensagem do dia", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Toque para ler a mensagem de hoje", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertNotNull(notification.getLargeIcon())
        // The work reads SUCCEEDED only after the worker returns, which can come later than the
        // notification itself.
        waitUntil { dailyWork()!!.state == WorkInfo.State.SUCCEEDED }
        assertEquals(WorkInfo.State.SUCCEEDED, dailyWork()!!.state)

        // The content intent's saved intent is what a tap would send, so its component shows which
        // screen opens.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashMensagemActivity::class.java.name, tap.component!!.className)
        val splash = start(SplashMensagemActivity::class.java, tap)
        assertEquals(MainActivity::class.java.name, target(splash))
        // After the notification splash the unique work is back to ENQUEUED, so the next day's
        // notification is waiting again.
        assertEquals(WorkInfo.State.ENQUEUED, dailyWork()!!.state)
    }

    @Test
    fun notificationSplashOpensTheMainScreenOnlineAndTheDailyMessageOffline() {
        val online = start(SplashMensagemActivity::class.java)
        assertEquals(MainActivity::class.java.name, target(online))
        assertTrue(online.isFinishing)
        // With no saved time, the notification splash also stores the 30-minute default and
        // enqueues the work.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app).getInt("minute", -1))
        assertEquals(WorkInfo.State.ENQUEUED, dailyWork()!!.state)

        offline()
        // A time an hour ahead is saved before the offline start, so the last check shows the work
        // is scheduled from the saved values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("hour", inAnHour).putInt("minute", now.get(Calendar.MINUTE)).commit()
        // Only create runs, so the offline forward to MensagemDiaria has to happen inside
        // onCreate.
        val offlineScreen = Robolectric.buildActivity(SplashMensagemActivity::class.java).create().get()
        assertEquals(MensagemDiaria::class.java.name, target(offlineScreen))
        assertTrue("Back from the daily message does not come back here", offlineScreen.isFinishing)
        assertTrue(delayOf(dailyWork()!!) <= TimeUnit.HOURS.toMillis(1))
    }
}
