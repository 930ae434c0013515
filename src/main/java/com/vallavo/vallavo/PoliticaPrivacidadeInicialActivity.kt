/*
 * Shows a privacy-policy page bundled in the app's assets in a full-screen WebView and records
 * whether the user accepts it before moving on. onCreate loads the page and installs a link
 * handler that sends a fixed set of URL prefixes to outside apps and switches one policy URL
 * between online and bundled copies by connectivity. It then checks the stored key: if the key is
 * present, the next screen opens at once; otherwise the accept and refuse buttons are wired.
 * Accepting stores the key and opens PoliticaAnuncioIniciaActivity, refusing leaves the key absent
 * and opens the exit dialog, so the page returns on the next launch.
 */
package com.vallavo.vallavo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.vallavo.vallavo.databinding.ActivitySplashBinding
import com.vallavo.vallavo.fixos.botao_sair.showExitDialog
import com.vallavo.vallavo.helpers.SharedPrefsHelper

class PoliticaPrivacidadeInicialActivity : AppCompatActivity() {

    private var isPermission: Boolean = false
    private lateinit var sharedPrefsHelper: SharedPrefsHelper

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var webView: WebView
    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null
    private var adView: AdView? = null
    private var delayedTask: Runnable? = null
    private var binding: ActivitySplashBinding? = null
    private var checkNotificationPermission: ActivityResultLauncher<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.sharedPrefsHelper = SharedPrefsHelper(this)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Window features have to be requested before setContentView below; requesting them after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        setContentView(R.layout.activity_politicaprivacidadeinicial)

        // These flags let the layout extend behind the system bars while keeping its insets stable
        // as the bars show or hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.domStorageEnabled = true
        webView.loadUrl("file:///android_asset/www/Politica/Politica_de_Privacidade/index.html")

        // This client replaces the one assigned above, so it is the one that handles link taps on
        // the loaded page.
        webView.webViewClient = object : WebViewClient() {
            // Returning true tells the WebView this method dealt with the URL and it must not load
            // it; the value from super lets it load normally. Example: a "mailto:" link matches
            // the list below, is handed to another app, and the policy page stays on screen.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    if (url.startsWith("https://policies") ||
                        url.startsWith("mailto:") ||
                        url.startsWith("https://support") ||
                        url.startsWith("https://firebase") ||
                        url.startsWith("https://www.facebook") ||
                        url.startsWith("https://www.applovin") ||
                        url.startsWith("https://www.pangleglobal") ||
                        url.startsWith("https://developers")
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // NEW_TASK with CLEAR_TASK starts the outside app in a fresh task of its
                        // own rather than on top of this one.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No app on the phone opens the link, an email link with no email
                            // app: the page stays.
                        }
                        return true
                    }

                    // Only an exact match takes this path. With a connection the page loads inside
                    // this WebView; without one the bundled details page is shown, and the tap
                    // counts as handled either way.
                    if (url == "https://policy-host.example/Privacy_Policy/index.html") {
                        if (isNetworkAvailable()) {
                            view?.loadUrl(url)
                        } else {
                            webView.loadUrl("file:///android_asset/www/Politica/Politica_de_Privacidade/detalhes.html")
                        }
                        return true
                    }
                }
                // A null URL and every link not matched above fall through to default handling.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        this.sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)

        // contains tests only that the key exists, not its value; the refuse button removes it, so
        // a stored key here means the policy was accepted.
        if (this.sharedPreferences.contains("Politica_de_Privacidade_Chave")) {
            abrirProximaAtividade()
        } else {
            Editar_Politica_de_Privacidade()
        }
    }

    /**
     * Reports false when there is no active network, because activeNetworkInfo is then null.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * finish drops this screen from the back stack, so pressing back on the next screen does not
     * return here.
     */
    private fun abrirProximaAtividade() {
        val intent = Intent(this, PoliticaAnuncioIniciaActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Runs only when no choice is stored; the buttons come from the layout set in onCreate.
     */
    private fun Editar_Politica_de_Privacidade() {
        val yesButton: Button = findViewById(R.id.yesButton)
        val noButton: Button = findViewById(R.id.noButton)

        yesButton.setOnClickListener {
            sharedPrefsHelper.adMobPrivacyStrings()
            CustomToast.makeText(this, "POLÍTICA DE PRIVACIDADE ACEITA", Toast.LENGTH_SHORT).show()

            // apply writes to disk in the background, but the new value is visible to reads at
            // once, so the next screen already sees it.
            sharedPreferences.edit().putBoolean("Politica_de_Privacidade_Chave", true).apply()
            abrirProximaAtividade()
        }
        noButton.setOnClickListener {
            sharedPrefsHelper.removeAdMobPrivacyStrings()
            CustomToast.makeText(this, "POLÍTICA DE PRIVACIDADE RECUSADA", Toast.LENGTH_SHORT).show()

            // After these two edits the key is gone, so the next launch shows this page and its
            // buttons again.
            sharedPreferences.edit().putBoolean("Politica_de_Privacidade_Chave", false).apply()
            val editor = sharedPreferences.edit()
            editor.remove("Politica_de_Privacidade_Chave")
            editor.apply()
            showExitDialog(this)
        }
    }

    /**
     * Back first walks the WebView's own page history; only on the first page does it open the
     * exit dialog.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            showExitDialog(this)
        }
    }
}
