/*
 * Shows the bundled ad-policy page full screen with no title bar, then in onCreate either forwards
 * at once or wires the two answer buttons and waits. The choice is kept in the private preferences
 * file "preferences", which PoliticaAnuncioMainActivity also writes, so an answer given there
 * decides whether this screen is skipped on the next start. Every path leaves through
 * abrirProximaAtividade.
 */
package com.vallavo.vallavo

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.vallavo.vallavo.fixos.botao_sair.showExitDialog

/**
 * Ad-policy consent shown at start, after the privacy consent. If the key "Politica_de_Anuncio" is
 * already stored it goes straight on to SplashActivity. Otherwise yes stores it (personalised ads)
 * and no removes it (non-personalised ads), and both go on.
 */
class PoliticaAnuncioIniciaActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_politicaanuncioinicial)

        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("file:///android_asset/www/Politica/Politica_de_Anuncio/index.html")

        this.sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)

        // Only the key's presence is tested, not its value; because no removes the key instead of
        // storing false, a no answer brings this screen back on the next start.
        if (this.sharedPreferences.contains("Politica_de_Anuncio")) {
            abrirProximaAtividade()
        } else {
            Editar_Politica_de_Anuncio()
        }
    }

    private fun abrirProximaAtividade() {
        startActivity(Intent(this, SplashActivity::class.java))
        // finish drops this screen from the back stack, so back from SplashActivity does not
        // return here.
        finish()
    }

    /**
     * Only wires the buttons; the first tap stores or clears the choice and then leaves for
     * SplashActivity.
     */
    private fun Editar_Politica_de_Anuncio() {
        findViewById<Button>(R.id.yesButton).setOnClickListener {
            sharedPreferences.edit().putBoolean("Politica_de_Anuncio", true).apply()
            abrirProximaAtividade()
        }
        findViewById<Button>(R.id.noButton).setOnClickListener {
            sharedPreferences.edit().remove("Politica_de_Anuncio").apply()
            abrirProximaAtividade()
        }
    }

    /**
     * Back steps through pages opened inside the WebView first; on its first page back does not
     * close the screen and opens showExitDialog instead.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            showExitDialog(this)
        }
    }
}
