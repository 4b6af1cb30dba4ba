/*
 * Tests the Lua functions that build switch panels, tab bars and the thread list. Scripts print
 * their results, and Output captures those lines; Lua's print separates values with tabs. Most
 * tests run a script to its end and then read the printed lines or the overlay windows.
 */
package lua.ui.bridge

import android.fix.floating.view.MainTab
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Output
import testutil.Screen
import testutil.Scripts

@RunWith(RobolectricTestRunner::class)
class PanelsTest {
    /**
     * Restores System.out after the run even if the script fails.
     */
    private fun run(source: String): List<String> = Output().use { out ->
        Scripts.runToEnd(source)
        out.lines
    }

    @Test
    fun scriptBuildsPanelsAndASwitchCallsItsFunc() = Output().use { out ->
        Scripts.runToEnd("""
            items = {{title = "A", isCheck = true, func = function(on) print("A", on, items[1].isCheck) end},
                     {title = "B", func = function(on) print("B", on) end}}
            gg.mainSwitch(items)
            local tab = gg.mainTab({"one", "two"}, gg.mainSwitchView({{title = "C", func = print}}))
            local list = gg.threadList()
            print(tab:getSelected(), tab:getChildCount(), list:getChildCount())
        """.trimIndent())
        // The tab reports selection 1 and 2 children, and the thread list has one row because only
        // this script runs.
        assertEquals("1\t2\t1", out.lines.last())
        // gg.mainSwitch opens a single window: one switch per item plus a close row.
        val panel = Scripts.windows().single() as LinearLayout
        assertEquals(listOf("A", "B", "关闭"), Screen.visibleText(panel))
        val a = panel.getChildAt(0) as MaterialSwitch
        assertTrue(a.isChecked)
        a.performClick()
        assertTrue(Scripts.until { out.lines.size == 2 })
        // Clicking the checked switch passes false to func, and items[1].isCheck is already false
        // inside func, so the table is updated before the call.
        assertEquals("A\tfalse\tfalse", out.lines.last())
    }

    @Test
    fun itemsAreReadOneToNWithAnOptionalBooleanIsCheck() {
        val lines = run("""
            print(pcall(gg.mainSwitchView, {{title = "x", func = print}, [3] = {title = "y", func = print}}))
            print(pcall(gg.mainSwitchView, {{title = "x", func = print, isCheck = "yes"}}))
            local view = gg.mainSwitchView({{title = "x", func = print}, {title = "y", func = print, isCheck = true}})
            print(view:getChildAt(0):isChecked(), view:getChildAt(1):isChecked())
        """.trimIndent())
        assertTrue(lines[0], lines[0].startsWith("false\tbad argument: table expected, got nil"))
        assertTrue(lines[1], lines[1].startsWith("false\tbad argument: boolean expected, got string"))
        // A missing isCheck leaves the switch unchecked, and true checks it.
        assertEquals("false\ttrue", lines[2])
    }

    @Test
    fun threadListHasARowPerScriptThreadInTableOrder() = Output().use { out ->
        Scripts.start("while true do end")
        Scripts.start("""
            local list = gg.threadList()
            print(list:getChildCount(), list:getChildAt(0):getChildAt(0):getChildAt(0):getText(), gg.threadTable[1].name)
        """.trimIndent())
        assertTrue(Scripts.until { out.lines.isNotEmpty() })
        val (count, firstRow, firstEntry) = out.lines.last().split("\t")
        assertEquals("2", count)
        // The first row's nested text equals the name of threadTable[1], so rows follow table
        // order.
        assertEquals(firstEntry, firstRow)
        // Ends the looping script so no thread outlives the test.
        android.ext.MainService.instance.clearThread()
        assertTrue(Scripts.until { !Scripts.scriptsRunning() })
    }

    @Test
    fun tabBarModesAreFixedAndScrollable() {
        val lines = run("""
            local fixed = gg.mainTab({"a", "b"}, gg.mainSwitchView({}))
            local scroll = gg.mainTab1({"a", "b"}, gg.mainSwitchView({}))
            print(fixed:getChildAt(0):getTabMode(), scroll:getChildAt(0):getTabMode(), gg.mainTab({"a"}, gg.threadTable[1].this))
        """.trimIndent())
        assertEquals("${TabLayout.MODE_FIXED}\t${TabLayout.MODE_SCROLLABLE}\t参数2非view", lines.last())
    }
}
