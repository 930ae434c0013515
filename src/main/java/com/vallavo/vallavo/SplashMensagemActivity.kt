/*
 * Shows a splash screen with a bundled web page, tries to show one interstitial ad, then opens the
 * next screen, and schedules a daily notification. onCreate checks the network: offline it opens
 * MensagemDiaria at once; online it starts a personalized or non-personalized ad load and races it
 * against a 15 s timer. The timer, a load failure or the ad's dismissal opens MainActivity and
 * finishes; isAdLoadingTimedOut, shared by the timer and the load callbacks, keeps the others from
 * acting after the timer has fired. On both paths onCreate then builds the WebView and hands
 * scheduleNotification a delay to the next saved hour and minute.
 */
package com.vallavo.vallavo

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
import java.util.Calendar
import java.util.concurrent.TimeUnit

class SplashMensagemActivity : AppCompatActivity() {
    /**
     * Assigned only on the online path, from the "preferences" file; the notification code further
     * down reads the default preferences file through a local of the same name that shadows this
     * field.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Assigned only on the online path, together with handler; it is the timer body that onResume
     * posts.
     */
    private lateinit var runnable: Runnable
    /**
     * Null when offline; when online it is created in onCreate on the main thread, so the timer
     * body runs on the main thread too.
     */
    private var handler: Handler? = null
    /**
     * Holds the loaded interstitial from onAdLoaded until dismissal sets it back to null; a load
     * failure also sets it to null.
     */
    var mInterstitialAd: InterstitialAd? = null
    private var checkNotificationPermission : ActivityResultLauncher<String>? = null
    private var isPermission: Boolean = false
    /**
     * Set to true only by the timer body, and only while the window has focus; both load callbacks
     * read it so they neither navigate nor show an ad once the timer has opened MainActivity.
     */
    private var isAdLoadingTimedOut = false // Rastrear o timeout

    private var TAG = "SplashMensagemActivity"
    lateinit var webView: WebView

    private lateinit var binding: ActivitySplashBinding
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * The ad load and the timer are started before setContentView, but their callbacks run only
     * after onCreate returns, so they find webView already assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Log Kotlin_Splash_Entrada
        val bundleEntrada = Bundle()
        // Every analytics event here carries one parameter, named like the event, whose value is
        // null.
        bundleEntrada.putString("Kotlin_Splash_Entrada", null)
        firebaseAnalytics.logEvent("Kotlin_Splash_Entrada", bundleEntrada)


        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // False when there is no active network or it is not connected; this single check picks
        // between the ad flow and going straight to MensagemDiaria.
        val isConnected = networkInfo != null && networkInfo.isConnected

        if (isConnected) {
            Log.d("Testes - SplashMensagemActivity", "Tempo Iniciado")

            // onResume posts this timer and onPause removes it, so a return to the screen waits
            // its 15 s again.
            handler = Handler()
            runnable = Runnable {
                // Without window focus the timer does nothing: the flag stays false, so a later
                // load failure can still open MainActivity, and the next onResume posts the timer
                // again.
                if (!hasWindowFocus()) {
                    // A activity não está em primeiro plano, evite uma falha
                } else {
                    // A activity está em primeiro plano, ainda será exibida
                    isAdLoadingTimedOut = true // Marcar que o tempo limite expirou
                    // Timeout path: after 15 s with focus the splash gives up on the ad and opens
                    // MainActivity; any load failure after this point is ignored by the flag
                    // check.
                    val homeIntent = Intent(this, MainActivity::class.java)
                    Log.d("Testes - SplashMensagemActivity", "Tempo Finalizado - Abrir MensagemDiaria")
                    startActivity(homeIntent)
                    finish()
                }
            }

            sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
            // Only the presence of the key is tested, not its value: present selects this request
            // with the "personalizado" extra, absent selects the request with the "npa" extra.
            if (sharedPreferences.contains("Politica_de_Anuncio")) {
                // Log Kotlin_Splash_Personalizada
                val bundlePersonalizada = Bundle()
                bundlePersonalizada.putString("Kotlin_Splash_Personalizada", null)
                firebaseAnalytics.logEvent("Kotlin_Splash_Personalizada", bundlePersonalizada)

                val context = this@SplashMensagemActivity
                // Shown as soon as this branch is chosen, before any load result arrives.
                CustomToast.makeText(context, "INTERSTITIAL PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
                val extras = Bundle()
                extras.putString("personalizado", "1")

                // Twelve string resources are registered as test device IDs; the other branch
                // builds the same list.
                val requestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(
                    listOf(
                        this.getString(R.string.celular1),
                        this.getString(R.string.celular2),
                        this.getString(R.string.celular3),
                        this.getString(R.string.celular4),
                        this.getString(R.string.celular5),
                        this.getString(R.string.celular6),
                        this.getString(R.string.celular7),
                        this.getString(R.string.celular8),
                        this.getString(R.string.celular9),
                        this.getString(R.string.celular10),
                        this.getString(R.string.celular11),
                        this.getString(R.string.celular12)
                    )
                ).build()

                // The configuration is applied before initialize starts and again in its
                // completion callback, which also mutes ad audio for the whole app.
                MobileAds.setRequestConfiguration(requestConfiguration)
                MobileAds.initialize(this) {
                    MobileAds.setRequestConfiguration(requestConfiguration)
                    MobileAds.setAppMuted(true)
                }

                // Built right away; the load below does not wait for initialize to complete.
                val adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()


                // Starts the asynchronous load; whichever of its callbacks or the 15 s timer
                // navigates first finishes the splash.
                InterstitialAd.load(
                    context,
                    this.resources.getString(R.string.admob_id_interstitial),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            // Skipped when the timer has already opened MainActivity, so the next
                            // screen is not started twice; otherwise the failure ends the splash
                            // at once instead of waiting out the timer, and onPause then removes
                            // the pending timer.
                            if (!isAdLoadingTimedOut) {
                                Log.d("Testes - SplashMensagemActivity", "Anúncio personalizado onAdFailedToLoad")
                                mInterstitialAd = null
                                val homeIntent = Intent(this@SplashMensagemActivity, MainActivity::class.java)
                                Log.d("Testes - SplashMensagemActivity", "Tempo Finalizado - Abrir MensagemDiaria")
                                startActivity(homeIntent)
                                finish()

                                // Log Kotlin_Splash_Personalizada_Falhou
                                val bundlePersonalizadaFalhou = Bundle()
                                bundlePersonalizadaFalhou.putString("Kotlin_Splash_Personalizada_Falhou", null)
                                firebaseAnalytics.logEvent("Kotlin_Splash_Personalizada_Falhou", bundlePersonalizadaFalhou)
                            }
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // Without focus the loaded ad is dropped: it is neither stored nor
                            // shown, and the splash waits for the timer after a later resume.
                            if (!hasWindowFocus()) {

                                // A activity não está em primeiro plano, evite uma falha

                            } else {
                                // A activity está em primeiro plano, ainda será exibida
                                Log.d("Testes - SplashMensagemActivity", "Anúncio personalizado onAdLoaded")
                                mInterstitialAd = interstitialAd
                                // Shown only if the timer has not fired yet; after a timeout the
                                // ad is only kept in the field and never shown.
                                if (!isAdLoadingTimedOut) {
                                    mInterstitialAd?.show(this@SplashMensagemActivity)
                                } else {
                                    Log.d("Testes - SplashMensagemActivity", "Exiba o tela cheia")
                                }

                                // Dismissal is the exit on the shown-ad path: it clears the field,
                                // hides the WebView, opens MainActivity and finishes.
                                mInterstitialAd?.fullScreenContentCallback =
                                    object : FullScreenContentCallback() {
                                        override fun onAdDismissedFullScreenContent() {
                                            Log.d(
                                                "Testes - SplashMensagemActivity",
                                                "Anúncio personalizado onAdDismissedFullScreenContent"
                                            )
                                            mInterstitialAd = null

                                            // Abrir a Home
                                            val homeIntent = Intent(this@SplashMensagemActivity, MainActivity::class.java)

                                            Log.d(
                                                "Testes - SplashMensagemActivity",
                                                "Tempo Finalizado - Abrir MensagemDiaria"
                                            )
                                            startActivity(homeIntent)
                                            // Muda visibilidade do WebView para INVISIBLE
                                            webView.visibility = View.INVISIBLE
                                            finish()
                                        }

                                        override fun onAdShowedFullScreenContent() {
                                            Log.d(
                                                "Testes - SplashMensagemActivity",
                                                "Anúncio personalizado onAdShowedFullScreenContent"
                                            )
                                        }

                                        override fun onAdClicked() {
                                        }

                                        // Runs when the ad records an impression, before the user
                                        // dismisses it, so the event is logged and the WebView
                                        // hidden while the ad is still on screen.
                                        override fun onAdImpression() {
                                            Log.d(
                                                "Testes - SplashMensagemActivity",
                                                "Anúncio personalizado onAdImpression"
                                            )

                                            // Log Kotlin_Splash_Personalizada_Exibiu
                                            val bundlePersonalizadaExibiu = Bundle()
                                            bundlePersonalizadaExibiu.putString("Kotlin_Splash_Personalizada_Exibiu", null)
                                            firebaseAnalytics.logEvent("Kotlin_Splash_Personalizada_Exibiu", bundlePersonalizadaExibiu)

                                            // Muda visibilidade do WebView para INVISIBLE
                                            webView.visibility = View.INVISIBLE
                                        }
                                    }
                            }
                        }
                    })
            } else {
                // Log Kotlin_Splash_Nao_Personalizada
                val bundleNaoPersonalizada = Bundle()
                // Same flow as the personalized branch; only the extra, the event names and the
                // log text differ.
                bundleNaoPersonalizada.putString("Kotlin_Splash_Nao_Personalizada", null)
                firebaseAnalytics.logEvent("Kotlin_Splash_Nao_Personalizada", bundleNaoPersonalizada)

                val context = this@SplashMensagemActivity
                CustomToast.makeText(context, "INTERSTITIAL NÃO PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
                val extras = Bundle()
                // The "npa" extra set to "1" is the ad SDK's flag for requesting non-personalized
                // ads.
                extras.putString("npa", "1")

                val requestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(
                    listOf(
                        this.getString(R.string.celular1),
                        this.getString(R.string.celular2),
                        this.getString(R.string.celular3),
                        this.getString(R.string.celular4),
                        this.getString(R.string.celular5),
                        this.getString(R.string.celular6),
                        this.getString(R.string.celular7),
                        this.getString(R.string.celular8),
                        this.getString(R.string.celular9),
                        this.getString(R.string.celular10),
                        this.getString(R.string.celular11),
                        this.getString(R.string.celular12)
                    )
                ).build()

                // As in the other branch, the configuration is applied both before and after
                // initialization, and ad audio is muted.
                MobileAds.setRequestConfiguration(requestConfiguration)
                MobileAds.initialize(this) {
                    MobileAds.setRequestConfiguration(requestConfiguration)
                    MobileAds.setAppMuted(true)
                }

                val adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
                // The load callbacks race the same 15 s timer through the same isAdLoadingTimedOut
                // flag.
                InterstitialAd.load(
                    context,
                    this.resources.getString(R.string.admob_id_interstitial),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            // Same guard as the personalized branch: ignored once the timer has
                            // navigated.
                            if (!isAdLoadingTimedOut) {
                                Log.d("Testes - SplashMensagemActivity", "Anúncio não personalizado onAdFailedToLoad")
                                mInterstitialAd = null
                                val homeIntent = Intent(this@SplashMensagemActivity, MainActivity::class.java)
                                Log.d("Testes - SplashMensagemActivity", "Tempo Finalizado - Abrir MensagemDiaria")
                                startActivity(homeIntent)
                                finish()

                                // Log Kotlin_Splash_Nao_Personalizada_Falhou
                                val bundleNaoPersonalizadaFalhou = Bundle()
                                bundleNaoPersonalizadaFalhou.putString("Kotlin_Splash_Nao_Personalizada_Falhou", null)
                                firebaseAnalytics.logEvent("Kotlin_Splash_Nao_Personalizada_Falhou", bundleNaoPersonalizadaFalhou)
                            }
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // As above, a loaded ad is discarded while the window lacks focus.
                            if (!hasWindowFocus()) {
                                // A activity não está em primeiro plano, evite uma falha
                            } else {
                                // A activity está em primeiro plano, ainda será exibida
                                Log.d("Testes - SplashMensagemActivity", "Anúncio Não personalizado onAdLoaded")
                                mInterstitialAd = interstitialAd
                                // Shown only before the timeout; after it the ad stays in the
                                // field without being shown.
                                if (!isAdLoadingTimedOut) {
                                    mInterstitialAd?.show(this@SplashMensagemActivity)
                                } else {
                                    Log.d("Testes - SplashMensagemActivity", "Exiba o tela cheia")
                                }

                                // Dismissal ends the splash here too, opening MainActivity and
                                // finishing.
                                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        Log.d("Testes - SplashMensagemActivity", "Anúncio NÃO personalizado onAdDismissedFullScreenContent")
                                        mInterstitialAd = null

                                        val homeIntent = Intent(this@SplashMensagemActivity, MainActivity::class.java)
                                        Log.d("Testes - SplashMensagemActivity", "Tempo Finalizdo - Abrir MensagemDiaria")

                                        startActivity(homeIntent)
                                        // Muda visibilidade do WebView para INVISIBLE
                                        webView.visibility = View.INVISIBLE

                                        finish()
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        Log.d("Testes - SplashMensagemActivity", "Anúncio NÃO personalizado onAdShowedFullScreenContent")
                                    }

                                    override fun onAdClicked() {
                                    }

                                    // Logs the non-personalized shown event and hides the WebView
                                    // while the ad is still displayed.
                                    override fun onAdImpression() {
                                        Log.d("Testes - SplashMensagemActivity", "Anúncio NÃO personalizado onAdImpression")

                                        // Log Kotlin_Splash_Nao_Personalizada_Exibiu
                                        val bundleNaoPersonalizadaExibiu = Bundle()
                                        bundleNaoPersonalizadaExibiu.putString("Kotlin_Splash_Nao_Personalizada_Exibiu", null)
                                        firebaseAnalytics.logEvent("Kotlin_Splash_Nao_Personalizada_Exibiu", bundleNaoPersonalizadaExibiu)

                                        // Muda visibilidade do WebView para INVISIBLE
                                        webView.visibility = View.INVISIBLE
                                    }
                                }
                            }
                        }
                    })
            }
        }
        else {
            // Sem conexão: abre a MensagemDiaria diretamente
            val intent = Intent(this@SplashMensagemActivity, MensagemDiaria::class.java)
            // No ad is attempted when offline. The 15 s timer is not posted on this path, so this
            // screen finishes at once and Back does not return to it.
            startActivity(intent)
            // finish() does not return from onCreate: the window setup, the WebView and the
            // notification scheduling below still run on this path.
            finish()

        }

        // Window flags and the no-title feature are set before setContentView, because window
        // features must be requested before content is added.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Remove a barra de título
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_splash)

        // find the WebView added in activity_splash.xml file
        webView = findViewById(R.id.webView)

        // Setting a plain WebViewClient makes links in the page load inside this WebView instead
        // of being handed to another app.
        this.webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // JavaScript, DOM storage and media playback without a tap are enabled for the bundled
        // splash page.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.domStorageEnabled = true;

        // Load a local file from the assets folder
        webView.loadUrl("file:///android_asset/www/Splash/index.html")

        //Notificação Diária-------------------------------------------------------------------------------
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Load the notification time from shared preferences, with default values if not found
        val savedHour = sharedPreferences.getInt("hour", -1)
        // -1 marks a missing value; a saved time is used only when both hour and minute exist,
        // otherwise 04:30 is saved and used.
        val savedMinute = sharedPreferences.getInt("minute", -1)

        // Defina a identificação única da tarefa de notificação
        val notificationId = 0 // Altere isso para uma identificação exclusiva, se necessário

        // Determine se existe uma hora e minuto de notificação salvos
        if (savedHour != -1 && savedMinute != -1) {
            // Definir o horário da próxima notificação
            val notificationTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, savedHour)
                set(Calendar.MINUTE, savedMinute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)

                // Se o tempo calculado já passou, adicione um dia
                if (timeInMillis < System.currentTimeMillis()) {
                    // Example: at 10:00 with 04:30 saved, today's 04:30 has passed, so the target
                    // moves to 04:30 tomorrow and delay is 18.5 h, or 66,600,000 ms; at 03:00 it
                    // stays today, giving 5,400,000 ms.
                    add(Calendar.DAY_OF_MONTH, 1)
                }
            }

            // Calcule o atraso para o próximo comando com base no tempo atual
            val delay = notificationTime.timeInMillis - System.currentTimeMillis()

            // Passar a identificação nos dados de entrada
            val data = Data.Builder()
                .putInt("appName_notification_id", notificationId)
                .build()

            // Agende a notificação usando WorkManager
            scheduleNotification(delay, data)
        } else {
            // Se não houver um horário de notificação salvo, configure o padrão para 04:30
            val defaultHour = 4
            val defaultMinute = 30
            // Writes the default into the default preferences, so the next launch takes the
            // saved-time branch with the same 04:30.
            val editor = sharedPreferences.edit()
            editor.putInt("hour", defaultHour)
            editor.putInt("minute", defaultMinute)
            editor.apply()

            // Definir o horário da próxima notificação como 04:30
            val notificationTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, defaultHour)
                set(Calendar.MINUTE, defaultMinute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)

                // Se o tempo calculado já passou, adicione um dia
                if (timeInMillis < System.currentTimeMillis()) {
                    // Same roll-over as above; e.g. at 04:30:20 the target 04:30:00 is already
                    // earlier than now, so it moves to tomorrow.
                    add(Calendar.DAY_OF_MONTH, 1)
                }
            }

            // Calcule o atraso para o próximo comando com base no tempo atual
            val delay = notificationTime.timeInMillis - System.currentTimeMillis()

            // Passar a identificação nos dados de entrada
            val data = Data.Builder()
                .putInt("appName_notification_id", notificationId)
                .build()

            // Agende a notificação usando WorkManager
            scheduleNotification(delay, data)
        }


    }

    /**
     * Wraps NotifyWork in a one-time request that waits delay milliseconds and receives data,
     * which carries the id 0 under "appName_notification_id".
     */
    private fun scheduleNotification(delay: Long, data: Data) {
        val notificationRequest = OneTimeWorkRequest.Builder(NotifyWork::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .setInputData(data)
            .build()

        // WorkManager keeps enqueued requests across app restarts, so the delayed work can still
        // run after the app has been closed.
        val workManager = WorkManager.getInstance(this)
        val uniqueWorkName = "appName_notification_work" // Altere para um nome exclusivo baseado no aplicativo
        // REPLACE under one fixed unique name cancels any pending request first, so repeated
        // launches leave one pending notification work, not one per launch.
        workManager.beginUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, notificationRequest).enqueue()
    }

    override fun onResume() {
        super.onResume()
        // 15000 ms, an upper bound of 15 s on waiting for the interstitial. Offline there is no
        // timer: handler stays null and runnable is not read.
        handler?.postDelayed(runnable, 15000L)
    }

    /**
     * Removes the 15 s timer while the screen is not in front, so a finished splash is not kept
     * until it fires. Offline handler is null and the ?. skips the call.
     */
    override fun onPause() {
        super.onPause()
        // Removendo a tarefa agendada
        handler?.removeCallbacks(runnable)
    }
}
