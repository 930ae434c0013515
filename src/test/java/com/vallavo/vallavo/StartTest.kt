/*
 * Checks that launching the app first shows the privacy consent page with its accept and decline
 * buttons.
 */
package com.vallavo.vallavo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsAtThePrivacyConsentWithItsTwoButtons() {
        // describe renders the launched screen as lines naming its activity, its page and each
        // button's label.
        val screen = AppStart.describe(AppStart.launch())
        assertEquals(
            "activity: com.vallavo.vallavo.PoliticaPrivacidadeInicialActivity\n" +
                "page: file:///android_asset/www/Politica/Politica_de_Privacidade/index.html\n" +
                "button: Aceito\nbutton: Não aceito",
            screen
        )
    }
}
