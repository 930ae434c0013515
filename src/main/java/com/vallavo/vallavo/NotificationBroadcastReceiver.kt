/*
 * Turns taps on the media notification's buttons into player actions. onReceive switches on the
 * intent action. While PlayerActivity reports itself visible, it forwards next, play, previous and
 * pause by calling performClick on the matching ImageView of the instance from
 * PlayerActivity.getInstance(), so the activity's own click listeners do the work. Otherwise it
 * clears the media notification from the tray. Dismiss stops playback through
 * PlayerActivity.stopPlayer, and also stops this receiver's own player if one was assigned.
 * playAudio and buildMediaSource share audioItems, exoPlayer and playerView to rebuild and start a
 * playlist.
 */
package com.vallavo.vallavo

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util

class NotificationBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Intents sent here must carry exactly one of these action strings; onReceive matches them
         * in a when, and any other action falls through without effect.
         */
        const val ACTION_NEXT = "com.vallavo.vallavo.PlayerActivity.ACTION_NEXT"
        const val ACTION_PAUSE = "com.vallavo.vallavo.PlayerActivity.ACTION_PAUSE"
        const val ACTION_PLAY = "com.vallavo.vallavo.PlayerActivity.ACTION_PLAY"

        const val ACTION_DISMISS_NOTIFICATION =
            "com.vallavo.vallavo.PlayerActivity.ACTION_DISMISS_NOTIFICATION"

        /**
         * Id passed to cancel in every branch taken while PlayerActivity is not visible.
         */
        const val MEDIA_NOTIFICATION_ID = 10
        const val ACTION_PREV = "com.vallavo.vallavo.PlayerActivity.ACTION_PREV"
        /**
         * This flag is separate from PlayerActivity.isActivityVisible(), which is the check every
         * branch of onReceive reads.
         */
        var isActivityVisible = false
    }


    private lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var audioItems: ArrayList<MediaItem>
    /**
     * Index into audioItems; playAudio sets it and passes it to seekTo as the window index.
     */
    private var currentPlayingIndex = 0
    private lateinit var playerView: PlayerView


    override fun onReceive(context: Context?, intent: Intent?) {
        // Handle different actions and retrieve necessary data
        if (intent != null) {
            // An action that matches no branch, including a null action, leaves both the player
            // and the notifications unchanged.
            when (intent.action) {
                ACTION_NEXT -> {
                    if (PlayerActivity.isActivityVisible()) {
                        Log.d("Testes - NotificationBroadcastReceiver", "Next button clicked")
                        // performClick runs the listener that PlayerActivity registered on
                        // next_button, so the skip happens exactly as a tap on the screen would do
                        // it.
                        PlayerActivity.getInstance().findViewById<ImageView>(R.id.next_button).performClick()
                    } else {
                        val notificationManager =
                            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // cancelAll also removes every other notification this app has posted.
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                        notificationManager.cancelAll()
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                    }
                }

                ACTION_PLAY -> {
                    if (PlayerActivity.isActivityVisible()) {
                        Log.d("Testes - NotificationBroadcastReceiver", "1 Play button clicked")
                        // Looking the view up first lets the log lines before and after show
                        // whether the lookup or the click itself was reached.
                        val btn = PlayerActivity.getInstance().findViewById<ImageView>(R.id.play_button)
                        Log.d("Testes - NotificationBroadcastReceiver", "2 Play button clicked")
                        btn.performClick()
                        Log.d("Testes - NotificationBroadcastReceiver", "3 Play button clicked")
                    } else {
                        val notificationManager =
                            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                        notificationManager.cancelAll()
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                    }
                }

                ACTION_PREV -> {
                    if (PlayerActivity.isActivityVisible()) {
                        Log.d("Testes - NotificationBroadcastReceiver", "Previous button clicked")
                        PlayerActivity.getInstance().findViewById<ImageView>(R.id.prev_button).performClick()
                    } else {
                        val notificationManager =
                            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                        notificationManager.cancelAll()
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                    }
                }

                ACTION_PAUSE -> {

                    if (PlayerActivity.isActivityVisible()) {
                        Log.d("Testes - NotificationBroadcastReceiver", "pause button clicked")
                        PlayerActivity.getInstance().findViewById<ImageView>(R.id.pause_button).performClick()
                    } else {
                        val notificationManager =
                            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                        notificationManager.cancelAll()
                        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
                    }
                }

                ACTION_DISMISS_NOTIFICATION -> {
                    PlayerActivity.stopPlayer()
                    // The isInitialized check guards the lateinit field, because calling stop() on
                    // an unassigned exoPlayer would throw UninitializedPropertyAccessException.
                    if (this::exoPlayer.isInitialized) {
                        exoPlayer.stop()
                    }
                }
            }


        }

    }


    /**
     * An empty list is a no-op. Otherwise the whole playlist is rebuilt and playback restarts at
     * index. audioItems, exoPlayer and playerView must already be assigned.
     */
    private fun playAudio(index: Int) {
        if (audioItems.isNotEmpty()) {
            currentPlayingIndex= index
            val mediaSource = buildMediaSource()
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.prepare()
            // seekTo(windowIndex, 0) starts the chosen item from its beginning; for example, with
            // three items and index 2, playback begins at the third item rather than the first.
            exoPlayer.seekTo(currentPlayingIndex, 0)
            exoPlayer.play()
        }
    }

    private fun buildMediaSource(): ConcatenatingMediaSource {
        val concatenatingMediaSource = ConcatenatingMediaSource()

        // One progressive source is added per item, in list order, so window i in the player
        // matches audioItems[i]; an empty list yields an empty concatenation.
        for (audioItem in audioItems) {
            // A new factory is built for each item, with the same context and user agent every
            // time.
            val dataSourceFactory = DefaultDataSourceFactory(
                playerView.context,
                Util.getUserAgent(playerView.context, "com.vallavo.vallavo")
            )

            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(audioItem)
            concatenatingMediaSource.addMediaSource(mediaSource)
        }

        return concatenatingMediaSource
    }


}
