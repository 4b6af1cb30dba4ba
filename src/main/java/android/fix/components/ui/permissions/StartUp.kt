/*
 * Renders the startup permission screen as a scrolling list of cards, each showing one
 * permission's grant state and an action that opens the matching system settings page or runtime
 * request dialog. The caller passes in the overlay, usage-access and notification-listener states,
 * so this composable only reads them and shows new values only when the caller recomposes it after
 * the user comes back from settings. Notification and storage state are tracked here instead. On
 * first composition it starts AnalyticsService, and a fixed bottom bar holds the start button that
 * calls onStart.
 */
package android.fix.components.ui.permissions

import android.content.Intent
import android.content.pm.PackageManager
import android.ext.BaseActivity
import android.ext.Tools
import android.fix.R
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.bralenia.run.AnalyticsService
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * 启动时申请权限
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun StartUp(
    baseActivity: BaseActivity,
    controller: Any?,
    overlayGranted: Boolean,
    usageGranted: Boolean,
    notificationListenerGranted: Boolean,
    onStart: () -> Unit = {}
) {
    val context = LocalContext.current
    // Checked only once, when first composed, and held by remember; after that only the launcher
    // result below changes it, so a grant made from system settings is not picked up while this
    // stays in composition. Below API 33 the platform does not define this permission, so the
    // check reports it as not granted.
    var postNotificationsGranted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val notificationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            postNotificationsGranted = granted
        }
    // The accompanist state is observable: when the request dialog returns, its status changes and
    // the storage card recomposes without any manual callback.
    val storagePermissionState = rememberPermissionState("android.permission.WRITE_EXTERNAL_STORAGE")

    // 启动统计服务，Android 8.0 起需以前台服务方式启动
    val startAnalyticsService = {
        val packageName = Tools.getPackageName()
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the service has to be started with startForegroundService, and the
            // service must then promote itself to the foreground within the platform's time limit
            // or the system stops it.
            baseActivity.startForegroundService(
                Intent().setClassName(packageName, AnalyticsService::class.java.name)
            )
        } else {
            baseActivity.startService(
                Intent().setClassName(packageName, AnalyticsService::class.java.name)
            )
        }
    }
    // Keyed on Unit, so the service starts once each time this composable enters composition, not
    // on every recomposition caused by grant changes.
    LaunchedEffect(Unit) {
        startAnalyticsService()
    }

    Scaffold { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The 70dp bottom padding matches the 70dp bar drawn over the list at BottomEnd, so
            // the last card can scroll clear of it.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 15.dp, top = 0.dp, end = 15.dp, bottom = 70.dp),
                verticalArrangement = Arrangement.spacedBy(17.dp)
            ) {
                item { }
                item { }
                item { }
                item { }
                item { }
                item {
                    SetupCard(
                        "悬浮窗权限",
                        "必须授权悬浮窗权限才可正常使用",
                        overlayGranted,
                        {
                            // The "package:" URI opens the overlay setting for this app directly
                            // instead of the list of all apps.
                            baseActivity.startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + baseActivity.packageName)
                                )
                            )
                        }
                    )
                }
                item {
                    SetupCard(
                        "使用访问权限",
                        stringResource(R.string.usage_access_desc),
                        usageGranted,
                        { context.startActivity(Intent("android.settings.USAGE_ACCESS_SETTINGS")) }
                    )
                }
                item {
                    SetupCard(
                        "通知访问权限",
                        "应用需要通知访问权限才能提取媒体信息",
                        notificationListenerGranted,
                        { context.startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")) }
                    )
                }
                // POST_NOTIFICATIONS is a runtime permission from API 33, so that card replaces
                // the storage card there; exactly one of the two is ever shown.
                if (Build.VERSION.SDK_INT >= 33) {
                    item {
                        SetupCard(
                            "发布通知",
                            "授予显示通知的权限",
                            postNotificationsGranted,
                            { notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS") }
                        )
                    }
                } else {
                    item {
                        SetupCard(
                            "存储权限",
                            stringResource(R.string.storage_permission_desc),
                            storagePermissionState.status.isGranted,
                            { storagePermissionState.launchPermissionRequest() }
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp)
                    .align(Alignment.BottomEnd)
                    .background(MaterialTheme.colorScheme.background)
                    .padding(end = 15.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Kotlin binds && tighter than ||, so this reads (notifications && overlay) ||
                // listener. For example, overlay granted with notifications denied and listener
                // denied leaves the button disabled; the listener alone enables it.
                TextButton(
                    onClick = { onStart() },
                    enabled = postNotificationsGranted && overlayGranted || notificationListenerGranted
                ) {
                    // Style, color and label depend only on overlayGranted: granted gives full
                    // titleLarge in primary, otherwise titleLarge at 20sp in onSecondaryContainer.
                    val baseStyle = if (overlayGranted) {
                        MaterialTheme.typography.titleLarge
                    } else {
                        MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp)
                    }
                    val color = if (overlayGranted) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSecondaryContainer
                    }
                    Text(
                        text = if (overlayGranted) "启动AGG" else "继续",
                        color = color,
                        maxLines = 1,
                        style = baseStyle.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }
}
