/*
 * Runs real Lua scripts in MainService under Robolectric. Output collects printed lines,
 * Scripts.until waits for a condition, and MainService.threadTable holds the running script
 * threads. The tests cover three things: scripts running side by side while one fails, clearThread
 * stopping a busy script, and a script thread waiting for a UI task.
 */
package android.ext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testutil.Output
import testutil.Scripts

@RunWith(RobolectricTestRunner::class)
class ScriptServiceTest {
    /**
     * Joins the visible text of every window so a test can look for an error alert's message.
     */
    private fun alertText() = Scripts.windows().flatMap { testutil.Screen.visibleText(it) }.joinToString("\n")

    @Test
    fun scriptRunsWithGgAndItsErrorEndsOnlyIt() {
        Output().use { out ->
            Scripts.start("""
                print("hello", type(gg.mainSwitch), type(gg.mainSwitchView), type(gg.mainTab), type(gg.mainTab1), type(gg.threadList))
                local t = os.clock() while os.clock() - t < 0.5 do end
                print("still running")
            """.trimIndent())
            // Starts while the first script is still busy-waiting, which is why threadTable holds
            // two entries here.
            Scripts.start("""
                print("threads", #gg.threadTable, type(gg.threadTable[1].this), type(gg.threadTable[2].name))
                error("boom")
            """.trimIndent())
            assertTrue(Scripts.until { !Scripts.scriptsRunning() })
            // print separates its values with tabs. The collected lines are the failure message,
            // so a mismatch shows what was actually printed.
            assertTrue(out.lines.toString(), out.lines.contains("hello\tfunction\tfunction\tfunction\tfunction\tfunction"))
            assertTrue(out.lines.contains("threads\t2\tuserdata\tstring"))
            assertTrue(out.lines.contains("still running"))
        }
        // The second script's error reaches an alert, while the first still prints "still
        // running".
        assertTrue(alertText(), alertText().contains("boom"))
        // Both scripts have finished, so the table is empty again.
        assertEquals(0, MainService.threadTable.length())
    }

    @Test
    fun clearThreadStopsRunningScripts() {
        // An endless loop that only clearThread can end.
        val service = Scripts.start("while true do end")
        assertTrue(Scripts.until { MainService.threadTable.length() == 1 })
        service.clearThread()
        assertEquals(0, MainService.threadTable.length())
        assertTrue(Scripts.until { !Scripts.scriptsRunning() })
        // Stopping a script this way shows no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun scriptBlockedInWaitForGoesOnOnceTheUiTaskReleasesTheLock() {
        Output().use { out ->
            Scripts.start("""
                local view = gg.mainSwitchView({{title = "a", func = print}})
                print("got", view ~= nil)
            """.trimIndent())
            // Finds the script's own thread among all live threads.
            val script = Thread.getAllStackTraces().keys.first { it is ScriptThread && it.isAlive }
            val end = System.currentTimeMillis() + 10_000
            // Polls for up to 10 s until the thread is WAITING. The extra 100 ms below confirms it
            // stays there.
            while (script.state != Thread.State.WAITING && System.currentTimeMillis() < end) Thread.sleep(10)
            Thread.sleep(100)
            assertEquals(Thread.State.WAITING, script.state)
            // Nothing after the gg.mainSwitchView call has run yet.
            assertFalse(out.lines.any { it.startsWith("got") })
            assertTrue(Scripts.until { !Scripts.scriptsRunning() })
            assertTrue(out.lines.contains("got\ttrue"))
        }
    }
}
