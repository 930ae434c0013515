/*
 * Hosts a WebView that shows a web app bundled under assets/www and turns chosen link prefixes
 * into native actions: image and audio screens, fixed info screens, the Play Store, email,
 * external links, a share sheet and cache clearing. The same link handler hides or shows the
 * banner ad depending on which page is being opened. onCreate also asks for notification
 * permission and logs an entry event to Firebase Analytics. It then loads a banner whose request
 * is personalized or not, depending on whether the "preferences" file holds "Politica_de_Anuncio",
 * and logs each load success or failure. The link handler reads adView and sharedPreferences, and
 * both are assigned only after it is installed.
 */
package com.vallavo.vallavo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallavo.vallavo.fixos.botao_sair.showExitDialog
import com.vallavo.vallavo.helpers.SharedPrefsHelper

import java.util.Arrays

class MainActivity : AppCompatActivity() {


    /**
     * Assigned in whichever ad branch onCreate takes; the link handler hides and pauses it, or
     * shows and resumes it, on every URL that reaches its visibility step.
     */
    private lateinit var adView: AdView
    /**
     * Set false together with hiding the banner and true together with showing it, so it follows
     * the handler's last choice.
     */
    private var areAdsVisible = true
    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * True without asking below API 33, where posting notifications needs no runtime grant; from
     * API 33 it holds whatever the permission dialog returned.
     */
    var hasNotificationPermissionGranted = false
    private lateinit var sharedPrefsHelper: SharedPrefsHelper
    private lateinit var firebaseAnalytics: FirebaseAnalytics





    /**
     * Created as a property initializer so the registration happens while the activity is being
     * constructed, which registerForActivityResult requires before the activity is started; the
     * callback runs later, after the user answers the dialog launched in onCreate.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(
            )
        ) { isGranted: Boolean ->
            hasNotificationPermissionGranted = isGranted
            if (!isGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    shouldShowRequestPermissionRationale(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
            }
        }








    public fun loadAd(adRequest: AdRequest) {

    }

    /**
     * Configures the window and notification permission, loads the bundled page with a routing
     * WebViewClient, then loads the banner ad; window feature requests come before setContentView
     * because they are rejected once content has been added.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        sharedPrefsHelper = SharedPrefsHelper(this) // Inicializando o helper

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val firebaseAnalyticsBundle = Bundle().apply {
            // The event carries a single key named like the event with a null value, so only the
            // event itself is recorded.
            putString("Kotlin_Main_Entrada", null)
        }
        firebaseAnalytics.logEvent("Kotlin_Main_Entrada", firebaseAnalyticsBundle)
        // Fullscreen and no-title are requested on both the platform window and through AppCompat
        // before the layout is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog result arrives asynchronously in notificationPermissionLauncher; any
        // throwable from this block is swallowed, so permission handling can never stop onCreate.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                hasNotificationPermissionGranted = true
            }
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        } catch (e: Throwable) {
        }


        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        // The bundled page needs JavaScript and DOM storage, and its audio may start without a tap
        // because the user-gesture requirement is switched off.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.domStorageEnabled = true


        webView.loadUrl("file:///android_asset/www/index.html")

        // Routes each navigation by URL prefix; returning true cancels the WebView's own load,
        // while falling through to super lets the WebView load the URL itself.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("file:///android_asset/www/images/")) {
                    val parsedUrl = Uri.parse(url)
                    val captionText = parsedUrl.getQueryParameter("custom_caption")

                    val intent = Intent(this@MainActivity, ImageActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("caption", captionText)
                    startActivityForResult(intent, 0)
                    return true // Evento tratado
                } else if (url != null && url.startsWith("android-app://com.vallavo.vallavo/PlayerActivity")) {
                    // audio_urls is split on commas, so "a.mp3,b.mp3" becomes a two-element array;
                    // if any of the three parameters is missing nothing is returned here and the
                    // URL continues through the checks below, ending in the show-banner step and
                    // super.
                    val albumTitle = Uri.parse(url).getQueryParameter("album_title")
                    val trackTitle = Uri.parse(url).getQueryParameter("track_title")
                    val audioUrls = Uri.parse(url).getQueryParameter("audio_urls")?.split(",")

                    if (albumTitle != null && trackTitle != null && audioUrls != null) {
                        val intent = Intent(this@MainActivity, PlayerActivity::class.java).apply {
                            putExtra("album_title", albumTitle)
                            putExtra("track_title", trackTitle)
                            putExtra("audio_urls", audioUrls.toTypedArray())
                        }
                        startActivity(intent)
                        return true // Evento tratado
                    }
                }

                // The two tracks are handed on under the extras PlayerActivity reads: album_title,
                // track_title comma-joined and audio_urls. This route always returns true, even
                // when url1 is missing.
                if (url!!.startsWith("myapp://play")) {
                    val uri = Uri.parse(url)
                    val url1 = uri.getQueryParameter("url1")
                    val title1 = uri.getQueryParameter("title1")
                    val album1 = uri.getQueryParameter("album1")
                    val url2 = uri.getQueryParameter("url2")
                    val title2 = uri.getQueryParameter("title2")
                    val album2 = uri.getQueryParameter("album2")
                    val intent = Intent(this@MainActivity, PlayerActivity::class.java).apply {
                        putExtra("album_title", album1)
                        putExtra("track_title", "$title1,$title2")
                        putExtra("audio_urls", arrayOf(url1, url2))
                    }
                    startActivity(intent)
                    return true
                } else if (url.startsWith("file:///android_asset/www/Alimento/")) {
                    val intent = Intent(view?.context, MensagemDiaria::class.java)
                    view?.context?.startActivity(intent)
                    return true
                } else if (url.startsWith("file:///android_asset/www/PoliticaAnuncioMainActivity/")) {
                    val intent =
                        Intent(view?.context, PoliticaAnuncioMainActivity::class.java)
                    view?.context?.startActivity(intent)
                    return true
                } else if (url.startsWith("file:///android_asset/www/PoliticaPrivacidadeMainActivity/")) {
                    val intent =
                        Intent(view?.context, PoliticaPrivacidadeMainActivity::class.java)
                    view?.context?.startActivity(intent)
                    return true
                } else if (url.startsWith("file:///android_asset/www/Notificacao/")) {
                    val intent = Intent(view?.context, Notificacao::class.java)
                    view?.context?.startActivity(intent)
                    return true
                } else if (url.startsWith("file:///android_asset/www/PlayerActivity/")) {
                    val intent = Intent(view?.context, PlayerActivity::class.java)
                    view?.context?.startActivity(intent)
                    return true
                } else if (url.startsWith("market://")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Checking resolveActivity first avoids starting an intent nothing can handle;
                    // in that case a toast is shown instead, and the URL is consumed either way.
                    if (intent.resolveActivity(view!!.context.packageManager) != null) {
                        view.context.startActivity(intent)
                    } else {
                        Toast.makeText(
                            view.context,
                            "Could not open Google Play",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return true // Evento tratado




                } else if (url.startsWith("file:///android_asset/www/Principal/Quran88") ||
                    url.startsWith("file:///android_asset/www/Politica/") || url.startsWith("file:///android_asset/www/limparCache/") || url.startsWith(
                        "https://apps.example/ContatoWhatsApp/"
                    ) || url.startsWith("mailto:contato@mail.example")
                ) {
                    adView.setVisibility(View.GONE)
                    adView.pause()
                    areAdsVisible = false
                } else {
                    adView.setVisibility(View.VISIBLE)
                    adView.resume()
                    areAdsVisible = true
                }
                // Links on this host leave the app through ACTION_VIEW instead of loading inside
                // the WebView.
                if (url.startsWith("https://apps.example/")) {
                    view!!.context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                    return true
                }
                // Any mailto address reaches here; opening it is wrapped so a device without a
                // mail handler consumes the link silently.
                if (url.startsWith("mailto:")) {
                    try {
                        view!!.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // No email app on the phone.
                    }
                    return true
                }

                // After the cache entries are deleted, the privacy-policy key is removed from the
                // "preferences" file; apply writes that change asynchronously.
                if (url.startsWith("file:///android_asset/www/limparCache/")) {
                    limparCache(this@MainActivity, applicationContext)
                    val editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.remove("Politica_de_Privacidade_Chave")
                    editor.apply()
                    return true
                }

                // Only plain http URLs match, and only when this key is the first query parameter.
                // Example: message "Hi<br>there" becomes "Hi\nthere" and is shared as "\n \n \n "
                // + app link + "\n\n" + "Hi\nthere".
                if (url.startsWith("http://") && url.contains("?message_to_share_instant=")) {
                    val parsedUrl = Uri.parse(url)
                    val messageToShare = parsedUrl.getQueryParameter("message_to_share_instant")

                    // Substituir <br> e </br> por quebras de linha
                    val formattedMessage =
                        messageToShare?.replace("<br>", "\n")?.replace("</br>", "\n")
                    val appLink = getString(R.string.link_do_aplicativo)
                    val fullMessage = "\n \n \n $appLink\n\n$formattedMessage"
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, fullMessage)
                    val chooser = Intent.createChooser(shareIntent, "Compartilhar")
                    view?.context?.startActivity(chooser)
                    return true
                }

                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        // Assigned after the routing client is installed; the cache branch and the ad check below
        // both use this same file.
        sharedPreferences =
            getSharedPreferences("preferences", MODE_PRIVATE)


        // Only the presence of the key counts, whatever its value; its absence selects the
        // non-personalized request in the else branch.
        if (sharedPreferences.contains("Politica_de_Anuncio")) {

            CustomToast.makeText(
                this,
                "BANNER PERSONALIZADO CARREGADO",
                Toast.LENGTH_SHORT
            ).show()
            adView = findViewById(R.id.adView)
            val extras = Bundle()
            extras.putString("personalizado", "1")
            // Twelve string resources are registered as test device IDs; setRequestConfiguration
            // applies to all ad requests made after it, so it has to run before loadAd.
            val conf = RequestConfiguration.Builder().setTestDeviceIds(
                Arrays.asList(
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
            )
                .build()
            MobileAds.setRequestConfiguration(conf)
            // The extras bundle is attached under the AdMob adapter; here it carries
            // "personalizado" = "1".
            val adRequest =
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            adView.loadAd(adRequest)
            adView.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    // Código a ser executado quando o anúncio for fechado
                }

                // Only the fact of failure is logged; the error details are not recorded.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Código a ser executado quando a AdRequest falhar
                    val firebaseAnalyticsBundle = Bundle().apply {
                        putString("Kotlin_Main_Personalizado_Falhou", null)
                    }
                    firebaseAnalytics.logEvent(
                        "Kotlin_Main_Personalizado_Falhou",
                        firebaseAnalyticsBundle
                    )
                }

                override fun onAdOpened() {
                    // Código a ser executado quando o anúncio for aberto
                }

                // Success and failure use event names that differ from the non-personalized
                // branch, so the two ad modes can be told apart in analytics.
                override fun onAdLoaded() {
                    // Código a ser executado quando a AdRequest for bem-sucedida
                    val firebaseAnalyticsBundle = Bundle().apply {
                        putString("Kotlin_Main_Personalizado_Carregado", null)
                    }
                    firebaseAnalytics.logEvent(
                        "Kotlin_Main_Personalizado_Carregado",
                        firebaseAnalyticsBundle
                    )


                }
            })
        } else {
            // Same setup as the personalized branch, except for the extras key and the analytics
            // event names.
            CustomToast.makeText(
                this,
                "BANNER NÃO PERSONALIZADO CARREGADO",
                Toast.LENGTH_SHORT
            ).show()
            adView = findViewById(R.id.adView)

            val extras = Bundle()
            // "npa" = "1" is the AdMob network extra that asks for non-personalized ads.
            extras.putString("npa", "1")
            val conf = RequestConfiguration.Builder().setTestDeviceIds(
                Arrays.asList(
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
            )
                .build()
            MobileAds.setRequestConfiguration(conf)
            val adRequest =
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            adView.loadAd(adRequest)
            adView.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    // Código a ser executado quando o anúncio for fechado
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Código a ser executado quando a AdRequest falhar
                    val firebaseAnalyticsBundle = Bundle().apply {
                        putString("Kotlin_Main_Nao_Personalizado_Falhou", null)
                    }
                    firebaseAnalytics.logEvent(
                        "Kotlin_Main_Nao_Personalizado_Falhou",
                        firebaseAnalyticsBundle
                    )
                }

                override fun onAdOpened() {
                    // Código a ser executado quando o anúncio for aberto
                }

                override fun onAdLoaded() {
                    // Código a ser executado quando a AdRequest for bem-sucedida
                    val firebaseAnalyticsBundle = Bundle().apply {
                        putString("Kotlin_Main_Nao_Personalizado_Carregou", null)
                    }
                    firebaseAnalytics.logEvent(
                        "Kotlin_Main_Nao_Personalizado_Carregou",
                        firebaseAnalyticsBundle
                    )
                }
            })
        }
    }

    /**
     * Deletes each entry of cacheDir with everything under it. The result of the deletion is not
     * read, so the log line and the toast appear for each entry even when deletion failed. An
     * empty cache shows no toast.
     */
    private fun limparCache(activity: MainActivity, context: Context) {
        val cacheDir = context.cacheDir
        if (cacheDir.exists()) {
            for (file in cacheDir.listFiles()!!) {
                file.deleteRecursively()
                Log.d("Testes - MainActivity", "Arquivo excluído: " + file.name)
                val toast = Toast.makeText(
                    activity,
                    "🗑️ ✅",
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)

                // Exibir o Toast
                toast.show()
            }
        }
    }

    override fun onBackPressed() {
        // Back moves through the page history first, and the exit dialog appears only once the
        // history is exhausted.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            showExitDialog(this)

        }
    }


    override fun onPause() {
        super.onPause()
        // Pauses only the first audio element on the current page; if the page has none, the
        // script error stays inside the page and the activity is unaffected.
        webView.evaluateJavascript("document.getElementsByTagName('audio')[0].pause();", null)
    }


    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ImageActivity is started with request code 0, but no result is acted on here beyond the
        // default handling.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
