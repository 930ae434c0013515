/*
 * Plays an album's audio tracks through a single ExoPlayer playlist. The album arrives in the
 * launching Intent as a URL array and a comma-joined title string. The playlist is mirrored in an
 * on-screen title, a track list and a custom media notification. onCreate builds the concatenated
 * source, wires list clicks and in-app buttons, and adds a player listener whose state and
 * discontinuity callbacks keep currentAudioIndex, the title text and the notification in step with
 * the player's window index. Track changes reach updateMediaNotification, which posts the
 * notification from a main-thread coroutine and logs an analytics event. A banner ad loads with
 * different extras depending on whether a preference key exists, and the companion object exposes
 * the running activity and its player.
 */
package com.vallavo.vallavo

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds one activity-wide player and its playlist. The title list, the notification and
 * currentAudioIndex are all indexed by the player's window index, so they have to move together
 * whenever the track changes.
 */
class PlayerActivity : AppCompatActivity() {
    /**
     * The single player for this activity, built in onCreate and released in onDestroy. The
     * companion's exoPlayer is assigned the same object.
     */
    private lateinit var audioPlayer: SimpleExoPlayer
    /**
     * Holds one child source per non-blank URL, in Intent order. onResume re-attaches this same
     * object, so it has to outlive the first prepare rather than be rebuilt.
     */
    private lateinit var mediaSource: ConcatenatingMediaSource
    private var concatenatedMediaSource: ConcatenatingMediaSource? = null
    private lateinit var audioList: ListView
    private var audioUrls: Array<String>? = null
    /**
     * Written in onCreate and handleIntent. The callbacks set up in onCreate use the local list
     * they captured at creation, not this field.
     */
    private var trackTitles: List<String>? = null
    private var albumTitle: String? = null
    /**
     * Mirrors the player's current window index. List clicks, next/prev, STATE_ENDED and
     * onPositionDiscontinuity all write it, and it picks the title shown. For example, window 2
     * shows the third comma-separated title.
     */
    private var currentAudioIndex = 0
    private lateinit var playerView: PlayerView
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var adView: AdView
    private lateinit var sharedPreferences: SharedPreferences
    private val mHandler = Handler()
    // Registered in onCreate for the notification's actions and unregistered in onDestroy.
    private val receiver = NotificationBroadcastReceiver()

    companion object {
        // Assigned in onCreate to the activity being created, so a later onCreate replaces the
        // earlier reference.
        lateinit var instance: PlayerActivity
        // One fixed id, so each notify replaces the previous media notification instead of
        // stacking a new one. onDestroy cancels it by this id.
        const val MEDIA_NOTIFICATION_ID = 10
        private var isActivityVisible = false
        // Points at the same player as audioPlayer once onCreate has run, so code outside the
        // activity can reach playback through stopPlayer.
        lateinit var exoPlayer: SimpleExoPlayer

        // Does nothing until some PlayerActivity has passed through onCreate. Before that,
        // exoPlayer is still uninitialized and the isInitialized check skips the call.
        fun stopPlayer() {
            if (::exoPlayer.isInitialized) {
                exoPlayer.stop()
            }
        }

        fun isActivityVisible(): Boolean {
            return isActivityVisible
        }

        fun setActivityVisible(visible: Boolean) {
            isActivityVisible = visible
        }

        // Creates an instance when none has been set yet
        @JvmName("getOrCreateInstance")
        fun getInstance(): PlayerActivity {
            if (!::instance.isInitialized) {
                instance = PlayerActivity()
            }
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first so that getInstance returns this running activity rather than
        // constructing a new one.
        PlayerActivity.instance = this
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        sharedPreferences = this.getSharedPreferences("preferences", Context.MODE_PRIVATE)

        val bundle = Bundle()
        bundle.putString("Kotlin_Player_Entrada", null)
        firebaseAnalytics.logEvent("Kotlin_Player_Entrada", bundle)

        val intentFilter = IntentFilter().apply {
            addAction("com.vallavo.vallavo.PlayerActivity.ACTION_PLAY")
            addAction("com.vallavo.vallavo.PlayerActivity.ACTION_PAUSE")
            addAction("com.vallavo.vallavo.PlayerActivity.ACTION_NEXT")
            addAction("com.vallavo.vallavo.PlayerActivity.ACTION_PREV")
        }
        registerReceiver(receiver, intentFilter)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features must be requested before setContentView below, which is why this
        // precedes it. Android throws if a feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.player_view)
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        playerView = findViewById(R.id.player_view)
        playerView.controllerAutoShow = true
        playerView.keepScreenOn = true
        playerView.useController = true
        playerView.setUseArtwork(false)
        // The player view starts hidden, so the in-app play/pause/next/prev images drive playback.
        // Its controller settings (a timeout of 0, no hide on touch) only matter if the view is
        // made visible.
        playerView.visibility = View.GONE
        playerView.setControllerShowTimeoutMs(0)
        playerView.setControllerHideOnTouch(false)

        audioList = findViewById(R.id.audio_list)
        audioPlayer = SimpleExoPlayer.Builder(this).build()
        // Published so stopPlayer can reach this player. It has to be set before anything outside
        // the activity calls stopPlayer.
        exoPlayer = audioPlayer
        playerView.player = audioPlayer
        val audioTitle = findViewById<TextView>(R.id.album_title)
        val albumName = intent.getStringExtra("album_title")

        // These locals shadow the fields of the same name. Every listener and callback created
        // further down in onCreate captures these locals.
        val audioUrls = intent.getStringArrayExtra("audio_urls")
        // Splitting on commas turns "Intro,Song,Outro" into three titles, and title i is shown for
        // window i. A title that itself contains a comma becomes two entries and shifts every
        // later index by one.
        val trackTitles = intent.getStringExtra("track_title")?.split(",")

        albumTitle = intent.getStringExtra("album_title")
        this.trackTitles = intent.getStringExtra("track_title")?.split(",")

        // split never returns an empty list ("" gives [""]), so get(0) cannot throw when the extra
        // is present. If the extra is missing, the whole expression is null and no title is
        // picked.
        audioTitle.text = String.format(getString(R.string.album_title_text), albumName, trackTitles?.get(0))

        val adapter: ArrayAdapter<String>? = trackTitles?.let {
            ArrayAdapter(
                this,
                R.layout.lista_de_audios_na_pagina_do_player,
                it
            )
        }
        adapter?.let {
            Log.d("Testes - PlayerActivity", "Adapter created with ${it.count} items")
        }

        audioList.adapter = adapter

        val dataSourceFactory =
            DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"))

        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

        mediaSource = ConcatenatingMediaSource()

        // URLs are added in array order, and blank ones are skipped. Window indices match array
        // and title indices only while no URL is blank. For example, with URLs [a, "", c], window
        // 1 plays c.
        audioUrls?.forEach { audioUrl ->
            if (isValidAudioUrl(audioUrl)) {
                val mediaItem = MediaItem.fromUri(Uri.parse(audioUrl))
                mediaSource.addMediaSource(mediaSourceFactory.createMediaSource(mediaItem))
            } else {
                Log.e("PlayerActivity", "Link de áudio inválido: $audioUrl")
            }
        }

        // The source is attached and prepared before playWhenReady is set. Playback then starts on
        // its own as soon as the first window has buffered.
        audioPlayer.setMediaSource(mediaSource)
        audioPlayer.prepare()
        audioPlayer.playWhenReady = true

        // Posted right after prepare. playWhenReady is already true at this point, so the
        // notification opens with its pause button visible.
        updateMediaNotification(this, audioUrls, albumName, trackTitles)

        adapter?.let {
            Log.d("Testes - PlayerActivity", "Adapter created with ${it.count} items")
        }

        audioList.adapter = adapter

        // The list position is used directly as the window index, so tapping row 3 seeks to window
        // 3 at position 0 and the title follows the same index.
        audioList.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            currentAudioIndex = position
            Log.d("Testes - PlayerActivity", "Clicked on item $position: ${audioUrls?.get(position)}")
            audioPlayer.seekTo(position, 0)
            audioPlayer.playWhenReady = true
            audioTitle.text = String.format(
                getString(R.string.album_title_text),
                albumName,
                trackTitles?.get(position)
            )
        }

        audioPlayer.addListener(object : Player.Listener {

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)

                // With concatenated sources, the player moves through the windows by itself and
                // reaches STATE_ENDED only after the last one finishes. Incrementing and wrapping
                // here restarts the album. For example, with 4 tracks, index 3 becomes 4, which
                // wraps to 0.
                if (playbackState == Player.STATE_ENDED) {
                    currentAudioIndex++

                    audioUrls?.let {
                        // Moving past the last track of the playlist wraps to the first. With 5
                        // tracks, index 5 becomes 0.
                        if (currentAudioIndex >= audioPlayer.mediaItemCount) {
                            currentAudioIndex = 0
                        }
                        audioPlayer.seekTo(currentAudioIndex, 0)
                        audioPlayer.playWhenReady = true
                        audioTitle.text = String.format(
                            getString(R.string.album_title_text), albumName, trackTitles?.get(
                                currentAudioIndex
                            )
                        )
                        updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
                    }
                }

                if (playbackState == Player.STATE_ENDED) {
                    audioUrls?.let {
                        if (currentAudioIndex >= it.size) {
                            currentAudioIndex = 0
                        }
                    }
                    audioPlayer.seekTo(currentAudioIndex, 0)
                    audioPlayer.playWhenReady = true
                    audioTitle.text = String.format(
                        getString(R.string.album_title_text), albumName, trackTitles?.get(
                            currentAudioIndex
                        )
                    )
                    updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
                }

                // The buttons are looked up and their click handlers re-bound on every playback
                // state change. Each setOnClickListener replaces the previous handler, so each
                // button keeps exactly one.
                val playPauseButton: ImageView = findViewById(R.id.play_button)
                val pauseButton: ImageView = findViewById(R.id.pause_button)
                val nextButton: ImageView = findViewById(R.id.next_button)
                val prevButton: ImageView = findViewById(R.id.prev_button)

                playPauseButton.setOnClickListener {
                    updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
                    adapter?.let {
                        Log.d("Testes - PlayerActivity", "playPauseButton 1 ${it.count} items")
                    }
                    // STATE_IDLE is where the pause button's stop() leaves the player, so
                    // prepare() is needed again before anything plays. In STATE_ENDED, seekTo(0)
                    // rewinds the current window to its start.
                    if (audioPlayer.playbackState == Player.STATE_IDLE) {
                        audioPlayer.prepare()
                        audioPlayer.playWhenReady = true
                    } else if (audioPlayer.playbackState == Player.STATE_ENDED) {
                        audioPlayer.seekTo(0)
                        audioPlayer.playWhenReady = true
                    } else {
                        if (audioPlayer.playWhenReady) {
                            audioPlayer.playWhenReady = true
                        } else {
                            audioPlayer.playWhenReady = true
                        }
                    }

                    // Which of the two images is shown follows playWhenReady, not whether audio is
                    // currently audible. A player still buffering therefore shows the pause image.
                    if (audioPlayer.playWhenReady) {
                        playPauseButton.visibility = View.GONE
                        pauseButton.visibility = View.VISIBLE
                    } else {
                        playPauseButton.visibility = View.VISIBLE
                        pauseButton.visibility = View.GONE
                    }
                }

                pauseButton.setOnClickListener {
                    // The notification is refreshed from a coroutine posted to the main thread, so
                    // it reads the player only after this handler returns. By then playWhenReady
                    // is already false, and the notification shows its play button.
                    updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
                    adapter?.let {
                        Log.d("Testes - PlayerActivity", "pauseButton 1 ${it.count} items")
                    }
                    // stop() drops buffered media and moves the player to STATE_IDLE. The play
                    // button's IDLE branch depends on that state to re-prepare.
                    audioPlayer.stop()
                    audioPlayer.playWhenReady = false
                    pauseButton.visibility = View.GONE
                    playPauseButton.visibility = View.VISIBLE

                }

                nextButton.setOnClickListener {
                    adapter?.let {
                        Log.d("Testes - PlayerActivity", "nextButton 1 ${it.count} items")
                    }
                    // Wraps against the player's own item count, so blank URLs that were skipped
                    // do not count. For example, with 3 windows, index 2 becomes 3, which wraps to
                    // 0.
                    currentAudioIndex++

                    audioUrls?.let {
                        if (currentAudioIndex >= audioPlayer.mediaItemCount) {
                            currentAudioIndex = 0
                        }
                        audioPlayer.seekTo(currentAudioIndex, 0)
                        audioPlayer.playWhenReady = true
                        playPauseButton.visibility = View.GONE
                        pauseButton.visibility = View.VISIBLE
                        audioTitle.text = String.format(
                            getString(R.string.album_title_text), albumName, trackTitles?.get(
                                currentAudioIndex
                            )
                        )
                        updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
                    }

                }

                prevButton.setOnClickListener {
                    adapter?.let {
                        Log.d("Testes - PlayerActivity", "prevButton 1 ${it.count} items")
                    }

                    // A step back from window 0 goes to -1, and the branch below maps that to the
                    // last window.
                    currentAudioIndex--

                    audioUrls?.let {
                        if (currentAudioIndex < 0) {
                            // Moving before the first track wraps to the last of the playlist.
                            // With 5 tracks, index -1 becomes 4.
                            currentAudioIndex = (audioPlayer.mediaItemCount - 1).coerceAtLeast(0)
                        }
                        audioPlayer.seekTo(currentAudioIndex, 0)
                        audioPlayer.playWhenReady = true
                        playPauseButton.visibility = View.GONE
                        pauseButton.visibility = View.VISIBLE
                        audioTitle.text = String.format(
                            getString(R.string.album_title_text), albumName, trackTitles?.get(
                                currentAudioIndex
                            )
                        )
                        updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
                    }
                }
            }

            override fun onPositionDiscontinuity(reason: Int) {
                super.onPositionDiscontinuity(reason)
                // This callback fires on automatic track transitions as well as on seeks. The
                // player's window index replaces the field here, which keeps currentAudioIndex
                // right when a track ends and the next one starts without any button being
                // pressed.
                val newWindowIndex = audioPlayer.currentWindowIndex
                if (newWindowIndex != currentAudioIndex) {
                    currentAudioIndex = newWindowIndex
                    audioTitle.text = String.format(
                        getString(R.string.album_title_text), albumName, trackTitles?.get(
                            currentAudioIndex
                        )
                    )
                }
                // Runs on every discontinuity, including seeks within the same track. Each call
                // therefore also logs the analytics event from updateMediaNotification.
                updateMediaNotification(this@PlayerActivity, audioUrls, albumName, trackTitles)
            }
        })


        ///TRECHO RELACIONADO AO ANÚNCIO
        if (sharedPreferences.contains("Politica_de_Anuncio")) {

            // Aparacer um alerta que o políica personalizada foi carregada
            CustomToast.makeText(this, "BANNER PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
            // The other branch asks for non-personalised ads ("npa"); the two also differ in the
            // toast text and the analytics event names.
            adView = findViewById(R.id.adView)
            // Passed to the AdMob adapter as network extras on the request built below.
            val extras = Bundle().apply {
                putString("personalizado", "1")
            }
            // The ids come from string resources. The same list is built in both branches.
            val testDeviceIds = listOf(
                getString(R.string.celular1),
                getString(R.string.celular2),
                getString(R.string.celular3),
                getString(R.string.celular4),
                getString(R.string.celular5),
                getString(R.string.celular6),
                getString(R.string.celular7),
                getString(R.string.celular8),
                getString(R.string.celular9),
                getString(R.string.celular10),
                getString(R.string.celular11),
                getString(R.string.celular12)
            )

            val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            // The request configuration is global to the ads SDK, so it is set before loadAd so
            // that the request below uses it.
            MobileAds.setRequestConfiguration(configuration)

            val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()

            adView.loadAd(adRequest)
            // The listener is attached after loadAd. Load results arrive later as callbacks on the
            // main thread, which cannot run before onCreate returns.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {

                    // Para verificar se o banner carregou.
                    val bundle = Bundle().apply {
                        putString("Kotlin_Player_Personalizado_Carregou", null)
                    }
                    firebaseAnalytics.logEvent("Kotlin_Player_Personalizado_Carregou", bundle)

                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Para verifica se o anuncio falhou.
                    val bundle = Bundle().apply {
                        putString("Kotlin_Player_Personalizado_Falhou", null)
                    }
                    firebaseAnalytics.logEvent("Kotlin_Player_Personalizado_Falhou", bundle)
                }

                override fun onAdOpened() {}

                override fun onAdClosed() {}
            }
        } else {

            // Aparacer um alerta que o políica não personalizada foi carregada
            CustomToast.makeText(this, "BANNER NÃO PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
            adView = findViewById(R.id.adView)
            val extras = Bundle().apply {
                putString("npa", "1")
            }
            val testDeviceIds = listOf(
                getString(R.string.celular1),
                getString(R.string.celular2),
                getString(R.string.celular3),
                getString(R.string.celular4),
                getString(R.string.celular5),
                getString(R.string.celular6),
                getString(R.string.celular7),
                getString(R.string.celular8),
                getString(R.string.celular9),
                getString(R.string.celular10),
                getString(R.string.celular11),
                getString(R.string.celular12)
            )

            val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)

            val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()

            adView.loadAd(adRequest)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {

                    // Para verificar se o banner carregou.
                    val bundle = Bundle().apply {
                        putString("Kotlin_Player_Nao_Personalizado_Carregou", null)
                    }
                    firebaseAnalytics.logEvent("Kotlin_Player_Nao_Personalizado_Carregou", bundle)

                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Para verifica se o anuncio falhou.
                    val bundle = Bundle().apply {
                        putString("Kotlin_Player_Nao_Personalizado_Falhou", null)
                    }
                    firebaseAnalytics.logEvent("Kotlin_Player_Nao_Personalizado_Falhou", bundle)
                }

                override fun onAdOpened() {}

                override fun onAdClosed() {}
            }
        }
    }

    /**
     * Builds and posts the media notification inside a coroutine launched on Dispatchers.Main. The
     * caller only gets the Job back, and the body runs after the current main-thread work
     * finishes. Player state (window index, playWhenReady) is therefore read when the coroutine
     * runs, not when the call was made. The track title uses the player's current window index
     * rather than the currentAudioIndex field.
     */
    private fun createMediaNotification(context: Context, audioUrls: Array<String>?, albumTitle: String?, trackTitles: List<String>?) = CoroutineScope(
        Dispatchers.Main).launch {

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "media_notification_channel"
            val channelName = "Media Notification Channel"
            val importance = NotificationManager.IMPORTANCE_LOW

            // NotificationChannel exists only from API 26, which is why updateMediaNotification
            // checks the SDK level before calling this method. Creating a channel with an existing
            // id does not add a second channel.
            val notificationChannel =
                NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)

            val builder = NotificationCompat.Builder(context, channelId)

            // SINGLE_TOP makes a tap on the notification reuse this activity when it is on top, so
            // onNewIntent and handleIntent run instead of onCreate. The titles are re-joined with
            // "," to match the split in onCreate.
            val playerActivityIntent = Intent(context, PlayerActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("album_title", albumTitle)
                putExtra("audio_urls", audioUrls)
                putExtra("track_title", trackTitles?.joinToString(","))
            }

            // Extras are not part of PendingIntent matching. Without FLAG_UPDATE_CURRENT, an
            // existing matching PendingIntent keeps the extras it was first created with.
            val notificationPendingIntent = PendingIntent.getActivity(
                context,
                0,
                playerActivityIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            // Criando a variável com o layout que será utilizado no box de notificação
            val notificationLayout = RemoteViews(context.packageName, R.layout.notification_media)

            // Trocando o nome do audio na variável criada pra exibir na notificação
            notificationLayout.setTextViewText(
                R.id.notification_album_title,
                albumTitle
            )

            // Local value taken from the player. It shadows the currentAudioIndex field within
            // this coroutine.
            val currentAudioIndex = audioPlayer.currentWindowIndex
            // A null trackTitles counts as size 0, so no track title is set. An index past the end
            // is also skipped: with 3 titles, window index 3 leaves the track text unchanged.
            if (currentAudioIndex < trackTitles?.size ?: 0) {
                // Adds a trailing space to the title, so "Intro" is shown as "Intro ".
                notificationLayout.setTextViewText(R.id.notification_track_title, trackTitles?.get(currentAudioIndex) + " ")
            }

            // Create intents for the buttons
            val playPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, NotificationBroadcastReceiver::class.java).apply {
                    action =
                        "com.vallavo.vallavo.PlayerActivity.ACTION_PLAY"
                },
                PendingIntent.FLAG_IMMUTABLE
            )


            // Play, pause and dismiss all use request code 0. Their PendingIntents stay distinct
            // because Intent matching compares the action, and each action here differs.
            val pausePendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, NotificationBroadcastReceiver::class.java).apply {
                    action =
                        "com.vallavo.vallavo.PlayerActivity.ACTION_PAUSE"
                },
                PendingIntent.FLAG_IMMUTABLE
            )

            // Next and prev use codes 1 and 2. With their different actions, they would stay
            // distinct even without separate codes.
            val nextPendingIntent = PendingIntent.getBroadcast(
                context,
                1,
                Intent(context, NotificationBroadcastReceiver::class.java).apply {
                    action =
                        "com.vallavo.vallavo.PlayerActivity.ACTION_NEXT"
                },
                PendingIntent.FLAG_IMMUTABLE
            )


            val previousPendingIntent = PendingIntent.getBroadcast(
                context,
                2,
                Intent(context, NotificationBroadcastReceiver::class.java).apply {
                    action =
                        "com.vallavo.vallavo.PlayerActivity.ACTION_PREV"
                },
                PendingIntent.FLAG_IMMUTABLE
            )

            val notificationDeleteIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, NotificationBroadcastReceiver::class.java).apply {
                    action =
                        "com.vallavo.vallavo.PlayerActivity.ACTION_DISMISS_NOTIFICATION"
                }, PendingIntent.FLAG_IMMUTABLE
            )

            // Fires when the user swipes the notification away, sending the dismiss action as a
            // broadcast.
            builder.setDeleteIntent(notificationDeleteIntent)

            // Set notification buttons intents
            notificationLayout.setOnClickPendingIntent(R.id.notification_play_button, playPendingIntent )
            Log.d("Testes - PlayerActivity", "Notificação - Play/Pause 1")

            notificationLayout.setOnClickPendingIntent(R.id.notification_pause_button, pausePendingIntent )
            Log.d("Testes - PlayerActivity", "Notificação - Play/Pause 1")

            notificationLayout.setOnClickPendingIntent(R.id.notification_next_button, nextPendingIntent )
            Log.d("Testes - PlayerActivity", "Notificação - Next 1")

            notificationLayout.setOnClickPendingIntent(R.id.notification_prev_button, previousPendingIntent )
            Log.d("Testes - PlayerActivity", "Notificação - Prev 1")


            // This flag is playWhenReady, so the notification counts a buffering player as
            // playing.
            val isPlaying = audioPlayer.playWhenReady
            if (isPlaying) {
                notificationLayout.setImageViewResource(R.id.notification_play_button, R.drawable.ic_play)
                Log.d("Testes - PlayerActivity", "Notificação - Play 2")
            } else {
                notificationLayout.setImageViewResource(R.id.notification_pause_button, R.drawable.ic_pause)
                Log.d("Testes - PlayerActivity", "Notificação - Pause 2")
            }


            // Exactly one of the play and pause views is visible in the notification, chosen by
            // isPlaying.
            if (isPlaying) {
                // Se a reprodução estiver em andamento, exiba o botão de pausa e oculte o botão de reprodução
                notificationLayout.setViewVisibility(R.id.notification_play_button, View.GONE)
                notificationLayout.setViewVisibility(R.id.notification_pause_button, View.VISIBLE)
            } else {
                // Se a reprodução estiver pausada, exiba o botão de reprodução e oculte o botão de pausa
                notificationLayout.setViewVisibility(R.id.notification_play_button, View.VISIBLE)
                notificationLayout.setViewVisibility(R.id.notification_pause_button, View.GONE)
            }


            notificationLayout.setImageViewResource(R.id.notification_next_button, R.drawable.ic_next)
            Log.d("Testes - PlayerActivity", "Notificação - Next 2")

            notificationLayout.setImageViewResource(R.id.notification_prev_button, R.drawable.ic_prev)
            Log.d("Testes - PlayerActivity", "Notificação - Prev 2")

            builder.setContent(notificationLayout)
            builder.setContentIntent(notificationPendingIntent)
            // A notification without a small icon is rejected by the platform, so this is required
            // even though the custom layout draws its own controls.
            builder.setSmallIcon(R.drawable.ic_play)
            // Prioridade baixa.
            builder.setPriority(NotificationCompat.PRIORITY_LOW)
            val notification = builder.build()

            // Reusing MEDIA_NOTIFICATION_ID updates the one visible notification in place.
            notificationManager.notify(MEDIA_NOTIFICATION_ID, notification)

        }


    /**
     * Below API 26, neither the notification nor the analytics event is produced. With no
     * playlist, audioUrls and albumTitle are null and the notification shows no album.
     */
    private fun updateMediaNotification(activity: PlayerActivity, audioUrls: Array<String>?, albumTitle: String?, trackTitles: List<String>?) {
        Log.d("Testes - PlayerActivity", "Recebida pelo updateMediaNotification()")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createMediaNotification(activity, audioUrls, albumTitle, trackTitles)
            Log.d("Testes - PlayerActivity", "Notificação Criada updateMediaNotification()")
            // Logged on every call, whether it came from a track change, a button press or a seek.
            // The event therefore counts notification refreshes rather than distinct tracks
            // played.
            val bundle = Bundle().apply {
                putString("Kotlin_Player_Faixa_de_Audio_Executada", null)
            }
            activity.firebaseAnalytics.logEvent("Kotlin_Player_Faixa_de_Audio_Executada", bundle)
        }
    }

    // Função para verificar a URL do áudio
    private fun isValidAudioUrl(audioUrl: String): Boolean {
        // Only blank strings are rejected. For example, "   " returns false while "abc" returns
        // true, and the URL's form is not otherwise checked.
        return audioUrl.isNotBlank()
    }

    // Tratando nova intenção
    override fun onNewIntent(intent: Intent?) {
        // Reached when the notification's SINGLE_TOP intent arrives while this activity is on top.
        super.onNewIntent(intent)

        // Processando a nova intenção recebida
        intent?.let {
            // Atualizando a intenção atual com a nova
            setIntent(it)
            // setIntent comes first so that later reads of intent return this new one rather than
            // the launch intent.
            handleIntent(it)
        }
    }

    /**
     * Only the title text and the albumTitle and trackTitles fields change here. The local
     * trackTitles shadows the field, and the playlist built in onCreate keeps playing.
     */
    private fun handleIntent(intent: Intent) {
        val audioTitle = findViewById<TextView>(R.id.album_title)
        val albumName = intent.getStringExtra("album_title")

        val trackTitles = intent.getStringExtra("track_title")?.split(",")

        albumTitle = intent.getStringExtra("album_title")
        this.trackTitles = intent.getStringExtra("track_title")?.split(",")

        // Same get(0) rule as in onCreate: a present extra always splits into at least one
        // element.
        audioTitle.text = String.format(getString(R.string.album_title_text), albumName, trackTitles?.get(0))

    }

    override fun onDestroy() {
        super.onDestroy()

        // Releasing frees the player's resources, and after release neither audioPlayer nor the
        // companion's exoPlayer may be used for playback.
        audioPlayer.release()
        unregisterReceiver(receiver)
        Log.d("Testes - Encerramento", "Recebida pelo updateMediaNotification()")
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
        // cancelAll removes every notification this app has posted, not only the media one.
        notificationManager.cancelAll()
        notificationManager.cancel(MEDIA_NOTIFICATION_ID)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity instance to the front and
        // drops the activities above it, delivering the intent to that instance instead of
        // creating a new one.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
        finish() // Termine a atividade atual
    }


    override fun onResume() {
        super.onResume()
        isActivityVisible = true

        // Obtendo a última posição e o índice de janela
        val currentPosition = audioPlayer.currentPosition
        // Captured before clearMediaItems, which resets the timeline. The seek below uses these
        // values to return to the same track and offset.
        val currentWindowIndex = audioPlayer.currentWindowIndex

        // The same ConcatenatingMediaSource is re-attached and prepared again, and playWhenReady
        // is left as it was. The first onResume, just after onCreate, reloads at window 0,
        // position 0.
        audioPlayer.clearMediaItems()
        audioPlayer.setMediaSource(mediaSource)
        audioPlayer.prepare()
        // Restores the saved spot. For example, window 2 at 45000 ms resumes 45 seconds into the
        // third playlist item.
        audioPlayer.seekTo(currentWindowIndex, currentPosition)
    }

    override fun onPause() {
        super.onPause()
        isActivityVisible = true
    }
}
