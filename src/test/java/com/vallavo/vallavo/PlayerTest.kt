/*
 * Robolectric tests of PlayerActivity as a link on the main screen opens it. Each test taps a
 * player link and builds the activity from the intent that the tap started. It then drives the
 * player through its buttons, its track list, the clock and its media notification. After a click
 * the main looper is idled so posted work settles before any check, and waitUntil repeats a check
 * until the player has built its timeline or moved on. The notification is checked by inflating
 * its RemoteViews, whose buttons send broadcasts back to the player.
 */
package com.vallavo.vallavo

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest : Host() {
    /**
     * Prefix of the three asset audio files, faixa1.wav to faixa3.wav.
     */
    private val audio = "file:///android_asset/www/Audios/faixa"
    /**
     * Album A with tracks t1 to t3; titles and URLs are each one comma-joined parameter, in the
     * same order.
     */
    private val albumLink = "android-app://com.vallavo.vallavo/PlayerActivity?album_title=A&track_title=t1,t2,t3" +
        "&audio_urls=${audio}1.wav,${audio}2.wav,${audio}3.wav"

    private fun notifications() = app.getSystemService(NotificationManager::class.java)

    /** The player as the main screen's link opens it, once its controls are wired. */
    private fun openFromMainScreen(url: String): ActivityController<PlayerActivity> {
        // The player intent is the one the main screen's tap started, and setup runs create, start
        // and resume. The wait ends only once the next button has a listener, after which taps
        // take effect.
        val main = start(MainActivity::class.java)
        assertTrue(tapLink(main, url))
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, next(main)).setup()
        waitUntil { controller.get().findViewById<View>(R.id.next_button).hasOnClickListeners() }
        return controller
    }

    private fun title(player: PlayerActivity) = player.findViewById<TextView>(R.id.album_title).text.toString()

    private fun tap(player: PlayerActivity, id: Int) {
        // Idling after the click runs the work the player posts to the main looper before a test
        // reads the title or state.
        player.findViewById<View>(id).performClick()
        idle()
    }

    /** The media notification's own view, as the notification shade shows it. */
    private fun notificationView(): View {
        // !! fails the test if no notification was posted under the player's id.
        val notification = shadowOf(notifications()).getNotification(PlayerActivity.MEDIA_NOTIFICATION_ID)!!
        return notification.contentView.apply(app, FrameLayout(app))
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun albumLinkPlaysTheAlbumWithItsListAndNotification() {
        val player = openFromMainScreen(albumLink).get()
        val list = player.findViewById<ListView>(R.id.audio_list)
        assertEquals(listOf("t1", "t2", "t3"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals("A - t1", title(player))
        val exo = player.findViewById<PlayerView>(R.id.player_view).player!!
        // The timeline fills only after the media items are set, so the count is waited on before
        // it is checked.
        waitUntil { exo.currentTimeline.windowCount == 3 }
        assertEquals(3, exo.currentTimeline.windowCount)
        assertTrue(exo.playWhenReady)

        val view = notificationView()
        assertEquals("A", text(view, R.id.notification_album_title))
        // The notification's track title carries a trailing space after the name.
        assertEquals("t1 ", text(view, R.id.notification_track_title))
        assertEquals(View.GONE, view.findViewById<View>(R.id.notification_play_button).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.notification_pause_button).visibility)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("Kotlin_Player_Nao_Personalizado_Falhou") })
    }

    @Test
    fun nextAndPrevWrapAtBothEndsAndAListTapJumps() {
        val player = openFromMainScreen(albumLink).get()
        // Prev from the first track wraps to the last, t3; next from the last wraps to t1, then
        // moves on to t2.
        tap(player, R.id.prev_button)
        assertEquals("A - t3", title(player))
        tap(player, R.id.next_button)
        assertEquals("A - t1", title(player))
        tap(player, R.id.next_button)
        assertEquals("A - t2", title(player))

        val list = player.findViewById<ListView>(R.id.audio_list)
        // A list tap at position 2 jumps to the third track, in both the title and the player's
        // media index; next then wraps from there to t1.
        list.performItemClick(null, 2, 2)
        idle()
        assertEquals("A - t3", title(player))
        assertEquals(2, player.findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItemIndex)
        tap(player, R.id.next_button)
        assertEquals("A - t1", title(player))
    }

    /** Lets the clock run on until the track at [index] has played to its end. */
    private fun playOnFrom(exo: Player, index: Int) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); exo.currentMediaItemIndex != index }

    @Test
    fun afterTheLastTrackTheAlbumStartsAgainFromTheFirst() {
        val player = openFromMainScreen(albumLink).get()
        val exo = player.findViewById<PlayerView>(R.id.player_view).player!!
        // After prev the last track, index 2, plays. Letting it run to its end is expected to wrap
        // playback to the first track and update the title too.
        tap(player, R.id.prev_button)
        assertEquals(2, exo.currentMediaItemIndex)
        playOnFrom(exo, 2)
        assertEquals(0, exo.currentMediaItemIndex)
        assertEquals("A - t1", title(player))
    }

    @Test
    fun withABlankLinkLeftOutOfThePlaylistEveryStepStaysWithinIt() {
        // The second URL becomes %20, a lone space once decoded; the blank link is expected to be
        // left out, leaving two playlist items.
        val player = openFromMainScreen(albumLink.replace("${audio}2.wav", "%20")).get()
        val exo = player.findViewById<PlayerView>(R.id.player_view).player!!
        waitUntil { exo.currentTimeline.windowCount == 2 }
        // Trace over two items: prev from 0 lands on 1, playing 1 to its end goes to 0, and two
        // nexts go 0 to 1 to 0.
        tap(player, R.id.prev_button)
        assertEquals(1, exo.currentMediaItemIndex)
        playOnFrom(exo, 1)
        assertEquals(0, exo.currentMediaItemIndex)
        tap(player, R.id.next_button)
        tap(player, R.id.next_button)
        assertEquals(0, exo.currentMediaItemIndex)
    }

    @Test
    fun pauseStopsAndPlayRestarts() {
        val player = openFromMainScreen(albumLink).get()
        val exo = player.findViewById<PlayerView>(R.id.player_view).player!!
        // Pause is expected to stop playback, not only hold it: playWhenReady goes false, the
        // state drops to idle, and the play and pause buttons swap.
        tap(player, R.id.pause_button)
        assertFalse(exo.playWhenReady)
        assertEquals(Player.STATE_IDLE, exo.playbackState)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.play_button).visibility)
        assertEquals(View.GONE, player.findViewById<View>(R.id.pause_button).visibility)
        tap(player, R.id.play_button)
        assertTrue(exo.playWhenReady)
        assertEquals(View.GONE, player.findViewById<View>(R.id.play_button).visibility)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.pause_button).visibility)
    }

    /**
     * Counts live threads named as ExoPlayer names its playback thread, to tell whether a released
     * player's thread has ended.
     */
    private fun playerThreads() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" && it.isAlive }

    @Test
    fun backBringsTheMainScreenAndLeavingRemovesTheNotification() {
        // The baseline is taken first, as players from earlier tests may still be winding down.
        val threads = playerThreads()
        val controller = openFromMainScreen(albumLink)
        val player = controller.get()
        player.onBackPressed()
        val home = next(player)!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)
        assertTrue(player.isFinishing)
        // Running the rest of the lifecycle is expected to remove the media notification and end
        // the player's playback thread.
        controller.pause().stop().destroy()
        assertNull(shadowOf(notifications()).getNotification(PlayerActivity.MEDIA_NOTIFICATION_ID))
        waitUntil { playerThreads() <= threads }
        assertTrue("no player is left running", playerThreads() <= threads)
    }

    @Test
    fun twoTrackLinkPlaysBothTracks() {
        // A second link format, with numbered url, title and album parameters for each track.
        val link = "myapp://play?url1=${audio}1.wav&title1=Um&album1=B&url2=${audio}2.wav&title2=Dois&album2=B"
        val player = openFromMainScreen(link).get()
        val list = player.findViewById<ListView>(R.id.audio_list)
        assertEquals(listOf("Um", "Dois"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals("B - Um", title(player))
        val exo = player.findViewById<PlayerView>(R.id.player_view).player!!
        waitUntil { exo.currentTimeline.windowCount == 2 }
        // The first track's URI must be the url1 value unchanged.
        assertEquals(Uri.parse("${audio}1.wav"), exo.currentMediaItem!!.localConfiguration!!.uri)
        tap(player, R.id.next_button)
        assertEquals("B - Dois", title(player))
    }

    @Test
    fun bareLinkOpensAnEmptyPlayer() {
        // A link with no query gives no adapter, an empty timeline and a notification with a blank
        // album title.
        val player = openFromMainScreen("file:///android_asset/www/PlayerActivity/").get()
        assertNull(player.findViewById<ListView>(R.id.audio_list).adapter)
        assertEquals(0, player.findViewById<PlayerView>(R.id.player_view).player!!.currentTimeline.windowCount)
        assertEquals("", text(notificationView(), R.id.notification_album_title))
    }

    @Test
    fun notificationButtonsPressThePlayersButtons() {
        val player = openFromMainScreen(albumLink).get()
        // Android hands the notification's explicit broadcasts to the manifest's receiver alone;
        // Robolectric would also hand them to the player's runtime receiver of the same class.
        shadowOf(app as android.app.Application).registeredReceivers.filter { it.intentFilter.countActions() == 4 }
            .forEach { player.unregisterReceiver(it.broadcastReceiver) }
        // Each notification button is expected to act on the player like the matching on-screen
        // button.
        notificationView().findViewById<ImageView>(R.id.notification_next_button).performClick()
        idle()
        assertEquals("A - t2", title(player))
        notificationView().findViewById<ImageView>(R.id.notification_prev_button).performClick()
        idle()
        assertEquals("A - t1", title(player))
        notificationView().findViewById<ImageView>(R.id.notification_pause_button).performClick()
        idle()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.play_button).visibility)
        notificationView().findViewById<ImageView>(R.id.notification_play_button).performClick()
        idle()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.pause_button).visibility)

        val exo = player.findViewById<PlayerView>(R.id.player_view).player!!
        // Sending the delete intent, as when the notification is dismissed, is expected to stop
        // playback to the idle state.
        shadowOf(notifications()).getNotification(PlayerActivity.MEDIA_NOTIFICATION_ID)!!.deleteIntent.send()
        idle()
        assertEquals(Player.STATE_IDLE, exo.playbackState)
    }

    @Test
    fun notificationButtonsClearTheNotificationsWithoutThePlayer() {
        val player = openFromMainScreen(albumLink).get()
        val view = notificationView()
        // With the activity marked not visible, a notification button is expected to clear every
        // notification without moving the player, so the title stays on t1.
        PlayerActivity.setActivityVisible(false)
        view.findViewById<ImageView>(R.id.notification_next_button).performClick()
        idle()
        assertTrue(notifications().activeNotifications.isEmpty())
        assertEquals("A - t1", title(player))
    }
}
