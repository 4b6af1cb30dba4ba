/*
 * Hosts an activity's content. onCreate applies the saved theme style and reads the three
 * permission grants. If overlay drawing is already allowed, it builds the subclass's view at once;
 * otherwise it shows the StartUp screen, whose start action builds the view later. start() always
 * calls layout() and then init(), in that order.
 */
package android.ext

import android.app.AppOpsManager
import android.fix.components.ui.permissions.StartUp
import android.fix.components.utils.setting.SettingsManager
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationManagerCompat
import com.bralenia.run.MainActivity

/**
 * The app's activities: the content comes from layout(), then init() sets it up. While the overlay
 * permission is missing, the StartUp permission screen comes first and its start button goes on.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * These are Compose state, so StartUp reads them inside setContent and redraws when onResume
     * refreshes them.
     */
    private var overlayGranted by mutableStateOf(false)
    private var usageGranted by mutableStateOf(false)
    private var notificationListenerGranted by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Tools.init(this)
        val themeIndex = SettingsManager.load(this).themeIndex
        // An index outside themeStyles is skipped and the manifest theme stays. The style is
        // applied before any content is set, so views inflate with it.
        if (themeIndex in MainActivity.themeStyles.indices) {
            theme.applyStyle(MainActivity.themeStyles[themeIndex], true)
        }
        refreshGrants()
        if (overlayGranted) {
            start()
        } else {
            setContent {
                MaterialTheme {
                    StartUp(this, null, overlayGranted, usageGranted, notificationListenerGranted, onStart = { start() })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshGrants()
    }

    private fun refreshGrants() {
        overlayGranted = Settings.canDrawOverlays(this)
        val appOps = getSystemService(APP_OPS_SERVICE) as AppOpsManager
        // Usage access counts only when the op is MODE_ALLOWED, so a default or ignored mode reads
        // as not granted.
        usageGranted = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName) ==
            AppOpsManager.MODE_ALLOWED
        notificationListenerGranted = packageName in NotificationManagerCompat.getEnabledListenerPackages(this)
    }

    private fun start() {
        setContentView(layout())
        init()
    }

    open fun layout(): Int = 0

    open fun init() {
    }
}
