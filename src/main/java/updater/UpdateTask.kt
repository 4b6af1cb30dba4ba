package updater

import parsing.VersionInfo
import java.io.IOException
import java.net.URL

/**
 * Code 0 (run on a worker thread): reads the version file and, when its version is newer than the
 * current one, tells the config's versionCheckListener. Code 1 is that listener: it hands the new
 * version to the config's dialog listener. A failed fetch or a malformed file ends the check quietly.
 */
class UpdateTask(private val config: UpdateConfig, private val code: Int) : Runnable {
    override fun run() {
        if (code != 0) return
        val info = try {
            config.parser.parse(URL(config.updateJsonUrl).readText())
        } catch (e: IOException) {
            null
        } ?: return
        if (info.version > config.curVersion) {
            config.versionCheckListener?.onNewVersion(info)
        }
    }

    fun onNewVersion(info: VersionInfo) {
        config.listener?.ask(info)
    }
}
