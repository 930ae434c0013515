/*
 * Robolectric tests that drive the main screen, the image screen and the daily-message screen the
 * way a user would. Each test starts an activity, taps links or buttons, and then checks the
 * outcome: the intent started next, a toast or dialog, the banner's visibility, or a logged
 * analytics event. Links go through tapLink. The tests expect it to return true for links the
 * screen takes over and false for pages left to load in the WebView. Intents that need another app
 * find no receiver until installHandler registers one in the shadow package manager.
 */
package com.vallavo.vallavo

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : Host() {
    /**
     * Store link expected in every shared text, right after a prefix of newline, space, newline,
     * space, newline, space.
     */
    private val link = "https://play.google.com/store/apps/details?id=com.vallavo.vallavo"

    /**
     * FirebaseAnalytics.logEvent writes each event to logcat as its name followed by " key=value"
     * for each parameter. An event E with one parameter E holding null therefore reads back as "E
     * E=null".
     */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /** Lets another app take intents of this action and type, as a phone with apps would. */
    private fun installHandler(action: String, type: String? = null, scheme: String? = null) {
        // addActivityIfNotPresent keeps repeated calls within one test from registering the
        // component twice.
        val component = ComponentName("com.example.handler", "com.example.handler.Handler")
        val packageManager = shadowOf(app.packageManager)
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, IntentFilter(action).apply {
            // Implicit intents passed to startActivity only resolve to filters with
            // CATEGORY_DEFAULT. The type and scheme are added only when given, so a filter with a
            // MIME type matches only intents of that type.
            addCategory(Intent.CATEGORY_DEFAULT)
            type?.let { addDataType(it) }
            scheme?.let { addDataScheme(it) }
        })
    }

    /**
     * Expects the next started intent to be a chooser and returns the EXTRA_TEXT of the share
     * intent it wraps; any missing piece fails the test through !!.
     */
    private fun sharedText(activity: Activity): String {
        val chooser = next(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun mainScreenShowsTheIndexPageAndItsBanner() {
        // The AdView shown here never loads an ad: every loadAd ends in onAdFailedToLoad, posted
        // to the main thread. The screen is therefore expected to log the failure event for its
        // non-personalised banner.
        val main = start(MainActivity::class.java)
        assertEquals("file:///android_asset/www/index.html", main.findViewById<WebView>(R.id.webView).url)
        assertTrue(events().contains("Kotlin_Main_Nao_Personalizado_Falhou Kotlin_Main_Nao_Personalizado_Falhou=null"))
        // With the ad-policy preference stored as true, a fresh start is expected to log the
        // personalised banner's failure instead. commit writes the value before the second start
        // reads it.
        prefs().edit().putBoolean("Politica_de_Anuncio", true).commit()
        start(MainActivity::class.java)
        assertTrue(events().contains("Kotlin_Main_Personalizado_Falhou Kotlin_Main_Personalizado_Falhou=null"))
    }

    @Test
    fun mainScreenLinksOpenTheirScreens() {
        val main = start(MainActivity::class.java)
        // The caption arrives percent-encoded in the query: %3Cb%3EOi%3C%2Fb%3E decodes to
        // <b>Oi</b>. It must reach ImageActivity as the "caption" extra with its tags kept.
        assertTrue(tapLink(main, "file:///android_asset/www/images/image1_local.jpg?custom_caption=%3Cb%3EOi%3C%2Fb%3E"))
        val image = next(main)!!
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        assertEquals("<b>Oi</b>", image.getStringExtra("caption"))

        // Track titles stay one comma-joined string, while audio_urls is split on commas into a
        // two-element array.
        assertTrue(tapLink(main, "android-app://com.vallavo.vallavo/PlayerActivity?album_title=A&track_title=t1,t2&audio_urls=u1,u2"))
        val player = next(main)!!
        assertEquals("A", player.getStringExtra("album_title"))
        assertEquals("t1,t2", player.getStringExtra("track_title"))
        assertArrayEquals(arrayOf("u1", "u2"), player.getStringArrayExtra("audio_urls"))

        val routes = mapOf(
            "file:///android_asset/www/Alimento/" to MensagemDiaria::class.java,
            "file:///android_asset/www/PoliticaAnuncioMainActivity/" to PoliticaAnuncioMainActivity::class.java,
            "file:///android_asset/www/PoliticaPrivacidadeMainActivity/" to PoliticaPrivacidadeMainActivity::class.java,
            "file:///android_asset/www/Notificacao/" to Notificacao::class.java,
            "file:///android_asset/www/PlayerActivity/" to PlayerActivity::class.java
        )
        for ((url, screen) in routes) {
            assertTrue(tapLink(main, url))
            // Passing the url as the assertion message names the route that failed.
            assertEquals(url, screen.name, target(main))
        }
    }

    @Test
    fun externalLinksHandOffAndHideTheBanner() {
        val main = start(MainActivity::class.java)
        val banner = main.findViewById<AdView>(R.id.adView)
        // No app handles market: yet, so the tap is still taken over and ends in a toast. Once
        // installHandler adds a market handler, the same tap starts a view intent carrying the
        // link.
        assertTrue(tapLink(main, "market://details?id=com.vallavo.vallavo"))
        assertEquals("Could not open Google Play", ShadowToast.getTextOfLatestToast())
        installHandler(Intent.ACTION_VIEW, scheme = "market")
        assertTrue(tapLink(main, "market://details?id=com.vallavo.vallavo"))
        assertEquals("market://details?id=com.vallavo.vallavo", next(main)!!.dataString)

        // Each hand-off link hides the banner. Loading index.html back in the WebView should
        // return false and show the banner again, so each loop round starts from a visible banner.
        for (url in listOf("https://apps.example/ContatoWhatsApp/5500", "mailto:contato@mail.example")) {
            assertTrue(tapLink(main, url))
            assertEquals(Intent.ACTION_VIEW, next(main)!!.action)
            assertEquals(View.GONE, banner.visibility)
            assertFalse(tapLink(main, "file:///android_asset/www/index.html"))
            assertEquals(View.VISIBLE, banner.visibility)
        }
        // The privacy policy page loads in the WebView but is expected to keep the banner hidden.
        assertFalse(tapLink(main, "file:///android_asset/www/Politica/Politica_de_Privacidade/index.html"))
        assertEquals(View.GONE, banner.visibility)
        // With no other apps, a mailto tap is still expected to be taken over rather than fall
        // through to the WebView.
        withoutOtherApps()
        assertTrue(tapLink(main, "mailto:contato@mail.example"))
    }

    @Test
    fun clearCacheEmptiesTheCacheAndForgetsThePrivacyChoice() {
        val main = start(MainActivity::class.java)
        val cached = File(app.cacheDir, "page.tmp").apply { writeText("x") }
        prefs().edit().putBoolean("Politica_de_Privacidade_Chave", true).commit()
        assertTrue(tapLink(main, "file:///android_asset/www/limparCache/"))
        assertFalse(cached.exists())
        assertFalse(prefs().contains("Politica_de_Privacidade_Chave"))
        // Clearing the cache is also expected to leave the banner hidden.
        assertEquals(View.GONE, main.findViewById<AdView>(R.id.adView).visibility)
    }

    @Test
    fun shareLinkSendsTheAppLinkThenTheMessage() {
        val main = start(MainActivity::class.java)
        // The message decodes to "Bom dia<br>fim</br>". Both <br> and </br> are expected to become
        // newlines, giving "Bom dia\nfim\n" after the link and a blank line.
        assertTrue(tapLink(main, "http://share.example/?message_to_share_instant=Bom%20dia%3Cbr%3Efim%3C%2Fbr%3E"))
        assertEquals("\n \n \n $link\n\nBom dia\nfim\n", sharedText(main))
    }

    @Test
    fun backWalksThePagesThenOffersToExit() {
        val main = start(MainActivity::class.java)
        val webView = shadowOf(main.findViewById<WebView>(R.id.webView))
        // The shadow WebView records history, and two pushed entries let the first back press call
        // goBack without any dialog.
        webView.pushEntryToHistory("file:///android_asset/www/index.html")
        webView.pushEntryToHistory("file:///android_asset/www/Politica/Politica_de_Privacidade/index.html")
        main.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertNull(ShadowDialog.getLatestDialog())
        // After that step back there is no earlier page, so the second press is expected to show
        // the exit AlertDialog.
        main.onBackPressed()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    private fun imageScreen(): ImageActivity {
        val intent = Intent(app, ImageActivity::class.java).putExtra("caption", "<b>Bom</b> dia")
        val screen = start(ImageActivity::class.java, intent)
        // The image is not yet shown when start returns, so the helper waits for the ImageView's
        // drawable before any test uses the screen.
        waitUntil { screen.findViewById<ImageView>(R.id.imageView).drawable != null }
        return screen
    }

    @Test
    fun imageScreenShowsARandomImageWithTheCaptionAndSizesIt() {
        val screen = imageScreen()
        assertTrue(screen.findViewById<ImageView>(R.id.imageView).drawable != null)
        val caption = screen.findViewById<TextView>(R.id.textView)
        // The caption's HTML tags are dropped from the displayed text, so <b>Bom</b> dia reads as
        // "Bom dia".
        assertEquals("Bom dia", caption.text.toString())
        // Setting progress fires the SeekBar's listener. Progress 40 is expected to mean 40 sp, so
        // at a scaledDensity of 2 the size is 80 px, checked within 0.01.
        screen.findViewById<SeekBar>(R.id.seekBarTextSize).progress = 40
        assertEquals(40 * screen.resources.displayMetrics.scaledDensity, caption.textSize, 0.01f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageShareWritesTheCaptionedImageAndSendsItsContentUri() {
        // Native graphics mode makes Robolectric actually draw into bitmaps, which the pixel check
        // on the saved JPEG below depends on.
        val screen = imageScreen()
        installHandler(Intent.ACTION_SEND, type = "image/jpeg")
        screen.findViewById<Button>(R.id.compartilhar_imagem).performClick()
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images/image_with_text.jpg")
        val written = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Scans the middle row for any pixel with a red channel under 100, as a sign the caption
        // was drawn across it.
        assertTrue("the caption is drawn across the middle",
            (0 until written.width).any { Color.red(written.getPixel(it, written.height / 2)) < 100 })
        val chooser = next(screen)!!
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", share.type)
        // The file is shared through the app's FileProvider authority as a content URI, not as a
        // file path.
        assertEquals("content://com.vallavo.vallavo.fileprovider/images/image_with_text.jpg",
            share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun imageShareTextAndTheToastsWhenItCannotShare() {
        val screen = imageScreen()
        screen.findViewById<Button>(R.id.compartilhar_texto).performClick()
        assertEquals("Nenhum aplicativo disponível para compartilhamento", ShadowToast.getTextOfLatestToast())
        installHandler(Intent.ACTION_SEND, type = "text/plain")
        screen.findViewById<Button>(R.id.compartilhar_texto).performClick()
        // This screen lays its text out differently: newline and space between the link and the
        // caption, and the caption without its HTML tags.
        assertEquals("\n \n \n $link\n \n Bom dia", sharedText(screen))

        // Clearing the ImageView through Glide removes its drawable, so the image share has
        // nothing to draw on and is expected to toast an error.
        Glide.with(screen).clear(screen.findViewById<ImageView>(R.id.imageView))
        screen.findViewById<Button>(R.id.compartilhar_imagem).performClick()
        assertEquals("Erro ao carregar a imagem ou o texto", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dailyMessageScreenLinksBannerAndBack() {
        val screen = start(MensagemDiaria::class.java)
        assertEquals("file:///android_asset/www/Principal/hora_da_oracao.html", screen.findViewById<WebView>(R.id.webView).url)
        assertTrue(events().contains("Kotlin_Menssagem_Nao_Personalizado_Falhou Kotlin_Menssagem_Nao_Personalizado_Falhou=null"))

        assertTrue(tapLink(screen, "file:///android_asset/www/images/image2_local.jpg?custom_caption=Paz"))
        val image = next(screen)!!
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        assertEquals("Paz", image.getStringExtra("caption"))
        for (url in listOf("https://app-download.example/vallavo", "mailto:contato@mail.example")) {
            assertTrue(tapLink(screen, url))
            assertEquals(url, next(screen)!!.dataString)
        }
        assertTrue(tapLink(screen, "file:///android_asset/www/Notificacao/"))
        assertEquals(Notificacao::class.java.name, target(screen))
        assertTrue(tapLink(screen, "http://share.example/?message_to_share_instant=a%3Cbr%3Eb"))
        // Same rule as the main screen: a%3Cbr%3Eb decodes to a<br>b, shared with a newline
        // between a and b.
        assertEquals("\n \n \n $link\n\na\nb", sharedText(screen))

        // Back does not walk WebView history here. It starts MainActivity with CLEAR_TOP and
        // SINGLE_TOP, which reuse a main screen already in the task, and finishes this one.
        screen.onBackPressed()
        val home = next(screen)!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)
        assertTrue(screen.isFinishing)
        withoutOtherApps()
        assertTrue(tapLink(screen, "mailto:contato@mail.example"))
    }
}
