/*
 * Turns Lua tables into Compose UI and connects UI events back to Lua functions. Constraint
 * entries become ConstraintLayout references and links. Array entries become dropdown, column, row
 * and grid children, all drawn through ComposeType. Number buttons and sliders keep their value in
 * Compose state and then call the table's Lua function through threadError. The settings row shows
 * and toggles NightMode.
 */
package android.fix.components.ui

import android.content.Context
import android.fix.components.ui.cascade.CascadeColumnScope
import android.fix.components.utils.setting.NightMode
import android.fix.components.utils.setting.SettingsManager
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintSetScope
import java.util.LinkedHashMap
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import widget.ScaffoldPanel

// Helpers that build Lua-driven UI content: constraint sets, dropdown menu items, lazy lists and grids,
// number buttons, row clicks, sliders and settings rows.
class SidebarMenu {

    /**
     * Walks the Lua array from 1 to its length. Each entry is registered under its "id" before it
     * is constrained, so it can link to itself or to any earlier entry. An entry missing "id" is
     * keyed by "", and a repeated id replaces the earlier reference in the map.
     */
    private fun constraintSetBuilder(cirTable: LuaTable, constraintSetScope: ConstraintSetScope) {
        val reverseMap = LinkedHashMap<String, ConstrainedLayoutReference>()
        // When the length is 0, the range 1..0 is empty and no constraint is made.
        val cirLength = cirTable.len().checkint()
        for (i in 1..cirLength) {
            val cirTable = cirTable.get(i).checktable()
            val str = cirTable.rawget("id").optjstring("")
            val ref = ConstrainedLayoutReference(str)
            reverseMap[str] = ref
            val obj = reverseMap[str]!!
            constraintSetScope.constrain(obj) {
                constrainBuilder(
                    cirTable,
                    reverseMap,
                    this
                )
            }
        }
    }

    /**
     * Requires a "constraints" subtable, because checktable throws without one. Each anchor key
     * names another entry's id: "start" goes to that entry's end, "end" to its start, "top" to its
     * bottom and "bottom" to its top. Every margin defaults to 8 dp.
     */
    private fun constrainBuilder(
        table: LuaTable,
        reverseMap: Map<String, ConstrainedLayoutReference>,
        constrainScope: ConstrainScope
    ) {
        val bottomAnchor = constrainScope.bottom
        val topAnchor = constrainScope.top
        val endAnchor = constrainScope.end
        val startAnchor = constrainScope.start


        val constraints = table.rawget("constraints").checktable()
        // Centering on the parent runs only when "center" is the boolean true. The anchor links
        // after it still apply on top of the centering.
        if (constraints.rawget("center").isboolean()) {
            if (constraints.rawget("center").checkboolean()) {
                constrainScope.centerHorizontallyTo(constrainScope.parent)
                constrainScope.centerVerticallyTo(constrainScope.parent)
            }
        }

        if (constraints.rawget("start").isstring()) {
            // The named id must already be in reverseMap, which means it belongs to this entry or
            // an earlier one. Otherwise the !! throws.
            val ref = reverseMap[constraints.rawget("start").checkjstring()]!!
            startAnchor.linkTo(
                anchor = ref.end,
                margin = constraints.get("startMargin").optint(8).dp
            )
        }
        if (constraints.rawget("end").isstring()) {
            val ref = reverseMap[constraints.rawget("end").checkjstring()]!!
            endAnchor.linkTo(
                anchor = ref.start,
                margin = constraints.get("endMargin").optint(8).dp
            )
        }
        // The bias is applied only when the key holds a number. For example, horizontalBias = 0.25
        // gives 0.25f, and a NaN result leaves the bias at its default.
        if (constraints.rawget("horizontalBias").isnumber()) {
            val float = constraints.get("horizontalBias").optdouble(0.0).toFloat()
            if (!float.isNaN()) {
                constrainScope.horizontalBias = float
            }
        }

        if (constraints.rawget("top").isstring()) {
            val ref = reverseMap[constraints.rawget("top").checkjstring()]!!
            topAnchor.linkTo(
                anchor = ref.bottom,
                margin = constraints.get("topMargin").optint(8).dp
            )
        }
        if (constraints.rawget("bottom").isstring()) {
            val ref = reverseMap[constraints.rawget("bottom").checkjstring()]!!
            bottomAnchor.linkTo(
                anchor = ref.top,
                margin = constraints.get("bottomMargin").optint(8).dp
            )
        }
        if (constraints.rawget("verticalBias").isnumber()) {
            val float = constraints.rawget("verticalBias").optdouble(0.0).toFloat()
            if (!float.isNaN()) {
                constrainScope.verticalBias = float
            }
        }
    }

    @Composable
    private fun dropdownMenuItemTitle(title: String) {
        Text(
            text = title
        )
    }

    private fun dropdownMenuItemClick(context: SidebarMenu,table: LuaTable) {
        context.threadError { dropdownMenuItemFuncCall(table) }
    }

    /**
     * The "func" field is optional, and nil just returns. Any other value that is not a function
     * makes checkfunction throw.
     */
    private fun dropdownMenuItemFuncCall(table: LuaTable) {
        if (table.rawget("func").isnil()) {
            return
        }
        table.rawget("func").checkfunction().call()
    }

    @Composable
    private fun dropdownMenuIcon(icon: Any?) {
        // The argument must be an ImageVector, or the cast throws ClassCastException.
        Icon(
            imageVector = icon as ImageVector,
            contentDescription = null
        )
    }

    @Composable
    private fun dropdownMenuIconAlt(icon: Any?) {
        Icon(
            imageVector = icon as ImageVector,
            contentDescription = null
        )
    }

    @Composable
    private fun dropdownMenuItemsTitle(title: String) {
        Text(
            text = title
        )
    }

    @Composable
    private fun dropdownMenuItemsContent(
        cirTable: LuaTable,
        context: SidebarMenu,
        scope: CascadeColumnScope
    ) {
        // Every array element must be a table, or checktable throws. Children are drawn in array
        // order inside the cascade column scope.
        val cirLength = cirTable.len().checkint()
        for (i in 1..cirLength) {
            context.ComposeType(cirTable.rawget(i).checktable(), scope)
        }
    }

    @Composable
    private fun expandableContent(context: SidebarMenu, cirTable: LuaTable) {
        context.LuaColumn(cirTable)
    }

    private fun lazyColumnContent(cirTable: LuaTable, context: SidebarMenu, scope: LazyListScope) {
        // Lua arrays start at 1, so Compose index i reads element i+1. Keys are the positions,
        // since Compose requires keys to be unique within one list and elements may repeat.
        scope.items(cirTable.len().checkint(), key = { lazyColumnItemKey(cirTable, it) }) { index ->
            lazyColumnItemContent(cirTable, context, this, index)
        }
    }

    /**
     * The key is the position alone, so the table argument has no effect on it.
     */
    private fun lazyColumnItemKey(cirTable: LuaTable, index: Int): Any {
        return index
    }

    @Composable
    private fun lazyColumnItemContent(cirTable: LuaTable, context: SidebarMenu, scope: LazyItemScope, index: Int) {
        // opttable(null) hands a null table to ComposeType when the element is missing or not a
        // table, so the item is not rejected here.
        context.ComposeType(cirTable.rawget(index+1).opttable(null),scope)
    }

    private fun lazyRowContent(cirTable: LuaTable, context: SidebarMenu, scope: LazyListScope) {
        scope.items(cirTable.len().checkint(), key = { lazyRowItemKey(cirTable, it) }) { index ->
            lazyRowItemContent(cirTable, context, this, index)
        }
    }

    private fun lazyRowItemKey(cirTable: LuaTable, index: Int): Any {
        return index
    }

    @Composable
    private fun lazyRowItemContent(cirTable: LuaTable, context: SidebarMenu, scope: LazyItemScope, index: Int) {
        // The row keeps the same rule as the column: index i reads element i+1, and non-table
        // elements become null.
        context.ComposeType(cirTable.rawget(index+1).opttable(null),scope)
    }

    private fun lazyGridContent(cirTable: LuaTable, context: SidebarMenu, scope: LazyGridScope) {
        // Grid keys follow the same position scheme as the lists, so each key is unique within one
        // grid.
        scope.items(cirTable.len().checkint(), key = { gridItemKey(cirTable, it) }) { index ->
            gridItemContent(cirTable, context, this, index)
        }
    }

    private fun gridItemKey(cirTable: LuaTable, index: Int): Any {
        return index
    }

    @Composable
    private fun gridItemContent(cirTable: LuaTable, context: SidebarMenu, scope: LazyGridItemScope, index: Int) {
        // Unlike the column and row, the grid uses checktable, so a non-table element throws
        // instead of passing null.
        context.ComposeType(cirTable.rawget(index+1).checktable(),scope)
    }

    private fun numberStateValue(numberState: MutableIntState): Int {
        return numberState.intValue
    }

    private fun setNumberStateValue(numberState: MutableIntState, i: Int) {
        numberState.intValue = i
    }

    /**
     * Compose state is updated first so the UI shows the new number, and the Lua work runs after.
     * For example, i = 3 sets the state to 3, stores initialNumber = 3 and calls func(3).
     */
    private fun numberButtonChange(context: SidebarMenu, numberState: MutableIntState, cirTable: LuaTable, i: Int) {
        setNumberStateValue(numberState,i)
        context.threadError { numberButtonFuncCall(cirTable, i) }
    }

    private fun numberButtonFuncCall(cirTable: LuaTable, i: Int) {
        // The number is stored in the table before the func check, so initialNumber changes even
        // when no func is set.
        cirTable.rawset("initialNumber",LuaValue.valueOf(i.toLong()))
        if (cirTable.rawget("func").isnil()) {
            return
        }
        cirTable.rawget("func").checkfunction().call(LuaValue.valueOf(i.toLong()))
    }

    /**
     * Runs the row's optional Lua "func" through threadError, with no arguments.
     */
    private fun rowClick(context: SidebarMenu, table: LuaTable) {
        context.threadError { rowFuncCall(table) }
    }

    private fun rowFuncCall(table: LuaTable) {
        if (table.rawget("func").isnil()) {
            return
        }
        table.rawget("func").checkfunction().call()
    }

    private fun sliderStateValue(sliderState: MutableFloatState):Float {
        return sliderState.floatValue
    }

    private fun setSliderStateValue(sliderState: MutableFloatState, float: Float) {
        sliderState.floatValue = float
    }

    /**
     * A change while dragging only updates Compose state. Lua hears about it only in
     * sliderChangeFinish.
     */
    private fun sliderValueChange(sliderState: MutableFloatState, float: Float) {
        setSliderStateValue(sliderState,float)
    }

    private fun sliderChangeFinish(context: SidebarMenu, cirTable: LuaTable, sliderState: MutableFloatState) {
        context.threadError { sliderFinishFunc(cirTable, sliderState) }
    }

    /**
     * "finishFunc" is optional, and nil returns early. The final state is passed as a Lua number,
     * so 0.5f arrives as 0.5.
     */
    private fun sliderFinishFunc(cirTable: LuaTable, sliderState: MutableFloatState) {
        val func = cirTable.rawget("finishFunc").optfunction(null) ?: return
        func.call(LuaValue.valueOf(sliderStateValue(sliderState).toDouble()))
    }

    @Composable
    private fun settingModeLabel(mode: NightMode) {
        // The when covers all three NightMode values, so no else branch is needed.
        val label = when (mode) {
            NightMode.Light -> "浅色"
            NightMode.Dark -> "深色"
            NightMode.System -> "跟随系统"
        }
        // The panel has an empty summary and no content. It only shows the label.
        ScaffoldPanel(label, summary = "") { }
    }

    @Composable
    private fun settingsContent(context: SidebarMenu, activityContext: Context, nightMode: NightMode) {
        // The icon comes from the stored setting, while the trailing label and the toggle use the
        // nightMode argument. The two can differ if the caller passes another mode.
        val selected = SettingsManager.settings.nightMode
        val iconTheme = when (selected) {
            NightMode.Light -> com.bumptech.glide.d_2.v()
            NightMode.Dark -> com.bumptech.glide.c_2.n()
            NightMode.System -> icons.ModeIcons.systemMode()
        }
        SettingsItem(title = "主题",
            icon = iconTheme,
            onClick = { context.toggleNightMode(activityContext, nightMode) },
            trailing = { settingModeLabel(nightMode) })
        // The color theme picker is drawn right after the theme row, in the same parent.
        SettingsColorThemePicker()
    }

}
