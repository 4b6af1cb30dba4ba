package updater

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import parsing.VersionInfo
import java.io.IOException
import java.net.URL

/**
 * The update dialog: asks on the config's activity (not cancellable when the update is forced); on
 * yes it downloads the APK to UpdateConfig.apkFile and installs it, first asking for the "install
 * unknown apps" permission (request 10001, finished in MainActivity.onActivityResult) when the app lacks it.
 */
class UpdateDialog(private val config: UpdateConfig) {
    fun ask(info: VersionInfo) {
        val activity = config.activity
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setTitle("发现新版本 ${info.version}")
                .setMessage(info.notes)
                .setCancelable(!config.forceUpdate)
                .setPositiveButton("更新") { _, _ -> Thread { download(info) }.start() }
            if (!config.forceUpdate) builder.setNegativeButton("取消", null)
            builder.show()
        }
    }

    private fun download(info: VersionInfo) {
        val activity = config.activity
        try {
            URL(info.apkUrl).openStream().use { input -> UpdateConfig.apkFile.outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            return
        }
        activity.runOnUiThread {
            if (!activity.packageManager.canRequestPackageInstalls()) {
                activity.startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.packageName)), 10001
                )
            } else {
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", UpdateConfig.apkFile)
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
        }
    }
}
