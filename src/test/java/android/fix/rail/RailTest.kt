/*
 * Tests the rail overlay that a Lua script opens through gg.mainRail, running scripts with the
 * Scripts helpers and reading their windows from Robolectric's window manager. Each test starts a
 * script, usually one that begins with the two-item rail, and waits for the window holding
 * card_view. It then touches or clicks views inside that window and checks visibility, layout
 * params and printed lines. Scripts.until idles the whole main looper and sleeps between checks.
 * stepUntil runs one task at a time, so it can catch states that are quickly replaced, such as a
 * hide followed by a show.
 */
package android.fix.rail

import android.content.Intent
import android.ext.MainService
import android.fix.R
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.navigationrail.NavigationRailView
import com.google.android.material.progressindicator.LinearProgressIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.Output
import testutil.Screen
import testutil.Scripts

@RunWith(RobolectricTestRunner::class)
class RailTest {
    /**
     * The first item's content is a switch view whose func is print, and the second is the thread
     * list; the test below expects their menu ids to be 1 and 2, in table order.
     */
    private val twoItems = """
        rail = gg.mainRail({{title = "A", view = gg.mainSwitchView({{title = "switch a", func = print}})},
                            {title = "B", view = gg.threadList()}})
    """.trimIndent()

    /**
     * Throws if no overlay holds card_view yet, so callers wait for that window before calling
     * this.
     */
    private fun railWindow() = Scripts.windows().first { it.findViewById<View>(R.id.card_view) != null }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time and event time are equal and meta state is 0; the coordinates are in the
        // handle's own space, because the event is dispatched straight to that view.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        // Lets work that the touch posted run before the caller asserts.
        Scripts.idle()
    }

    /**
     * rail:loading shows the indicator, and the busy loop only ends once the global isLoading
     * becomes true; the test expects a click on the indicator to end it, since "cancelled" is
     * printed afterwards.
     */
    @Test
    fun scriptOpensARailAndDrivesIt() = Output().use { out ->
        Scripts.start(twoItems + """

            rail:run(function() print("run", luajava.bindClass("java.lang.Thread"):currentThread():getName()) end)
            rail:loading()
            while not isLoading do end
            print("cancelled")
            rail:loadHide()
        """.trimIndent())
        // Scripts.start does not idle the main thread, so the window may not exist yet.
        assertTrue(Scripts.until { Scripts.windows().any { it.findViewById<View>(R.id.card_view) != null } })
        val window = railWindow()
        val rail = window.findViewById<NavigationRailView>(R.id.navigation_rail)
        assertEquals(listOf(1, 2), (0 until rail.menu.size()).map { rail.menu.getItem(it).itemId })
        val content = window.findViewById<ViewGroup>(R.id.view_pager)
        assertEquals(listOf("switch a"), Screen.visibleText(content))
        rail.selectedItemId = 2
        // The thread list's first row ends in ".lua" because Scripts.start writes the script to a
        // temp file with that suffix.
        assertTrue(Screen.visibleText(content).first().endsWith(".lua"))

        val indicator = window.findViewById<View>(R.id.loading_indicator)
        assertTrue(Scripts.until { indicator.visibility == View.VISIBLE })
        indicator.performClick()
        // The indicator is checked only after the script has finished, so rail:loadHide has run by
        // then.
        assertTrue(Scripts.until { !Scripts.scriptsRunning() })
        assertEquals(View.GONE, indicator.visibility)
        // The function given to rail:run prints its thread's name, and the test expects a pool
        // thread rather than the script thread.
        assertTrue(out.lines.toString(), out.lines.any { it.startsWith("run\tpool-") })
        assertTrue(out.lines.contains("cancelled"))
    }

    @Test
    fun draggingTheHandleHalfOfThirtyDpUpHidesTheWindowIntoTheIcon() {
        Scripts.runToEnd(twoItems)
        val window = railWindow()
        val handle = window.findViewById<View>(R.id.drag_handle)
        // Moving from y 100 to 41 is 59 px upward and leaves the window visible; moving to 40 is
        // 60 px and hides it, so the boundary lies between 59 and 60 px.
        touch(handle, MotionEvent.ACTION_DOWN, 10f, 100f)
        touch(handle, MotionEvent.ACTION_MOVE, 10f, 41f)
        assertEquals(View.VISIBLE, window.visibility)
        touch(handle, MotionEvent.ACTION_MOVE, 10f, 40f)
        assertEquals(View.GONE, window.visibility)
        // The icon window is found by its content description, because it holds no id lookup
        // target here.
        val icon = Scripts.windows().first { it.contentDescription == "显示悬浮窗" }
        assertEquals(View.VISIBLE, icon.visibility)
        icon.performClick()
        assertEquals(View.VISIBLE, window.visibility)
        assertEquals(View.GONE, icon.visibility)
    }

    /** Runs the main thread's tasks one at a time until the condition holds (or 20 s pass). */
    private fun stepUntil(condition: () -> Boolean): Boolean {
        // Unlike Scripts.until this never sleeps or drains the whole queue, so a hide posted just
        // before a show is seen before the show runs.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        return true
    }

    @Test
    fun aScriptSetsTheProgressHidesShowsAndClosesTheRail() {
        // The script busy-waits on its own thread until the rail is attached, then posts progress,
        // hide, show, a second show and close.
        Scripts.start(twoItems + """

            while not rail:getRailView():isAttachedToWindow() do end
            rail:setProgress(40) rail:hide() rail:show() rail:show() rail:close()
        """.trimIndent())
        assertTrue(stepUntil { Scripts.windows().any { it.findViewById<View>(R.id.card_view) != null } })
        val window = railWindow()
        assertTrue(stepUntil { window.visibility == View.GONE })
        val icon = Scripts.windows().first { it.contentDescription == "显示悬浮窗" }
        assertEquals(View.VISIBLE, icon.visibility)
        // The second show must leave the icon hidden, not bring it back.
        assertTrue(stepUntil { window.visibility == View.VISIBLE })
        assertEquals(View.GONE, icon.visibility)
        assertTrue(stepUntil { !Scripts.windows().contains(window) })
        // The progress is read from the detached window after close and must still be 40.
        assertEquals(40, window.findViewById<LinearProgressIndicator>(R.id.linear_progress_indicator).progress)
        // The test only passes if handling a configuration change after the rail has closed raises
        // nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        Scripts.idle()
    }

    @Test
    fun aShortTouchOnTheIconOpensTheMenuAndALongerOneMovesTheWindow() {
        // The endless loop keeps the script, and therefore the rail, alive for the whole test.
        Scripts.start(twoItems + "\nwhile true do end")
        assertTrue(Scripts.until { Scripts.windows().any { it.findViewById<View>(R.id.card_view) != null } })
        val window = railWindow()
        val icon = window.findViewById<View>(R.id.move_icon)
        val params = window.layoutParams as android.view.WindowManager.LayoutParams
        val x = params.x
        touch(icon, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(icon, MotionEvent.ACTION_MOVE, 120f, 100f)
        touch(icon, MotionEvent.ACTION_UP, 120f, 100f)
        // A 20 px move to the right shifts the window's x by exactly 20, and no menu window is
        // opened.
        assertEquals(x + 20, params.x)
        assertEquals(1, Scripts.windows().size)

        touch(icon, MotionEvent.ACTION_DOWN, 100f, 100f)
        // Down and up with no move event in between (19 px apart on each axis) counts as a short
        // touch and opens the list window.
        touch(icon, MotionEvent.ACTION_UP, 119f, 119f)
        val list = Scripts.windows().mapNotNull { find<ListView>(it) }.single()
        assertEquals("关闭悬浮窗", (find<TextView>(list.getChildAt(0)))!!.text.toString())
        list.performItemClick(list.getChildAt(0), 0, 0)
        Scripts.idle()
        assertFalse(Scripts.windows().contains(window))
        // Choosing the first menu row closes the rail and empties MainService.threadTable, after
        // which the script thread ends.
        assertEquals(0, MainService.threadTable.length())
        assertTrue(Scripts.until { !Scripts.scriptsRunning() })
    }

    @Test
    fun anEmptyContentTableShowsTheLoadViewError() {
        // An empty table for gg.mainRail produces an error text in a window instead of a rail.
        Scripts.runToEnd("rail = gg.mainRail({})")
        val text = Scripts.windows().flatMap { Screen.visibleText(it) }
        assertTrue(text.toString(), text.any { it.startsWith("选项卡错误") })
    }

    /**
     * Pre-order list of the view and all its descendants, parent before children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * First view of type T in that pre-order, or null if none.
     */
    private inline fun <reified T : View> find(view: View): T? = all(view).filterIsInstance<T>().firstOrNull()
}
