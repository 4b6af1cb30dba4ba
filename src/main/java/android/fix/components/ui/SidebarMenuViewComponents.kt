/*
 * Renders UI components described by Lua tables. Each method reads named fields with rawget, falls
 * back to defaults through the opt* calls, casts userdata to Compose types and passes them to a
 * Compose or local composable. Child tables go back through ComposeType along with the current
 * scope, so components nest. Lua functions stored in a table are called back on user events, with
 * their arguments wrapped by LuaValue.
 */
package android.fix.components.ui

import android.fix.components.data.OfficialNewsListItem
import android.fix.components.theme.AppTheme
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.viewinterop.AndroidView
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue

/**
 * Stateless holder for the table-driven composables; any state lives in remember blocks inside the
 * individual methods.
 */
class SidebarMenu {

    @Composable
    fun ComposeWebView(
        url: String,
        modifier: Modifier = Modifier,
        scrollingEnabled: Boolean = true,
        textZoom: Boolean = true,
        onInit: (() -> Unit)? = null,
        onUnloaded: (() -> Unit)? = null,
    ) {
        // AndroidView runs the factory only once, when the view first enters composition. Because
        // no update lambda is given, a later change to url or the flags does not reach the
        // existing WebView.
        AndroidView(
            factory = { context -> webViewFactory(scrollingEnabled, textZoom, url, onInit, onUnloaded, context) },
            modifier = modifier,
        )
    }

    @Composable
    fun LuaAnimatedContent(table: LuaTable) {
        // A missing field yields the default. Userdata of a different type makes the cast throw
        // ClassCastException.
        val modifier = table.rawget("modifier").optuserdata(Modifier) as Modifier
        // Defaults to 1, the first index of a Lua array, so an unset state shows components[1].
        val targetState = table.rawget("targetState").optint(1)
        val components = table.rawget("components").opttable(null)
        val contentAlignment = table.rawget("contentAlignment").optuserdata(Alignment.TopStart) as Alignment
        AnimatedContent(
            targetState = targetState,
            modifier = modifier,
            transitionSpec = {
                // Slide direction follows whether the state index grows or shrinks
                if (targetState > initialState) {
                    // Here `it` is the full width, so on a change from 1 to 2 the new content
                    // enters from the right and the old content leaves to the left.
                    slideInHorizontally { it } togetherWith slideOutHorizontally { -it }
                } else {
                    slideInHorizontally { -it } togetherWith slideOutHorizontally { it }
                }
            },
            contentAlignment = contentAlignment,
        ) { state ->
            components?.rawget(state)?.opttable(null)?.let { ComposeType(it, this) }
        }
    }

    @Composable
    fun LuaAnimatedVisibility(table: LuaTable) {
        val modifier = table.rawget("modifier").optuserdata(Modifier) as Modifier
        // Defaults to false, so a table without this field keeps its child hidden.
        val visible = table.rawget("visible").optboolean(false)
        val component = table.rawget("component").opttable(null)
        AnimatedVisibility(
            visible = visible,
            modifier = modifier,
        ) {
            component?.let { ComposeType(it, this) }
        }
    }

    @Composable
    fun LuaBanner(table: LuaTable) {
        val list = ArrayList<OfficialNewsListItem>()
        // Walks the array part from 1 to len. An empty table gives the empty range 1..0 and an
        // empty pager, and a non-table entry makes checktable throw.
        for (index in 1..table.len().checkint()) {
            val item = table.rawget(index).checktable()
            val title = item.rawget("title").optjstring("")
            val date = item.rawget("date").optjstring("")
            val description = item.rawget("description").optjstring("")
            val imageUrl = item.rawget("imageUrl").optjstring("")
            val newsUrl = item.rawget("newsUrl").optjstring("")
            // The handler is looked up when the click happens, so Lua can replace it later. It
            // receives the 1-based item index, and the trailing Unit makes the lambda return Unit.
            val onClick = {
                item.rawget("onClick").optfunction(null)?.call(LuaValue.valueOf(index))
                Unit
            }
            // The constructor order (title, description, imageUrl, date, newsUrl) differs from the
            // order the fields are read in.
            list.add(OfficialNewsListItem(title, description, imageUrl, date, newsUrl, onClick))
        }
        NewsPagerCard(list)
    }

    @Composable
    fun LuaBasicTextField(table: LuaTable) {
        val modifier = table.rawget("modifier").optuserdata(Modifier) as Modifier
        // The field is controlled: onValueChange only forwards the text to Lua, so the display
        // changes only when a recomposition supplies a new value.
        val value = table.rawget("value").optjstring("")
        val onValueChange = table.rawget("onValueChange").optfunction(null)
        val enabled = table.rawget("enabled").optboolean(true)
        val readOnly = table.rawget("readOnly").optboolean(false)
        val textStyle = table.rawget("textStyle").optuserdata(TextStyle.Default) as TextStyle
        val singleLine = table.rawget("singleLine").optboolean(false)
        // An explicit maxLines wins. Otherwise singleLine true gives 1 and false gives
        // Int.MAX_VALUE.
        val maxLines = table.rawget("maxLines").optint(if (singleLine) 1 else Int.MAX_VALUE)
        val minLines = table.rawget("minLines").optint(1)
        val keyboardOptions = table.rawget("keyboardOptions").optuserdata(KeyboardOptions.Default) as KeyboardOptions
        val keyboardActions = table.rawget("keyboardActions").optuserdata(KeyboardActions.Default) as KeyboardActions
        val onTextLayout = table.rawget("onTextLayout").optfunction(null)
        val cursorBrush = table.rawget("cursorBrush").optuserdata(SolidColor(Color.Black)) as Brush
        val visualTransformation =
            table.rawget("visualTransformation").optuserdata(VisualTransformation.None) as VisualTransformation
        BasicTextField(
            value = value!!,
            onValueChange = { newValue -> onValueChange?.call(LuaValue.valueOf(newValue)) },
            modifier = modifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            visualTransformation = visualTransformation,
            onTextLayout = { result -> onTextLayout?.call(LuaValue.userdataOf(result)) },
            cursorBrush = cursorBrush,
        )
    }

    @Composable
    fun LuaBox(table: LuaTable) {
        // The default (a rounded clip over the container colour) is built on every call, even when
        // the table supplies its own modifier.
        val modifier = table.rawget("modifier").optuserdata(
            Modifier.clip(AppTheme.shape.r350).background(AppTheme.colors.container)
        ) as Modifier
        val contentAlignment = table.rawget("contentAlignment").optuserdata(Alignment.TopStart) as Alignment
        Box(
            modifier = modifier,
            contentAlignment = contentAlignment,
            propagateMinConstraints = table.rawget("propagateMinConstraints").optboolean(false),
        ) {
            // Only the array entries become children; named fields such as modifier are skipped by
            // this loop.
            for (index in 1..table.len().checkint()) {
                val item = table.rawget(index).checktable()
                ComposeType(item!!, this)
            }
        }
    }

    @Composable
    fun LuaButton(table: LuaTable) {
        // With no remember key, the label is read from the table only once. A later change to the
        // table's text is ignored while this button stays in composition.
        var text by remember { mutableStateOf(table.rawget("text").optjstring("")) }
        val isWeight = table.rawget("isWeight").optboolean(true)
        AButton(
            text = text,
            onClick = {
                // A string returned by the Lua handler becomes the new label
                val result = table.rawget("onClick").optfunction(null)?.call()
                if (result != null && result.isstring()) {
                    text = result.tojstring()
                }
            },
            isWeight = isWeight,
        )
    }

    @Composable
    fun LuaCheckBox(table: LuaTable) {
        // The initial value comes from isCheck and is read once. On a change, the state flips
        // before Lua is called, so the box toggles even when no handler is set.
        var isChecked by remember { mutableStateOf(table.rawget("isCheck").optboolean(false)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = isChecked,
                onCheckedChange = { checked ->
                    isChecked = checked
                    table.rawget("onCheckedChange").optfunction(null)?.call(LuaValue.valueOf(checked))
                },
                colors = CheckboxDefaults.colors(checkedColor = AppTheme.colors.primary),
            )
            Text(
                text = table.rawget("text").checkjstring(),
                color = AppTheme.colors.onSurfaceVariant,
                style = AppTheme.typography.titleSmall,
            )
        }
    }
}
