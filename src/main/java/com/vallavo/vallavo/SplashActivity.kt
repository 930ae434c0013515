/*
 * Shows a splash screen that, when a network is connected, loads an AdMob interstitial and then
 * opens MainActivity, and on every launch schedules a notification for a saved time of day through
 * WorkManager. onCreate chooses a personalized or non-personalized ad request from whether a
 * preference key exists. MainActivity is then reached by one of three paths: a load failure, the
 * ad being dismissed, or a 15-second timer that onResume posts and onPause removes. The timer and
 * the load callbacks share isAdLoadingTimedOut, so once the timer has navigated, a late failure
 * does not navigate again and a late ad is not shown. After that branch a WebView shows a local
 * HTML page, and the next hour:minute (04:30 by default) becomes the delay of a unique one-time
 * NotifyWork job.
 */
package com.vallavo.vallavo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallavo.vallavo.databinding.ActivitySplashBinding
import com.vallavo.vallavo.work.NotifyWork

import java.util.Arrays
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Splash activity whose navigation to MainActivity depends on ad callbacks and a timer that are
 * all set up in onCreate.
 */
class SplashActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate after the connectivity branch. The ad callbacks hide it once the ad has
     * made an impression or been dismissed.
     */
    lateinit var webView: WebView
    /**
     * Holds the loaded interstitial from onAdLoaded until it is dismissed, and is set back to null
     * on a load failure or a dismissal.
     */
    var mInterstitialAd: InterstitialAd? = null
    private var TAG: String = "SplashActivity"
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var checkNotificationPermission: ActivityResultLauncher<String>
    private var isPermission = false
    /**
     * Set to true only by the timer runnable. When true, onAdFailedToLoad does nothing and
     * onAdLoaded keeps the ad without showing it.
     */
    private var isAdLoadingTimedOut = false
    lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var binding: ActivitySplashBinding
    /**
     * Stays null when offline, so the safe calls in onResume and onPause do nothing and never read
     * the uninitialized runnable.
     */
    private var handler: Handler? = null
    /**
     * Initialized only in the online branch of onCreate.
     */
    private lateinit var runnable: Runnable

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("Kotlin_Splash_Entrada", Bundle().apply { putString("Kotlin_Splash_Entrada", null) })
        // activeNetworkInfo can be null when there is no active network. The null check comes
        // first, so isConnected is only read on a real object.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            Log.d("Testes - SplashActivity", "Tempo Iniciado")
            // Abre a MainActivity se o anúncio não aparecer em 15 segundos. onResume posts this
            // timer and onPause removes it, so a return to the screen waits its 15 s again.
            handler = Handler()
            runnable = object : Runnable {
                override fun run() {
                    // The timer only acts while this window has focus. If it fires while another
                    // window is in front, such as a showing ad, it neither navigates nor sets the
                    // flag.
                    if (hasWindowFocus()) {
                        // The flag is set before navigating so that a load result arriving after
                        // this point leaves MainActivity alone.
                        isAdLoadingTimedOut = true
                        val intent = Intent(this@SplashActivity, MainActivity::class.java)
                        Log.d("Testes - SplashActivity","Tempo Finalizado - Abrir MainActivity")
                        startActivity(intent)
                        finish()
                    }
                }
            }
            // This is a different file from the default preferences used below. Only the presence
            // of the key is tested and its value is never read.
            sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
            if (sharedPreferences.contains("Politica_de_Anuncio")) {
                firebaseAnalytics.logEvent("Kotlin_Splash_Personalizada", Bundle().apply { putString("Kotlin_Splash_Personalizada", null) })
                CustomToast.makeText(context, "INTERSTITIAL PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
                val extras: Bundle = Bundle()
                extras.putString("personalizado", "1")

                // Twelve string resources become the test device ids for this request
                // configuration.
                val configuracao: RequestConfiguration = RequestConfiguration.Builder()
                    .setTestDeviceIds(
                        Arrays.asList(
                            getString(R.string.celular1), getString(R.string.celular2),
                            getString(R.string.celular3), getString(R.string.celular4),
                            getString(R.string.celular5), getString(R.string.celular6),
                            getString(R.string.celular7), getString(R.string.celular8),
                            getString(R.string.celular9), getString(R.string.celular10),
                            getString(R.string.celular11), getString(R.string.celular12)
                        )
                    )
                    .build()

                // The configuration is set before initialize so that the load call below, which
                // does not wait for initialization, already uses it.
                MobileAds.setRequestConfiguration(configuracao)
                // The initialize callback runs later. It applies the configuration again and mutes
                // ad audio for the app.
                MobileAds.initialize(context) { initializationStatus ->
                    MobileAds.setRequestConfiguration(configuracao)
                    MobileAds.setAppMuted(true)
                }

                // The extras bundle is attached for the AdMob adapter and goes out with this
                // request.
                val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java,extras).build()

                InterstitialAd.load(context, resources.getString(R.string.admob_id_interstitial), request, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Once the timer has fired, MainActivity is already open, so a failure
                        // here opens no second copy and logs no failure event.
                        if (!isAdLoadingTimedOut) {
                            Log.d("Testes - SplashActivity", "Anúncio personalizado onAdFailedToLoad")
                            mInterstitialAd = null
                            val intent = Intent(this@SplashActivity, MainActivity::class.java)
                            Log.d("Testes - SplashActivity","Tempo Finalizado - Abrir MainActivity")
                            startActivity(intent)
                            finish()
                            firebaseAnalytics.logEvent("Kotlin_Splash_Personalizada_Falhou", Bundle().apply { putString("Kotlin_Splash_Personalizada_Falhou", null) })
                        }
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // A loaded ad is ignored while this screen lacks focus. In that case
                        // neither the ad field nor the dismissal callback is set.
                        if (hasWindowFocus()) {
                            Log.d("Testes - SplashActivity", "Anúncio personalizado onAdLoaded")
                            mInterstitialAd = interstitialAd
                            // After a timeout the ad is stored but not shown, and only the log
                            // line runs.
                            if (!isAdLoadingTimedOut) {
                                mInterstitialAd?.show(this@SplashActivity)
                            } else {
                                Log.d("Testes - SplashActivity", "Exiba o tela cheia")
                            }
                            // The callback is attached after show() is called. Dismissal is what
                            // moves on to MainActivity in this path, while an impression only
                            // hides the WebView.
                            mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    Log.d("Testes - SplashActivity", "Anúncio personalizado onAdDismissedFullScreenContent")
                                    mInterstitialAd = null
                                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                    Log.d("Testes - SplashActivity","Tempo Finalizado - Abrir MainActivity")
                                    startActivity(intent)
                                    // Hides the splash page after MainActivity has been started
                                    // and before this activity finishes.
                                    webView.visibility = View.INVISIBLE
                                    finish()
                                }
                                override fun onAdClicked() {
                                }
                                override fun onAdImpression() {
                                    Log.d("Testes - SplashActivity", "Anúncio personalizado onAdImpression")
                                    firebaseAnalytics.logEvent("Kotlin_Splash_Personalizada_Exibiu", Bundle().apply { putString("Kotlin_Splash_Personalizada_Exibiu", null) })
                                    // Hides the animated splash page behind the ad once the
                                    // impression is counted.
                                    webView.visibility = View.INVISIBLE
                                }
                                override fun onAdShowedFullScreenContent() {
                                    Log.d("Testes - SplashActivity", "Anúncio personalizado onAdShowedFullScreenContent")
                                }
                            }
                        }
                    }
                })
            } else {
                // Non-personalized path, taken when the preference key is absent. It mirrors the
                // branch above except for the extras and the event names.
                firebaseAnalytics.logEvent("Kotlin_Splash_Nao_Personalizada", Bundle().apply { putString("Kotlin_Splash_Nao_Personalizada", null) })
                CustomToast.makeText(context, "INTERSTITIAL NÃO PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
                val extras: Bundle = Bundle()
                // "npa" set to "1" is the AdMob network extra that asks for non-personalized ads.
                extras.putString("npa", "1")

                // Same twelve test device ids as the personalized branch.
                val configuracao: RequestConfiguration = RequestConfiguration.Builder()
                    .setTestDeviceIds(
                        Arrays.asList(
                            getString(R.string.celular1), getString(R.string.celular2),
                            getString(R.string.celular3), getString(R.string.celular4),
                            getString(R.string.celular5), getString(R.string.celular6),
                            getString(R.string.celular7), getString(R.string.celular8),
                            getString(R.string.celular9), getString(R.string.celular10),
                            getString(R.string.celular11), getString(R.string.celular12)
                        )
                    )
                    .build()

                // Set before initialize for the same reason as in the personalized branch.
                MobileAds.setRequestConfiguration(configuracao)
                MobileAds.initialize(context) { initializationStatus ->
                    MobileAds.setRequestConfiguration(configuracao)
                    MobileAds.setAppMuted(true)
                }

                // Carries the "npa" extra to the AdMob adapter.
                val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java,extras).build()

                InterstitialAd.load(context, resources.getString(R.string.admob_id_interstitial), request, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Skipped after a timeout so that MainActivity is not opened twice.
                        if (!isAdLoadingTimedOut) {
                            Log.d("Testes - SplashActivity", "Anúncio não personalizado onAdFailedToLoad")
                            mInterstitialAd = null
                            val intent = Intent(this@SplashActivity, MainActivity::class.java)
                            Log.d("Testes - SplashActivity","Tempo Finalizado - Abrir MainActivity")
                            startActivity(intent)
                            finish()
                            firebaseAnalytics.logEvent("Kotlin_Splash_Nao_Personalizada_Falhou", Bundle().apply { putString("Kotlin_Splash_Nao_Personalizada_Falhou", null) })
                        }
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // Same focus rule as the personalized path: an ad loaded while the screen
                        // lacks focus is dropped.
                        if (hasWindowFocus()) {
                            Log.d("Testes - SplashActivity", "Anúncio Não personalizado onAdLoaded")
                            mInterstitialAd = interstitialAd
                            if (!isAdLoadingTimedOut) {
                                mInterstitialAd?.show(this@SplashActivity)
                            } else {
                                Log.d("Testes - SplashActivity", "Exiba o tela cheia")
                            }
                            // Dismissal opens MainActivity and finishes this screen, and an
                            // impression hides the WebView.
                            mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    Log.d("Testes - SplashActivity", "Anúncio NÃO personalizado onAdDismissedFullScreenContent")
                                    mInterstitialAd = null
                                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                                    Log.d("Testes - SplashActivity","Tempo Finalizdo - Abrir MainActivity")
                                    startActivity(intent)
                                    webView.visibility = View.INVISIBLE
                                    finish()
                                }
                                override fun onAdClicked() {
                                }
                                override fun onAdImpression() {
                                    Log.d("Testes - SplashActivity", "Anúncio NÃO personalizado onAdImpression")
                                    firebaseAnalytics.logEvent("Kotlin_Splash_Nao_Personalizada_Exibiu", Bundle().apply { putString("Kotlin_Splash_Nao_Personalizada_Exibiu", null) })
                                    webView.visibility = View.INVISIBLE
                                }
                                override fun onAdShowedFullScreenContent() {
                                    Log.d("Testes - SplashActivity", "Anúncio NÃO personalizado onAdShowedFullScreenContent")
                                }
                            }
                        }
                    }
                })
            }
        } else {
            // Offline, MainActivity opens at once with no ad and no timer, and this screen
            // finishes, so Back does not return to it.
            val intent = Intent(context, MainActivity::class.java)
            startActivity(intent)
            // Execution continues past this branch, so the window setup and notification
            // scheduling below still run offline.
            finish()
        }
        // Runs after the branch in both cases.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // requestWindowFeature has to come before setContentView, which is why these calls sit
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)
        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        // JavaScript, DOM storage and autoplay without a user gesture are enabled for the local
        // page loaded below.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.domStorageEnabled = true
        // Loads a page bundled in the app's assets, so no network is needed for it.
        webView.loadUrl("file:///android_asset/www/Splash/index.html")

        // Obter o objeto SharedPreferences
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // Obter o horário salvo anteriormente
        val savedHour = sharedPreferences.getInt("hour", -1)
        // -1 marks a missing value. Both hour and minute must be present to use the saved time.
        val savedMinute = sharedPreferences.getInt("minute", -1)

        // Definir o horário de notificação
        if (savedHour != -1 && savedMinute != -1) {
            // Definir o horário de notificação com base no horário salvo
            val notificationTime = Calendar.getInstance()
            notificationTime.set(Calendar.HOUR_OF_DAY, savedHour)
            notificationTime.set(Calendar.MINUTE, savedMinute)
            notificationTime.set(Calendar.SECOND, 0)
            notificationTime.set(Calendar.MILLISECOND, 0)

            // Rolls a time that has already passed today over to tomorrow. For example, with a
            // saved 04:30 and the clock at 10:00, the target becomes tomorrow 04:30, giving a
            // delay of 18.5 h (66,600,000 ms). At 03:00 the target stays today, giving 5,400,000
            // ms.
            if (notificationTime.timeInMillis < System.currentTimeMillis()) {
                notificationTime.add(Calendar.DATE, 1)
            }

            // Calcular o atraso em milissegundos até o próximo disparo
            val initialDelay = notificationTime.timeInMillis - System.currentTimeMillis()

            // Definir dados de entrada para a notificação
            val inputData = Data.Builder()
                .putInt("appName_notification_id", 0)
                .build()

            // Agendar a notificação usando o atraso e dados de entrada definidos
            scheduleNotification(initialDelay, inputData)
        } else {
            // Definir um horário padrão (04:30) se nenhum horário foi salvo anteriormente
            val editor = sharedPreferences.edit()
            // The 04:30 default is saved on first use, so later launches take the saved-time
            // branch above.
            editor.putInt("hour", 4)
            editor.putInt("minute", 30)
            editor.apply()

            // Definir o horário de notificação com base no horário padrão
            val notificationTime = Calendar.getInstance()
            notificationTime.set(Calendar.HOUR_OF_DAY, 4)
            notificationTime.set(Calendar.MINUTE, 30)
            notificationTime.set(Calendar.SECOND, 0)
            notificationTime.set(Calendar.MILLISECOND, 0)

            // Same rollover as the saved-time branch. For example, at 05:00 the target moves to
            // tomorrow 04:30, 23.5 h ahead.
            if (notificationTime.timeInMillis < System.currentTimeMillis()) {
                notificationTime.add(Calendar.DATE, 1)
            }

            // Calcular o atraso em milissegundos até o próximo disparo
            val initialDelay = notificationTime.timeInMillis - System.currentTimeMillis()

            // Definir dados de entrada para a notificação
            val inputData = Data.Builder()
                .putInt("appName_notification_id", 0)
                .build()

            // Agendar a notificação usando o atraso e dados de entrada definidos
            scheduleNotification(initialDelay, inputData)
        }
    }

    /**
     * Enqueues NotifyWork to run once after initialDelay milliseconds, carrying inputData.
     */
    private fun scheduleNotification(initialDelay: Long, inputData: Data) {
        val workRequest = OneTimeWorkRequest.Builder(NotifyWork::class.java)
            .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
            .setInputData(inputData)
            .build()

        // REPLACE under one unique name cancels any pending job with that name, so each launch
        // leaves exactly one scheduled notification job.
        WorkManager.getInstance(this)
            .beginUniqueWork("appName_notification_work", ExistingWorkPolicy.REPLACE, workRequest)
            .enqueue()
    }

    /**
     * Posts the 15000 ms timeout each time the activity comes to the front, starting the full wait
     * again.
     */
    override fun onResume() {
        super.onResume()
        // Offline there is no timer: handler stays null and runnable is not read.
        handler?.postDelayed(runnable, 15000)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback on pause keeps the timer from firing while another activity is in
        // front. It is posted again with a fresh delay on the next resume.
        handler?.removeCallbacks(runnable)
    }
}
