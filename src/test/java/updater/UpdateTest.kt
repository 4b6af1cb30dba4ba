/*
 * Tests the update check that MainActivity starts on launch, against a local HTTP server. The
 * server runs on a loopback address with a free port, and updater.url points the app at it. Any
 * path ending in .apk gets the fixed APK bytes, and every other path gets the current version
 * file. Tests set the version file, launch the activity and follow the dialog, download,
 * permission request and install intent; the parser rules are checked directly.
 */
package updater

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.bralenia.run.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import parsing.VersionParser
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Bytes 0 to 255 repeat through the 4096 bytes, and the downloaded file must match them byte
     * for byte.
     */
    private val apk = ByteArray(4096) { it.toByte() }
    private var versionFile = ""
    /**
     * Atomic, because the server's threads count requests while the test thread reads the count.
     */
    private val hits = AtomicInteger()
    /**
     * Port 0 lets the system choose a free port, which serve then writes into updater.url.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun serve() {
        server.createContext("/") { exchange ->
            hits.incrementAndGet()
            // Any other path, including the root, gets the version file.
            val body = if (exchange.requestURI.path.endsWith(".apk")) apk else versionFile.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("updater.url", "http://127.0.0.1:${server.address.port}/")
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun stop() {
        // Points later code at a different loopback address once the server stops.
        System.setProperty("updater.url", "http://127.0.0.1:9/")
        server.stop(0)
    }

    private fun <T> waitFor(what: () -> T?): T? {
        // Up to 200 rounds of idle plus a 50 ms sleep; returns the first non-null value, or null
        // when time runs out.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun newerVersionAsksDownloadsAndInstalls() {
        // Version 1.5, the APK address and notes; the test expects a dialog for it.
        versionFile = "1.5\nhttp://127.0.0.1:${server.address.port}/app.apk\n修复问题"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }!!
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After confirming, the app downloads the APK and then asks for the unknown-sources
        // setting with request code 10001.
        val request = waitFor { shadowOf(activity).nextStartedActivityForResult }!!
        assertEquals(10001, request.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.action)
        assertTrue(apk.contentEquals(UpdateConfig.apkFile.readBytes()))

        // An OK result makes the app open the downloaded file through its file provider as an APK.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.bralenia.run.fileprovider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)

        // A cancelled result shows a toast instead of installing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未打开'安装未知来源'开关,无法安装,请打开后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sameVersionShowsNothing() {
        versionFile = "1.0\nhttp://127.0.0.1:${server.address.port}/app.apk\n"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the server has been hit, then gives the response 200 ms to be handled before
        // checking that no dialog appeared.
        waitFor { hits.get().takeIf { it > 0 } }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun versionFileRules() {
        val parser = VersionParser()
        // The first line is the version, the second the APK address, and every further line joins
        // the notes.
        val newer = parser.parse("2.1\nhttps://host/app.apk\nline one\nline two")!!
        assertEquals(2.1, newer.version, 0.0)
        assertEquals("https://host/app.apk", newer.apkUrl)
        assertEquals("line one\nline two", newer.notes)
        assertEquals(1.0, parser.parse("1.0\nhttps://host/app.apk")!!.version, 0.0)
        // A non-numeric first line, a second line that is not a URL and empty text each give null.
        assertNull(parser.parse("<html>not found</html>"))
        assertNull(parser.parse("1.2\nnot a url"))
        assertNull(parser.parse(""))
    }
}
