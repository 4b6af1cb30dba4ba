package android.fix.components.utils.setting

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

enum class NightMode { Light, Dark, System }

/** The user's settings: night mode and the chosen colour theme (an index into MainActivity.themeStyles, -1 for none). */
data class AppSettings(val nightMode: NightMode = NightMode.System, val themeIndex: Int = -1)

/** Keeps the settings in the app's preferences; readers recompose when they change. */
object SettingsManager {
    var settings by mutableStateOf(AppSettings())
        private set

    fun load(context: Context): AppSettings {
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        settings = AppSettings(
            NightMode.valueOf(prefs.getString("nightMode", NightMode.System.name)!!),
            prefs.getInt("themeIndex", -1)
        )
        return settings
    }

    fun update(context: Context, newSettings: AppSettings) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("nightMode", newSettings.nightMode.name)
            .putInt("themeIndex", newSettings.themeIndex)
            .apply()
        settings = newSettings
    }
}
