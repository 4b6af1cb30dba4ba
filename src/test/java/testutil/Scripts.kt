package testutil

import android.content.Intent
import android.ext.MainService
import android.ext.ScriptThread
import android.os.Looper
import android.view.View
import android.view.WindowManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs Lua files through MainService as the app does, and reads the overlay windows they open. */
object Scripts {
    /** Starts the script without idling the main thread (the controller's startCommand would run its first UI tasks). */
    fun start(file: File): MainService =
        Robolectric.buildService(MainService::class.java).create().get()
            .also { it.onStartCommand(Intent().putExtra("file", file.absolutePath), 0, 1) }

    fun start(source: String): MainService =
        start(File.createTempFile("script", ".lua").apply { writeText(source); deleteOnExit() })

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main thread until the condition holds (or 20 s pass). */
    fun until(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    fun scriptsRunning() = Thread.getAllStackTraces().keys.any { it is ScriptThread && it.isAlive }

    fun runToEnd(source: String): MainService = start(source).also { until { !scriptsRunning() } }

    fun windows(): List<View> {
        val manager = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)
        return org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowWindowManagerImpl>(manager).views
    }
}
