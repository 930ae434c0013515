/*
 * Shows a bundled HTML page in a WebView, sends some link taps to other screens or apps, and loads
 * a banner ad whose personalisation depends on a stored preference. onCreate logs an entry event,
 * loads the page, and then installs a WebViewClient that checks each URL's prefix in a fixed
 * order, where the first matching branch handles it. The ad branch depends on whether a
 * SharedPreferences key is present, and each branch's listener logs a load or failure event under
 * its own name. onPause stops the page's first audio element, and the back button returns to
 * MainActivity.
 */
package com.vallavo.vallavo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar

class MensagemDiaria : AppCompatActivity() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var adView: AdView

    /**
     * Calendar.MONTH counts from zero, so January gives 0 + 1 = 1. The value is read once, when
     * the activity object is constructed.
     */
    private val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    private val currentHtmlFile =
        "file:///android_asset/www/Principal/hora_da_oracao.html"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, so the entry event is logged again whenever the activity is
        // recreated.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val analyticsBundle = Bundle()
        analyticsBundle.putString("Kotlin_Menssagem_Entrada", null)
        firebaseAnalytics.logEvent("Kotlin_Menssagem_Entrada",analyticsBundle)
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.loadUrl(currentHtmlFile)

        // This client replaces the plain one set before loadUrl. From here on, link navigations go
        // through the prefix checks below.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return when {
                    // The branches are tested top to bottom, and only the first match runs. Image
                    // links therefore never reach the later checks.
                    url?.startsWith("file:///android_asset/www/images/") == true -> {
                        // Extrair o parâmetro `custom_caption`
                        val uri = Uri.parse(url)
                        // The value is null when the link has no custom_caption parameter, and
                        // that null is passed on as the extra.
                        val caption = uri.getQueryParameter("custom_caption")

                        // Redirecionar para a Activity para exibir a imagem
                        val intent = Intent(this@MensagemDiaria, ImageActivity::class.java)
                        intent.putExtra("url", url)
                        intent.putExtra("caption", caption) // Passar o caption para a Activity
                        startActivity(intent)
                        // Returning true tells the WebView the URL was handled, so it does not
                        // navigate the page itself.
                        true
                    }
                    // Tratar URLs personalizadas com prefixo "https://app-download.example/"
                    url?.startsWith("https://app-download.example/") == true -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        view!!.context.startActivity(intent)
                        true
                    }
                    // Tratar URLs de mailto
                    url?.startsWith("mailto:") == true -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // If no app can handle mailto, the exception is caught and nothing is
                        // shown. The branch still returns true, so the WebView never tries to load
                        // the mailto URL.
                        try {
                            view!!.context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No email app on the phone.
                        }
                        true
                    }
                    // Abrir a tela de notificação
                    url?.startsWith("file:///android_asset/www/Notificacao/") == true -> {
                        val intent = Intent(view?.context, Notificacao::class.java)
                        view?.context?.startActivity(intent)
                        true
                    }
                    // Tratar URLs com parâmetro de compartilhamento
                    url?.startsWith("http://") == true && url.contains("?message_to_share_instant=") -> {
                        val uri = Uri.parse(url)
                        val rawMessage = uri.getQueryParameter("message_to_share_instant")

                        // getQueryParameter returns the decoded value, and both line-break tags
                        // become newlines. For example, "Paz<br>Amor" becomes "Paz\nAmor".
                        val message = rawMessage
                            ?.replace("<br>", "\n")
                            ?.replace("</br>", "\n")

                        val appLink = getString(R.string.link_do_aplicativo)
                        // The shared text is three spaced blank lines, then the app link, a blank
                        // line and the message. The link comes before the message.
                        val dataToShare = "\n \n \n $appLink\n\n$message"
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, dataToShare)
                        }

                        view?.context?.startActivity(Intent.createChooser(shareIntent, "Compartilhar"))
                        true
                    }
                    // Caso contrário, permitir o carregamento normal
                    else -> {
                        // The default handling returns false, which lets the WebView load the URL
                        // in place.
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }
        }
        // This is a private file named "preferences". The ad choice below reads only from this
        // file.
        sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // Only the presence of this key is checked, never its value. Without it the request asks
        // for non-personalised ads ("npa"); the toast text and analytics event names differ too.
        if (sharedPreferences.contains("Politica_de_Anuncio")){
            CustomToast.makeText(this, "BANNER PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
            adView = findViewById(R.id.adView)
            val extras = Bundle()
            // This extra travels in the network extras bundle sent to the AdMob adapter with the
            // request.
            extras.putString("personalizado","1")
            //configurações de modo de desenvolvedor para anuncios
            val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(listOf(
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
            // The configuration is set globally before loadAd, so the request below is built under
            // it.
            MobileAds.setRequestConfiguration(configuration)
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()

            adView.loadAd(adRequest)


            // The listener is attached after loadAd is called, and it only logs analytics events.
            // The open and close callbacks do nothing.
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    val analyticsBundle = Bundle()
                    analyticsBundle.putString("Kotlin_Menssagem_Personalizado_Exibido", null)
                    firebaseAnalytics.logEvent("Kotlin_Menssagem_Personalizado_Exibido",analyticsBundle)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    val analyticsBundle = Bundle()
                    analyticsBundle.putString("Kotlin_Menssagem_Personalizado_Falhou", null)
                    firebaseAnalytics.logEvent("Kotlin_Menssagem_Personalizado_Falhou",analyticsBundle)
                }

                override fun onAdOpened() {
                }

                override fun onAdClosed() {
                }
            })
        }else{
            CustomToast.makeText(this, "BANNER NÃO PERSONALIZADO CARREGADO", Toast.LENGTH_SHORT).show()
            adView = findViewById(R.id.adView)
            val extras = Bundle()
            // This is the only request difference between the two branches. The rest of this block
            // repeats the personalised branch with different toast text and event names.
            extras.putString("npa","1")
            //configurações de modo de desenvolvedor para anuncios
            val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(
                    listOf(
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
            MobileAds.setRequestConfiguration(configuration)
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()

            adView.loadAd(adRequest)


            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    val analyticsBundle = Bundle()
                    analyticsBundle.putString("Kotlin_Menssagem_Nao_Personalizado_Exibindo", null)
                    firebaseAnalytics.logEvent("Kotlin_Menssagem_Nao_Personalizado_Exibindo",analyticsBundle)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    val analyticsBundle = Bundle()
                    analyticsBundle.putString("Kotlin_Menssagem_Nao_Personalizado_Falhou", null)
                    firebaseAnalytics.logEvent("Kotlin_Menssagem_Nao_Personalizado_Falhou",analyticsBundle)
                }

                override fun onAdOpened() {
                }

                override fun onAdClosed() {
                }
            })
        }

    }
    /**
     * super.onBackPressed runs first, and then MainActivity is started. With CLEAR_TOP plus
     * SINGLE_TOP, an existing MainActivity instance in the task is brought forward and the
     * activities above it are cleared, instead of creating a new instance.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@MensagemDiaria, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // The script targets only the first audio element on the page. If the page has none, the
        // error stays in the page's script, and the null callback ignores any result.
        val pauseAudioScript = "document.getElementsByTagName('audio')[0].pause();"
        webView.evaluateJavascript(pauseAudioScript, null)
    }

    fun loadAd(adRequest: AdRequest) {}
}
