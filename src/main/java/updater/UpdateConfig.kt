package updater

import android.app.Activity
import android.content.Context
import parsing.VersionParser
import java.io.File

/** Where and how the app looks for its updates, and whom it tells. */
class UpdateConfig {
    /** The system property updater.url, where set, points the check elsewhere (tests and tries use a local server). */
    var updateUrl: String = ""
        set(value) {
            field = System.getProperty("updater.url") ?: value
        }
    var updateJsonUrl: String = ""
    var parser: VersionParser = VersionParser()
    var curVersion: Double = 0.0
    var forceUpdate: Boolean = false
    var versionCheckListener: UpdateTask? = null
    var listener: UpdateDialog? = null
    lateinit var ctx: Context
    lateinit var activity: Activity

    companion object {
        /** Where the downloaded APK goes. */
        @JvmStatic
        lateinit var apkFile: File
    }
}
