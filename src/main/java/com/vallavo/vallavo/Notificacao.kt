package com.vallavo.vallavo

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.vallavo.vallavo.databinding.ActivityNotificacaoBinding
import com.vallavo.vallavo.work.NotifyWork
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Screen for choosing a daily time. It schedules one notification through WorkManager under the
 * unique name "appName_notification_work".
 */
class Notificacao : AppCompatActivity() {
    private lateinit var binding: ActivityNotificacaoBinding
    private var isPermission = false
    private lateinit var checkNotificationPermission: ActivityResultLauncher<String>
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE )
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityNotificacaoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The default shared preferences, where SplashActivity and SplashMensagemActivity read
        // "hour" and "minute" when they schedule the daily notification.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // On first run this stores the 06:30 defaults without setting the picker, so the picker
        // keeps its own initial value.
        if (sharedPreferences.getBoolean("isFirstTime", true)) {
            val editor = sharedPreferences.edit()
            editor.putInt("hour", 6)
            editor.putInt("minute", 30)
            editor.putBoolean("isFirstTime", false)
            editor.apply()
        } else {
            val savedHour = sharedPreferences.getInt("hour", 6)
            val savedMinute = sharedPreferences.getInt("minute", 30)
            val currentHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            val currentMinute = Calendar.getInstance()[Calendar.MINUTE]

            // The picker shows the saved time only when it equals the current minute. onResume
            // runs right after this and sets the picker to the saved time whenever they differ.
            if (savedHour != currentHour || savedMinute != currentMinute) {
                binding.timePicker.hour = currentHour
                binding.timePicker.minute = currentMinute
            } else {
                binding.timePicker.hour = savedHour
                binding.timePicker.minute = savedMinute
            }
        }

        // Defini o TimePicker para não responder ao toque
        binding.timePicker.setOnTouchListener { _, _ -> true }

        // registerForActivityResult must run before the activity starts, so it stays in onCreate.
        // The callback only updates the flag and does not schedule anything.
        checkNotificationPermission =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                isPermission = isGranted
            }

        userInterface()
        // This must follow the registration above because checkPermission may launch the request.
        checkPermission()

        val timePicker = binding.timePicker
        timePicker.setIs24HourView(true)
    }

    // Função para verificar permissão de notificação do aplicativo
    private fun checkPermission(ask: Boolean = true) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions are treated
        // as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                isPermission = true
            } else {
                isPermission = false
                if (ask) checkNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            isPermission = true
        }
    }

    private fun userInterface() {
        // Click listener para parar todas as notificações
        binding.btnDisableNotifications.setOnClickListener {
            // This name must match the one used in scheduleNotification, or the pending work will
            // not be cancelled.
            WorkManager.getInstance(this).cancelUniqueWork("appName_notification_work")
            findViewById<TextView>(R.id.Ativado).visibility = View.GONE
            findViewById<TextView>(R.id.Desativado).visibility = View.VISIBLE
        }


        binding.doneFab.setOnClickListener {
            // Below API 33, isPermission is always true, so the else branch only re-requests
            // permission on 33 and above.
            if (isPermission) {

                val calendar = Calendar.getInstance()
                calendar[Calendar.HOUR_OF_DAY] = binding.timePicker.hour
                calendar[Calendar.MINUTE] = binding.timePicker.minute
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0

                // Salva a hora e o minuto selecionados nas preferências compartilhadas
                val editor = sharedPreferences.edit()
                // Stored so that onResume and later launches show this time again. apply() writes
                // asynchronously.
                editor.putInt("hour", binding.timePicker.hour)
                editor.putInt("minute", binding.timePicker.minute)
                editor.apply()

                val data = Data.Builder()
                    .putInt("appName_notification_id", 0)
                    .build()

                val delayInMillis = calendar.timeInMillis - System.currentTimeMillis()
                scheduleNotification(delayInMillis, data)

                // Mostrar a TextView "Ativado" e ocultar a TextView "Desativado"
                findViewById<TextView>(R.id.Ativado).visibility = View.VISIBLE
                findViewById<TextView>(R.id.Desativado).visibility = View.GONE
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    checkNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * REPLACE cancels any pending request with the same name, so at most one notification is ever
     * scheduled.
     */
    private fun scheduleNotification(delay: Long, data: Data) {
        // Crie uma instância do Calendário com a data e hora da notificação
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, binding.timePicker.hour)
            set(Calendar.MINUTE, binding.timePicker.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // Se a hora atual é depois da hora da notificação, a notificação é agendada para o dia seguinte
        if (calendar.timeInMillis < System.currentTimeMillis()) {
            // A time already passed today moves to tomorrow. For example, picking 06:30 at 07:00
            // gives a delay of about 23 h 30 min. An exactly equal time is not moved because the
            // check uses a strict <.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Calcula o atraso até a hora agendada
        val delayInMillis = calendar.timeInMillis - System.currentTimeMillis()

        // Cria uma solicitação de trabalho única com o atraso calculado e o conjunto de dados
        val notificationWork = OneTimeWorkRequest.Builder(NotifyWork::class.java)
            .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
            .setInputData(data)
            .build()

        // Agenda o trabalho usando o WorkManager
        WorkManager.getInstance(this).beginUniqueWork(
            "appName_notification_work",
            ExistingWorkPolicy.REPLACE,
            notificationWork
        ).enqueue()
    }

    /**
     * This runs on every return to the screen, also the one from the permission request itself, so
     * it only reads the permission again; onCreate and the done button ask for it.
     */
    override fun onResume() {
        super.onResume()
        // Verificar permissão de notificação quando a tela é retomada
        checkPermission(ask = false)

        // Atualizar a hora e o minuto selecionados com base nas preferências compartilhadas
        val savedHour = sharedPreferences.getInt("hour", 6)
        val savedMinute = sharedPreferences.getInt("minute", 30)
        val currentHour = binding.timePicker.hour
        val currentMinute = binding.timePicker.minute

        if (savedHour != currentHour || savedMinute != currentMinute) {
            binding.timePicker.hour = savedHour
            binding.timePicker.minute = savedMinute
        }
    }
}
