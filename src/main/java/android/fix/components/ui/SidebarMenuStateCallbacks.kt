/*
 * Connects Lua menu tables to Compose sidebar widgets. Composable helpers render a table's child
 * entries and keep per-widget state, while the companion handlers update that state and then call
 * the Lua function stored in the table. Each handler writes the new value into its MutableState
 * first, so the widget recomposes with it, and then runs the Lua call inside menu.threadError.
 * Some handlers also write the value back into the table under initialString, initialNumber or
 * hasAccount. Callbacks return early when the expected key holds no function.
 */
package android.fix.components.ui

import android.fix.components.data.BountyCommissionState
import android.fix.components.data.CoffeeState
import android.fix.components.data.EnergyState
import android.fix.components.data.GameRecordState
import android.fix.components.data.ProgressState
import android.fix.components.data.SurveyPointsState
import android.fix.components.data.VhsSaleState
import android.fix.components.data.WeeklyTaskState
import android.fix.components.luacomposelib.columnSpacing
import android.fix.components.theme.AppTheme
import android.fix.components.ui.cascade.CascadeColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue

class SidebarMenu {

    @Composable
    private fun ScaleUiSlider(title: String, value: Float, onValueChange: (Float) -> Unit) {
        Column(verticalArrangement = AppTheme.columnSpacing()) {
            // Worked rounding: a value of 1.26 becomes 12.6, Math.rint gives 13.0, and dividing by
            // factor shows "1.3x".
            val factor = 10f
            // Rounded to one decimal place for display
            val rounded = Math.rint((value * factor).toDouble()).toFloat() / factor
            Text("$title ${stringResource(2131952411)}: ${rounded}x")
            ZzzSlider(Modifier.fillMaxWidth(), value, onValueChange, 9, 0.5f..1.5f)
        }
    }

    @Composable
    private fun ServerTypeItem(table: LuaTable, selected: Boolean = false, onSelect: (Int) -> Unit) {
        // optint(0) yields 0 when "index" is absent or not a number; because the remember below
        // has no key, later changes to the table's index do not reset the selection.
        val initialIndex = table.rawget("index").optint(0)
        val selectedIndex = remember { mutableIntStateOf(initialIndex) }
        val selectedName = remember { mutableStateOf("") }
        val expanded = remember { mutableStateOf(false) }
        // The third lambda only opens the dropdown by setting expanded; choosing an entry is left
        // to serverTypeItemContent, which receives all three state holders and onSelect.
        SettingItem(
            table.rawget("text").optjstring(""),
            {
                serverTypeItemContent(
                    selected, table, selectedName, selectedIndex, expanded, onSelect, this@SidebarMenu
                )
            },
            { expanded.value = true },
        )
    }

    companion object {
        @Composable
        private fun surfaceContent(table: LuaTable, menu: SidebarMenu) {
            // Lua tables are 1-based, so children are read at keys 1 through len(); a count of 0
            // renders nothing, and checktable throws if any entry is not a table.
            val count = table.len().checkint()
            for (index in 1..count) {
                menu.ComposeType(table.rawget(index).checktable(), Unit)
            }
        }

        private fun switchValue(state: MutableState<Boolean>): Boolean = state.value

        private fun setSwitchValue(state: MutableState<Boolean>, checked: Boolean) {
            state.value = checked
        }

        /**
         * The toggle happens before the callback, so the Lua function receives the new value
         * rather than the one that was clicked.
         */
        private fun switchClick(menu: SidebarMenu, state: MutableState<Boolean>, table: LuaTable) {
            setSwitchValue(state, !switchValue(state))
            menu.threadError { switchCallback(table, state) }
        }

        /**
         * switchValue is read when the callback runs rather than captured at click time, so Lua
         * gets whatever the state holds at that moment.
         */
        private fun switchCallback(table: LuaTable, state: MutableState<Boolean>) {
            (table.rawget("func").optfunction(null) ?: return).call(LuaValue.valueOf(switchValue(state)))
        }

        private fun textFieldValue(state: MutableState<String>): String = state.value

        private fun setTextFieldValue(state: MutableState<String>, text: String) {
            state.value = text
        }

        private fun textFieldChange(table: LuaTable, menu: SidebarMenu, state: MutableState<String>, newString: String) {
            setTextFieldValue(state, newString)
            // Storing the text back under initialString keeps the table in step with the field for
            // any later read of that key.
            table.rawset("initialString", LuaValue.valueOf(newString))
            menu.threadError { textFieldCallback(table, newString) }
        }

        private fun textFieldCallback(table: LuaTable, text: String) {
            // A nil func is skipped; any other non-function value makes checkfunction raise a
            // LuaError, which happens inside the threadError block.
            if (table.rawget("func").isnil()) {
                return
            } else {
                table.rawget("func").checkfunction().call(LuaValue.valueOf(text))
            }
        }

        private fun numberButtonValue(state: MutableIntState): Int = state.intValue

        private fun setNumberButtonValue(state: MutableIntState, number: Int) {
            state.intValue = number
        }

        private fun numberButtonClick(menu: SidebarMenu, state: MutableIntState, table: LuaTable, number: Int) {
            setNumberButtonValue(state, number)
            menu.threadError { numberButtonCallback(table, number) }
        }

        private fun numberButtonCallback(table: LuaTable, number: Int) {
            // Lua receives the number as a double, e.g. 5 becomes 5.0. Unlike the text field,
            // initialNumber is written inside the threadError block instead of before it.
            val longNumber = number.toLong()
            table.rawset("initialNumber", LuaValue.valueOf(longNumber.toDouble()))
            if (table.rawget("func").isnil()) {
                return
            } else {
                table.rawget("func").checkfunction().call(LuaValue.valueOf(longNumber.toDouble()))
            }
        }

        private fun userLabCardState(state: MutableState<GameRecordState>): GameRecordState = state.value

        private fun setUserLabCardState(state: MutableState<GameRecordState>, record: GameRecordState) {
            state.value = record
        }

        /**
         * Sign and agent clicks read "signClick" and "AgentClick", and Lua keys are
         * case-sensitive, so each table must use exactly those spellings.
         */
        private fun signClick(menu: SidebarMenu, table: LuaTable) {
            menu.threadError { signCallback(table) }
        }

        private fun signCallback(table: LuaTable) {
            (table.rawget("signClick").optfunction(null) ?: return).call()
        }

        private fun loginClick(menu: SidebarMenu, table: LuaTable, state: MutableState<GameRecordState>) {
            menu.threadError { loginCallback(table, state) }
        }

        private fun loginCallback(table: LuaTable, state: MutableState<GameRecordState>) {
            val function = table.rawget("func").optfunction(null)
            // The card changes only when func exists and returns a Lua boolean true; a missing
            // function or any non-boolean result counts as false through optboolean(false).
            if (function != null && function.call().optboolean(false)) {
                table.rawset("hasAccount", LuaValue.valueOf(true))
                // copy is called with positional arguments, so each value lands in GameRecordState
                // by declaration order. Nickname, uid, profile and card URLs, and the energy
                // max/current come from the table with string defaults, and the remaining fields
                // get fixed values.
                setUserLabCardState(state, userLabCardState(state).copy(
                    true,
                    table.rawget("nickname").optjstring(""),
                    "Asia",
                    table.rawget("uid").optjstring("0"),
                    table.rawget("profileUrl").optjstring(""),
                    table.rawget("cardUrl").optjstring("https://t.alcy.cc/ycy"),
                    EnergyState(
                        ProgressState(table.rawget("max").optjstring("10"), table.rawget("current").optjstring("0")),
                        6803, 1, "22", "43"
                    ),
                    ProgressState("400", "0"),
                    VhsSaleState("SaleStateDone"),
                    "CardSignNo",
                    BountyCommissionState("0", "4"),
                    SurveyPointsState("0", "8000", true),
                    112191L,
                    CoffeeState("0", "0"),
                    WeeklyTaskState(112191L, "1050", "1300")
                ))
            }
        }

        private fun agentClick(menu: SidebarMenu, table: LuaTable) {
            menu.threadError { agentCallback(table) }
        }

        private fun agentCallback(table: LuaTable) {
            (table.rawget("AgentClick").optfunction(null) ?: return).call()
        }

        private fun nextItemClick(menu: SidebarMenu, table: LuaTable) {
            menu.threadError { nextItemCallback(table) }
        }

        private fun nextItemCallback(table: LuaTable) {
            (table.rawget("func").optfunction(null) ?: return).call()
        }

        private fun waveSliderCurrent(state: MutableFloatState): Float = state.floatValue

        private fun setWaveSliderCurrent(state: MutableFloatState, value: Float) {
            state.floatValue = value
        }

        private fun waveSliderSet(state: MutableFloatState, value: Float) {
            setWaveSliderCurrent(state, value)
        }

        private fun waveSliderChange(
            menu: SidebarMenu,
            table: LuaTable,
            scale: Float,
            state: MutableFloatState,
            value: Float,
        ) {
            // finishFunc receives the state's current float multiplied by scale, e.g. 0.5 with a
            // scale of 200 gives 100.0.
            menu.threadError { waveSliderFinish(table, scale, state) }
        }

        private fun waveSliderFinish(table: LuaTable, scale: Float, state: MutableFloatState) {
            (table.rawget("finishFunc").optfunction(null) ?: return)
                .call(LuaValue.valueOf((waveSliderCurrent(state) * scale).toDouble()))
        }

        /**
         * Each call builds a fresh state from the "expanded" flag, false by default, so it
         * survives recomposition only if the caller holds it in remember.
         */
        private fun menuListState(table: LuaTable): MutableState<Boolean> =
            mutableStateOf(table.rawget("expanded").optboolean(false))

        private fun menuListValue(state: MutableState<Boolean>): Boolean = state.value

        private fun setMenuListValue(state: MutableState<Boolean>, expanded: Boolean) {
            state.value = expanded
        }

        /**
         * Dismissing always collapses the list, whatever the current value.
         */
        private fun menuListDismiss(state: MutableState<Boolean>) {
            setMenuListValue(state, false)
        }

        @Composable
        private fun menuListContent(table: LuaTable, menu: SidebarMenu, scope: CascadeColumnScope) {
            var index = 1
            val count = table.len().checkint()
            // This loop visits keys 1 through count once each, the same as a for over 1..count; a
            // count below 1 skips it.
            if (1 <= count) {
                while (true) {
                    // Entries whose composeType is exactly "DropdownMenuItems" get the dropdown
                    // renderer, and all others go through ComposeType with the cascade scope; a
                    // missing composeType reads as "" and takes the second path.
                    if (table.rawget(index).checktable().rawget("composeType").optjstring("") == "DropdownMenuItems") {
                        menu.LuaDropdownMenuItems(scope, table.rawget(index).checktable())
                    } else {
                        menu.ComposeType(table.rawget(index).checktable(), scope)
                    }
                    if (index == count) {
                        break
                    } else {
                        index++
                    }
                }
            }
        }
    }

}
