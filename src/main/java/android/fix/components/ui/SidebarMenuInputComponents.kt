/*
 * Builds Compose widgets whose settings come from Lua tables. Each composable reads keys with
 * rawget and falls back to defaults where the opt readers are used. Interactive widgets pass user
 * input to handler methods of this class along with the same table. Values the user can change are
 * held in remember state that is seeded once from the table, so later edits to the table do not
 * move a widget already on screen. Keys read with check readers are required, and a wrong-typed
 * value raises a Lua error during composition.
 */
package android.fix.components.ui

import android.fix.R
import android.fix.components.data.BountyCommissionState
import android.fix.components.data.CoffeeState
import android.fix.components.data.EnergyState
import android.fix.components.data.GameRecordState
import android.fix.components.data.ProgressState
import android.fix.components.data.SurveyPointsState
import android.fix.components.data.VhsSaleState
import android.fix.components.data.WeeklyTaskState
import android.fix.components.theme.AppTheme
import android.fix.components.ui.cascade.CascadeDropdownMenu
import android.fix.components.ui.cascade.rememberCascadeState
import android.fix.components.ui.waveslider.WaveSlider
import android.fix.components.ui.waveslider.WaveSliderDefaults
import android.fix.components.window.TextNumber
import android.fix.components.window.TextNumberButton
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.luaj.vm2.LuaTable

// Compose widgets whose options are read from Lua tables.
class SidebarMenu {

    /**
     * Toggle bound to the isCheck key. Each tap flips the local state first and then calls
     * switchItem, so the handler receives the value after the flip.
     */
    @Composable
    fun LuaSwitch(table: LuaTable) {
        // This is seeded only on first composition. It starts as false when isCheck is nil, and a
        // non-boolean value raises a Lua error.
        var isCheck by remember { mutableStateOf(table.rawget("isCheck").optboolean(false)) }
        // With no modifier key the switch fills the width. Any value given must be userdata
        // wrapping a Modifier, or the cast fails.
        val modifier = table.rawget("modifier").optuserdata(Modifier.fillMaxWidth()) as Modifier
        // The text key is required, and nil raises a Lua error.
        val text = table.rawget("text").checkjstring()

        TextSwitch(
            modifier = modifier,
            text = text,
            isChecked = isCheck,
            onCheckedChange = {
                isCheck = !isCheck
                switchItem(table, isCheck)
            }
        )
    }


    /**
     * Text field whose contents live in local state seeded from initialString, which is empty when
     * absent. Every edit stores the full new text and passes it to onTextFieldValueChanged.
     */
    @Composable
    fun LuaTextFiled(table: LuaTable) {
        var textString by remember { mutableStateOf(table.rawget("initialString").optjstring("")) }
        // Without a modifier key the field gets 4 dp of padding.
        val modifier =
            table.rawget("modifier").optuserdata(Modifier.padding(4.dp)) as Modifier

        Box(
            modifier = modifier
        ) {
            // Unlike most keys in this class, the label text is read with a check reader and so is
            // required.
            val text = table.rawget("text").checkjstring()

            val valueString = textString

            TextNumber(
                value = valueString,
                label = text,
                onValueChange = {
                    textString = it
                    onTextFieldValueChanged(table, it)
                }
            )
        }
    }

    /**
     * Number picker whose state starts at initialNumber, or 1 when absent. On click the chosen
     * number is stored and then passed to chipClick.
     */
    @Composable
    fun LuaTextNumberButton(table: LuaTable) {
        var currentNumber by remember { mutableIntStateOf(table.rawget("initialNumber").optint(1)) }
        val text = table.rawget("text").optjstring("")

        val number = currentNumber
        // Missing keys default to min 1, max Int.MAX_VALUE and range 1. They reach
        // TextNumberButton unchanged, and nothing here checks that min is at most max.
        val min = table.rawget("min").optint(1)
        val max = table.rawget("max").optint(Int.MAX_VALUE)
        val range = table.rawget("range").optint(1)

        TextNumberButton(
            text = text,
            number = number,
            min = min,
            max = max,
            range = range,
            onClick = {
                currentNumber = it
                chipClick(table, it)
            }
        )
    }

    /**
     * Read-only row: title and content default to empty strings, and nothing is sent back to Lua.
     */
    @Composable
    fun LuaUserItem(table: LuaTable) {
        val modifier = table.rawget("modifier").optuserdata(Modifier) as Modifier
        val title = table.rawget("title").optjstring("")
        val content = table.rawget("content").optjstring("")
        PlayerTodoItem(
            modifier = modifier,
            title = title,
            content = content
        )
    }

    /**
     * Builds a GameRecordState from a few table keys; every other field is a fixed literal. uid
     * defaults to "0", max to "10" and current to "0", and all three are kept as strings.
     */
    @Composable
    fun LuaUserLabCard(table: LuaTable) {
        val uid = table.rawget("uid").optjstring("0")
        val hasAccount = table.rawget("hasAccount").optboolean(false)
        val nickname = table.rawget("nickname").optjstring("")
        val profileUrl = table.rawget("profileUrl").optjstring("")
        val cardUrl = table.rawget("cardUrl").optjstring("https://t.alcy.cc/ycy")
        val max = table.rawget("max").optjstring("10")
        val current = table.rawget("current").optjstring("0")

        // Only the total progress comes from the table; the other energy fields are constants.
        val energy = EnergyState(
            totalEnergyProgress = ProgressState(
                max = max,
                current = current
            ),
            expeditionsDuration = 6803,
            expeditionCompletedCount = 1,
            teapotLevel = "22",
            momotalkUnreadCount = "43"
        )

        val actionPointProgress = ProgressState(max = "400", current = "0")

        val vhsSaleState = VhsSaleState(saleState = "SaleStateDone")
        val bountyCommissionState =
            BountyCommissionState(finishCount = "0", totalCount = "4")
        val surveyPointsState = SurveyPointsState(finishCount = "0", totalCount = "8000", true)
        val cafeStayPointState = CoffeeState(remainPoints = "0", totalPoints = "0")
        val weeklyTaskState =
            WeeklyTaskState(weeklyRefreshTime = 112191, weeklyFreeFinish = "1050", "1300")

        val gameRecordState = GameRecordState(
            hasAccount = hasAccount,
            nickname = nickname,
            server = "Asia",
            uid = uid,
            profileImgUrl = profileUrl,
            bgImgUrl = cardUrl,
            currentProgress = energy,
            ap = actionPointProgress,
            dormProgress = vhsSaleState,
            vhsStoreState = "CardSignNo",
            bountyProgress = bountyCommissionState,
            scheduleProgress = surveyPointsState,
            activityUTCDeadline = 112191,
            cafeProgress = cafeStayPointState,
            weeklyTaskState = weeklyTaskState
        )

        val signText = table.rawget("signText").optjstring("")

        // Remembered once, so the record rebuilt on later recompositions is discarded and the card
        // keeps its first-composition values.
        var recordState by remember { mutableStateOf(gameRecordState) }

        // The callbacks hand the table to userLabCard, userLabCardNarrow and changeServerType, and
        // onNarrow also gets the current record. The table and this instance are passed
        // positionally as the last two arguments.
        UserLabCard(
            gameRecordState = recordState,
            signText = signText,
            onSign = { userLabCard(table) },
            onNarrow = { userLabCardNarrow(table, recordState) },
            changeServerType = { changeServerType(table) },
            table,
            this
        )
    }

    /**
     * Full-width row showing text and a small icon. A click calls userNextItemContent with the
     * table, and hovering shows a hand pointer.
     */
    @Composable
    fun LuaUserNextItem(table: LuaTable) {
        val text = table.rawget("text").optjstring("")

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable { userNextItemContent(table) }
                .padding(
                    horizontal = AppTheme.spacing.s300,
                    vertical = AppTheme.spacing.s300
                ),
            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.s300),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                color = AppTheme.colors.onSurfaceVariant,
                style = AppTheme.typography.titleSmall
            )
            Icon(
                painter = painterResource(R.drawable.ic_mechanical_arms),
                contentDescription = null,
                modifier = Modifier.size(AppTheme.size.iconSmall),
                tint = AppTheme.colors.onSurfaceVariant
            )
        }
    }

    /**
     * The slider keeps its own value, while the label and the content callback see that value
     * multiplied by max. For value 0.5 and max 10, the label ends in ": 5.0" and waveSliderContent
     * receives 5.0.
     */
    @Composable
    fun LuaWaveSlider(table: LuaTable) {
        // value defaults to 0.0 and max to 1.0; both are read as doubles and narrowed to Float.
        var sliderValue by remember { mutableFloatStateOf(table.rawget("value").optdouble(0.0).toFloat()) }
        val max = table.rawget("max").optdouble(1.0).toFloat()

        Column {
            val text = table.rawget("text").optjstring("") + ": ${sliderValue * max}"

            Text(
                text = text,
                style = AppTheme.typography.titleSmall,
                color = AppTheme.colors.onSurfaceVariant
            )

            val value = sliderValue
            // Starts from the library defaults and overrides only three flags: animateWave
            // defaults to true, and both reverse flags default to false.
            val defaultOptions = WaveSliderDefaults.animationOptions()
            val animateWave = table.rawget("animateWave").optboolean(true)
            val animationOptions = defaultOptions.copy(
                reverseDirection = table.rawget("reverseDirection").optboolean(false),
                animateWave = animateWave,
                reverseFlatline = table.rawget("reverseFlatline").optboolean(false)
            )

            // onValueChange only updates local state. Lua is reached through the content lambda,
            // which passes the scaled value.
            WaveSlider(
                value = value,
                onValueChange = {
                    sliderValue = it
                },
                content = {
                    waveSliderContent(table, sliderValue * max)
                },
                animationOptions = animationOptions
            )
        }
    }

    /**
     * Cascading dropdown whose items come from renderMenuList with the same table; a dismiss
     * request closes it.
     */
    @Composable
    fun MenuList(table: LuaTable) {
        val modifier = table.rawget("modifier").optuserdata(Modifier) as Modifier
        // rememberSaveable keeps the open state across recreation, so the expanded key only sets
        // the first value.
        var expanded by rememberSaveable {
            mutableStateOf(table.rawget("expanded").optboolean(false))
        }
        val cascadeState = rememberCascadeState()

        CascadeDropdownMenu(
            expanded = expanded,
            onDismissRequest = {
                expanded = false
            },
            modifier = modifier,
            cascadeState = cascadeState
        ) {
            renderMenuList(table)
        }
    }

}
