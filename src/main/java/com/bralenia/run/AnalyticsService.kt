package com.bralenia.run

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * Stand-in for the statistics service that the permission screen starts: it runs in the foreground
 * with its notification and sends nothing anywhere (there is no statistics server here).
 */
class AnalyticsService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel("analytics", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, "analytics")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(getString(R.string.analytics_running))
            .build()
        startForeground(1, notification)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
