package com.vallavo.vallavo

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, the host, doing only Android's part: it creates the
 * manifest's content providers as Android does at app start, resolves the MAIN/LAUNCHER activity
 * from the manifest, starts it and prints the screen that shows. The README's start command runs
 * it; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println(describe(launch()))
    }

    companion object {
        /** Creates the manifest's content providers, as Android does when the app's process starts. */
        fun startProviders() {
            val app = RuntimeEnvironment.getApplication()
            val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
            packageInfo.providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }

        fun launch(): Activity {
            startProviders()
            return startLauncher()
        }

        /** Starts the manifest's MAIN/LAUNCHER activity, as a tap on the app's icon does. */
        fun startLauncher(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(launcher, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /** The activity's name, then each shown page, button and text, one a line. */
        fun describe(activity: Activity): String {
            val lines = mutableListOf("activity: " + activity.javaClass.name)
            fun walk(view: View) {
                if (!view.isShown) return
                when (view) {
                    is WebView -> lines += "page: " + view.url
                    is Button -> lines += "button: " + view.text
                    is TextView -> if (view.text.isNotEmpty()) lines += "text: " + view.text
                    is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
                }
            }
            walk(activity.window.decorView)
            return lines.joinToString("\n")
        }
    }
}
