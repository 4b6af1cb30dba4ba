/*
 * Runs work blocks on fresh background threads, showing any LuaError message in a big-text alert,
 * and can report loading start and end through the onLoad callback given at construction. It also
 * builds a one-entry list from fixed colors and timing values, and cycles the stored night-mode
 * setting.
 */
package android.fix.components.ui

import android.content.Context
import android.ext.Tools
import android.fix.components.utils.setting.NightMode
import android.fix.components.utils.setting.SettingsManager
import java.util.concurrent.TimeUnit
import org.luaj.vm2.LuaError

class SidebarMenu(
  private val onLoad: (Boolean) -> Unit
) {
  private fun rain(): List<gf.b_2> {
    val colors = listOf(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF)
    // Emission lasts 150 days at a rate of 1/25
    val config = hf.b_2()
    // 150 days is 12,960,000,000 ms, which needs a Long.
    config.a = TimeUnit.MILLISECONDS.convert(150L, TimeUnit.DAYS)
    config.b = 1.0f / 25
    val position = gf.f(gf.e_2(0.0, 0.0), gf.e_2(1.0, 0.0))
    return listOf(gf.b_2(colors, position, config))
  }

  // Runs the block on a new thread and shows any Lua error; optionally reports loading around it
  fun threadError(showLoading: Boolean, block: () -> Unit) {
    if (!showLoading) {
      Thread {
        try {
          block()
        } catch (e: LuaError) {
          Tools.alertBigText(e.message, 1)
        }
      }.start()
    } else {
      Thread {
        // onLoad is called on the new thread, not the caller's.
        onLoad(true)
        try {
          block()
        } catch (e: LuaError) {
          Tools.alertBigText(e.message, 1)
        }
        // Reached only if block returns or throws LuaError; any other exception ends the thread
        // before this call.
        onLoad(false)
      }.start()
    }
  }

  private fun toggleNightMode(context: Context, nightMode: NightMode) = SettingsManager.update(context, SettingsManager.settings.copy(
    nightMode = when (nightMode) {
      NightMode.Light -> NightMode.Dark
      NightMode.System -> NightMode.Light
      else -> NightMode.System
    }
  )
  )
}
