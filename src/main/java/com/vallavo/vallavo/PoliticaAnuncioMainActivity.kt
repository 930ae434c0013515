/*
 * Loads the same bundled ad-policy page as PoliticaAnuncioIniciaActivity, full screen, but wires
 * both buttons at once in onCreate with no check of the stored key. Both answers write the shared
 * "preferences" file and then finish, so the screen below this one in the back stack shows again.
 * The start-time screen reads the same key on the next launch.
 */
package com.vallavo.vallavo

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

/**
 * Ad-policy screen opened from inside the app to review the choice: yes stores the key
 * "Politica_de_Anuncio" (personalised ads), no removes it, and both return to the caller.
 */
class PoliticaAnuncioMainActivity : AppCompatActivity() {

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
        setContentView(R.layout.activity_politicaanunciomain)

        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("file:///android_asset/www/Politica/Politica_de_Anuncio/index.html")

        this.sharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)

        findViewById<Button>(R.id.yesButton).setOnClickListener {
            // apply writes to disk later, but the in-memory preferences already hold the change,
            // so a read right after finish sees it.
            sharedPreferences.edit().putBoolean("Politica_de_Anuncio", true).apply()
            finish()
        }
        findViewById<Button>(R.id.noButton).setOnClickListener {
            sharedPreferences.edit().remove("Politica_de_Anuncio").apply()
            finish()
        }
    }

    /**
     * Unlike the start-time screen, back on the first page closes only this screen, through
     * super.onBackPressed.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
