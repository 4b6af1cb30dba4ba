/*
 * Provides Compose building blocks for a floating overlay: a small animated bar, a round icon that
 * drags and expands the overlay window, and integer and text input rows. The icon shares one
 * WindowManager.LayoutParams object with its caller. Dragging changes that object's x and y. A
 * click rewrites its x, width and flags through adjustFloatingIconLayout. Each change is pushed to
 * FloatingManager.updateViewLayout. NumberButton keeps its own text state and clamps every step
 * and typed value to its range, and TextNumberButton places it beside a label.
 */
package android.fix.components.window

import android.annotation.SuppressLint
import android.content.Context
import android.ext.Tools
import android.fix.R
import android.fix.components.theme.AppTheme
import android.fix.floating.FloatingManager
import android.view.WindowManager

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import org.luaj.vm2.LuaTable

/**
 * Draws a 64 by 4 dp rounded bar. When backgroundCycle is set, a three-stop gradient sweeps back
 * and forth across it. Otherwise the bar is a solid firstColor, drawn as a gradient of two equal
 * stops.
 */
@Composable
fun AnimatedBox(
    modifier: Modifier = Modifier,
    backgroundCycle: Boolean = false,
    firstColor: Color = AppTheme.colors.primary,
    lastColor: Color = AppTheme.colors.secondaryContainer,
) {
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // x rises from 0 to 1 over 1000 ms, then jumps back to 0 and repeats.
    val x by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = FastOutLinearInEasing),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )
    Box(
        modifier = modifier
            .size(64.dp, 4.dp)
            .background(
                brush = if (backgroundCycle) {
                    val factor = 0.5f
                    // Folds x into a triangle wave that peaks at x = 0.5. For example, x = 0.25
                    // gives 0.5, x = 0.5 gives 1, and x = 0.75 gives 0.5 again, so the sweep goes
                    // out and comes back within each cycle.
                    val normalizedValue =
                        if (x < factor) x / factor else (1f - x) / factor
                    // The gradient spans 128 pixels centred at normalizedValue * 128. At 0 it runs
                    // from -64 to 64, and at 1 it runs from 64 to 192, which moves the highlight
                    // across the bar.
                    Brush.linearGradient(
                        colors = listOf(
                            firstColor,
                            lastColor,
                            firstColor
                        ),
                        start = Offset(
                            x = normalizedValue * 128f - 64f,
                            y = 0.0f
                        ),
                        end = Offset(
                            x = normalizedValue * 128f + 64f,
                            y = 0.0f
                        )
                    )
                } else Brush.linearGradient(
                    listOf(firstColor, firstColor)
                ),
                shape = RoundedCornerShape(4.dp)
            )
    )
}


/**
 * Shows the icon given by the Lua layout table inside a bordered circle. Dragging moves the
 * overlay window, and a tap hands the shared params to adjustFloatingIconLayout.
 */
@Composable
fun FloatingMiniIcon(
    context: Context,
    layTable: LuaTable,
    mWindowManager: FloatingManager?,
    floatingView: ComposeView?,
    mParams: WindowManager.LayoutParams?,
    onToggle: (Boolean) -> Unit,
) {

    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .wrapContentSize()
            .clip(CircleShape)
            .border(2.dp, colors.primary, CircleShape)
            .pointerInput(Unit) {
                // Dragging moves the floating window by the drag offset
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    // With null params, a drag is consumed but the window does not move.
                    if (mParams != null) {
                        mParams.x += dragAmount.x.toInt()
                        mParams.y += dragAmount.y.toInt()
                        mWindowManager?.updateViewLayout(floatingView, mParams)
                    }
                }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // This ends in onToggle(false), so the caller is told the toggle is off after each
                // tap.
                adjustFloatingIconLayout(mParams, onToggle, context, mWindowManager, floatingView)
            }
            .padding(2.dp)
    ) {

        // Reads main.icon from the Lua table. If main is missing, an empty table is used, and if
        // icon is missing, the model falls back to an empty string.
        AsyncImage(
            model = layTable["main"].opttable(LuaTable()).get("icon").optjstring(""),
            contentDescription = stringResource(R.string.disable_floating_window),
            modifier = Modifier.size(AppTheme.size.s48),
        )
    }

}


/**
 * Returns the screen width in dp from the current configuration. Composables that call it
 * recompose when the configuration changes.
 */
@Composable
fun getScreenWidth(): Int {
    return LocalConfiguration.current.screenWidthDp
}

/**
 * Recomputes the window's x and width from the display size and orientation, replaces its flags,
 * applies the layout, and then reports false through onToggle.
 */
private fun adjustFloatingIconLayout(
    params: WindowManager.LayoutParams?,
    onToggle: (Boolean) -> Unit,
    context: Context,
    windowManager: FloatingManager?,
    floatingView: ComposeView?
) {
    params?.apply {
        var x = this.x
        // Display metrics come from Tools.getContext(), while orientation is read from the context
        // argument.
        val displayMetrics = android.util.DisplayMetrics()
        (Tools.getContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            displayMetrics
        )
        var width = displayMetrics.widthPixels
        // Portrait example with widthPixels 1080: the threshold is 1080 / 3.5, about 308.6. Any x
        // past it snaps to 25, and width becomes 1030.
        if (displayMetrics.widthPixels / 3.5 < x)
            x = 25
        width -= 50
        if (context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // This compares the original this.x, not the local x that may already be 25. Landscape
            // example with widthPixels 2400: an x above 750 becomes 1200. An x between about 685.7
            // and 750 keeps the 25 from the portrait check. Width becomes 1200, which overrides
            // the earlier width minus 50.
            if (displayMetrics.widthPixels / 3.2 < this.x)
                x = displayMetrics.widthPixels / 2
            width = displayMetrics.widthPixels / 2
        }
        this.x = x
        // The flags are assigned, not OR-ed, so any flags set on params before this call are
        // dropped.
        this.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        this.width = width
        windowManager?.updateViewLayout(floatingView, this)
    }
    // Runs even when params is null.
    onToggle(false)
}

fun vibrate() {
}

@SuppressLint("DiscouragedPrivateApi")
@Composable
fun NumberButton(
    modifier: Modifier = Modifier,
    initValue: Int = 1,
    minValue: Int = 1,
    maxValue: Int = Int.MAX_VALUE,
    incrementValue: Int = 1,
    onValueChange: (Int) -> Unit = {}
) {
    // Holds a TextFieldValue so the cursor position survives edits. Because it is remembered once,
    // later changes to initValue do not reset the field.
    val value = remember { mutableStateOf(TextFieldValue(initValue.toString())) }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(AppTheme.colors.primary)
            .wrapContentWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Text(
            modifier = Modifier
                .clickable {
                    // Text that is empty or not a number counts as minValue, so minus does nothing
                    // in that state.
                    val current = value.value.text.toIntOrNull() ?: minValue
                    // For example, with minValue 1 and incrementValue 5, a current value of 3
                    // steps to -2, which is clamped to 1.
                    if (current > minValue) {
                        // A step past minValue stops at minValue.
                        val newValue = (current.toLong() - incrementValue).coerceAtLeast(minValue.toLong()).toInt()
                        val text = newValue.toString()
                        // Places the cursor after the last digit of the new text.
                        value.value = TextFieldValue(text, TextRange(text.length, text.length))
                        onValueChange(newValue)
                    }
                }
                .padding(horizontal = 10.dp),
            text = "-",
            fontSize = 20.sp,
            color = AppTheme.colors.onPrimary
        )
        // A typed edit is kept only if it parses as an Int within minValue..maxValue, and only
        // then is the callback invoked. Other edits are ignored, so the field keeps its previous
        // text. For example, with a range of 1..10, typing 12 or 0 is rejected.
        BasicTextField(
            value = value.value,
            onValueChange = {
                it.text.toIntOrNull()?.let { confirmedValue ->
                    if (confirmedValue in minValue..maxValue) {
                        value.value = it
                        onValueChange(confirmedValue)
                    }
                }

                if (it.text.isEmpty())
                    value.value = it
            },
            modifier = Modifier
                .widthIn(min = 30.dp)
                .wrapContentWidth()
                .background(Color.Transparent),
            textStyle = LocalTextStyle.current.copy(
                color = AppTheme.colors.onPrimary,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            ),
            singleLine = true
        )
        Text(
            modifier = Modifier
                .clickable {
                    // Empty text counts as minValue, so the first plus press yields minValue +
                    // incrementValue.
                    val current = value.value.text.toIntOrNull() ?: minValue
                    if (current < maxValue) {
                        // A step past maxValue stops at maxValue, counted in Long so it cannot overflow.
                        val newValue = (current.toLong() + incrementValue).coerceAtMost(maxValue.toLong()).toInt()
                        val text = newValue.toString()
                        value.value = TextFieldValue(text, TextRange(text.length, text.length))
                        onValueChange(newValue)
                    }
                }
                .padding(horizontal = 10.dp),
            text = "+",
            fontSize = 20.sp,
            color = AppTheme.colors.onPrimary
        )
    }
}

/**
 * Shows a free-text field on a primary-coloured pill and passes every edit to onValueChange
 * without filtering.
 */
@Composable
fun TextNumber(
    modifier: Modifier = Modifier,
    value: String = "",
    placeholder: String = "",
    onValueChange: (String) -> Unit = {}
) {
    // Seeded from value only on first composition, so later changes to value are not reflected.
    var text by remember { mutableStateOf(value) }
    val shape = AppTheme.shape.r200
    Row(
        modifier = modifier
            .clip(shape)
            .background(AppTheme.colors.primary),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .widthIn(min = 120.dp)
                .padding(2.dp)
                .wrapContentHeight()
                .clip(RoundedCornerShape(4.dp))
                .background(AppTheme.colors.container)
        ) {
            BasicTextField(
                value = text,
                onValueChange = { newText ->
                    onValueChange(newText)
                    text = newText
                },
                modifier = Modifier
                    .background(Color.Transparent)
                    .padding(8.dp),
                textStyle = LocalTextStyle.current.copy(
                    color = AppTheme.colors.primary,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                ),
                singleLine = true,
                visualTransformation = VisualTransformation.None,
                decorationBox = { innerTextField ->
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // The placeholder is drawn only while the text is empty, aligned to the
                        // end and beneath the inner field.
                        if (text.isEmpty()) {
                            Text(
                                placeholder,
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .padding(start = 4.dp),
                                style = AppTheme.typography.titleSmall.copy(
                                    color = AppTheme.colors.onSurfaceVariant,
                                    fontSize = 10.sp
                                )
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }
    }
}

/**
 * Builds a full-width row. The label takes the space left by weight(1f), and a NumberButton at its
 * natural width sits at the end.
 */
@Composable
fun TextNumberButton(
    text: String = "",
    initValue: Int = 1,
    minValue: Int = 1,
    maxValue: Int = Int.MAX_VALUE,
    incrementValue: Int = 1,
    onValueChange: (Int) -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(AppTheme.spacing.s400, AppTheme.spacing.s300),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.s400),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text, modifier = Modifier.weight(1f), color = AppTheme.colors.onSurfaceVariant,
            style = AppTheme.typography.titleSmall
        )
        // Passes every range and step argument through unchanged, so the clamping rules are those
        // of NumberButton.
        NumberButton(
            initValue = initValue,
            minValue = minValue,
            maxValue = maxValue,
            incrementValue = incrementValue,
            onValueChange = onValueChange
        )
    }
}
