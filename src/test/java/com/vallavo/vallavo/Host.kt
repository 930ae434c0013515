package com.vallavo.vallavo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import androidx.startup.AppInitializer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * What the tests share: the app's process start (its content providers, so WorkManager is
 * initialised) before each test, and Android's part of a screen's life.
 */
abstract class Host {
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startProcess() {
        AppStart.startProviders()
    }

    /** A new process has no WorkManager yet: forget the one of the previous test's application. */
    @After
    fun endProcess() {
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while other threads (Glide, ExoPlayer, WorkManager) finish their part. */
    fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    /** A phone with no other app: starting an activity that nothing handles then throws, as on Android. */
    fun withoutOtherApps() = shadowOf(app as Application).checkActivities(true)

    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    fun prefs() = app.getSharedPreferences("preferences", 0)

    /** Starts the activity that [activity] started last, with its intent, as Android would. */
    fun follow(activity: Activity): Activity {
        val intent = next(activity)!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** The next activity that [activity] started, or null. */
    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The class name of the activity that [activity] started last. */
    fun target(activity: Activity): String = next(activity)!!.component!!.className

    /** A tap on a page link: the WebView hands the URL to the screen's WebViewClient. */
    fun tapLink(activity: Activity, url: String): Boolean {
        val webView = activity.findViewById<WebView>(R.id.webView)
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

    fun dailyWork(): WorkInfo? = WorkManager.getInstance(app)
        .getWorkInfosForUniqueWork("appName_notification_work").get().singleOrNull()

    /** The work's initial delay, read from WorkManager's database off the main thread. */
    fun delayOf(work: WorkInfo): Long = Executors.newSingleThreadExecutor().submit<Long> {
        WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.initialDelay
    }.get()
}
