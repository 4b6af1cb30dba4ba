package parsing

/** A version file's content: the version number, the APK's URL and the release notes. */
data class VersionInfo(val version: Double, val apkUrl: String, val notes: String)

/**
 * Reads a version file: the version number on the first line, the APK's URL on the second, the
 * release notes in the remaining lines. Anything else is malformed and gives null.
 */
class VersionParser {
    fun parse(text: String): VersionInfo? {
        val lines = text.trim().lines()
        val version = lines.getOrNull(0)?.trim()?.toDoubleOrNull() ?: return null
        val url = lines.getOrNull(1)?.trim()?.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: return null
        return VersionInfo(version, url, lines.drop(2).joinToString("\n").trim())
    }
}
