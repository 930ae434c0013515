/*
 * Background worker that posts one high-priority notification, which opens SplashMensagemActivity
 * when tapped. doWork reads the notification id from the input data. sendNotification then builds
 * the tap intent, the notification and, on Android 8.0 and later, its channel before posting. The
 * same id is used for the posted notification and as an extra on the launch intent, so a later
 * notification with an equal id replaces the earlier one.
 */
package com.vallavo.vallavo.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.vallavo.vallavo.R
import com.vallavo.vallavo.SplashMensagemActivity
import com.vallavo.vallavo.extension.vectorToBitmap

class NotifyWork(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        /**
         * Serves both as the input-data key read in doWork and as the intent extra name.
         */
        const val NOTIFICATION_ID = "appName_notification_id"
        const val NOTIFICATION_WORK = "appName_notification_work"
        const val NOTIFICATION_CHANNEL = "appName_channel_01"
        const val NOTIFICATION_NAME = "appName"
    }

    override fun doWork(): Result {
        // A missing id reads as 0, and the Long is narrowed with toInt. The worker reports success
        // whether or not the notification appears.
        inputData.let {
            sendNotification(it.getLong(NOTIFICATION_ID, 0).toInt())
        }
        return Result.success()
    }

    private fun sendNotification(notificationId: Int) {
        val intent = Intent(applicationContext, SplashMensagemActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
            // makes the splash screen the only activity in that task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra(NOTIFICATION_ID, notificationId)
        }
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val icon = vectorToBitmap(applicationContext, R.mipmap.ic_launcher_round)
        val title = applicationContext.getString(R.string.notification_title)
        val subtitle = applicationContext.getString(R.string.notification_subtitle)

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest id. Android 12 and later require
        // an explicit mutability flag.
        val pendingIntent: PendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }


        val notificationBuilder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL)
            .setLargeIcon(icon)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        notificationBuilder.priority = NotificationCompat.PRIORITY_MAX

        // From Android 8.0 onward, notifications need a channel. Recreating an existing channel id
        // does not change its sound, lights or vibration after the first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL)
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL,
                NOTIFICATION_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            // Alternating off and on durations in milliseconds, starting with a 100 ms delay.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            channel.setSound(soundUri, audioAttributes)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = notificationBuilder.build()
        notificationManager.notify(notificationId, notification)
    }

}
