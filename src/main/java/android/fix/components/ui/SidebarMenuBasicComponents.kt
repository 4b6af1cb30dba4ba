/*
 * Builds sidebar and menu UI in Jetpack Compose from Lua tables created with LuaJ. ComposeType is
 * the entry point. It reads a table's composeType string and passes the table to the matching
 * composable, which reads its settings from table fields and falls back to defaults. Each table
 * rendered this way gets an update function that swaps the table held in Compose state, so Lua
 * code can redraw the component by calling it with a new table. Callbacks stored in a table's func
 * field run on click, or, in AsynchronousConversion, once per table from a launched coroutine.
 */
package android.fix.components.ui

import android.fix.components.luacomposelib.spacedArrangement
import android.fix.components.theme.AppTheme
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import coil.compose.SubcomposeAsyncImage
import kotlinx.coroutines.launch
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import org.luaj.vm2.lib.OneArgFunction

/**
 * Holds the composables as member functions, so callers need an instance to call them; the class
 * itself has no fields.
 */
class SidebarMenu {

    @Composable
    fun AButton(
        modifier: Modifier = Modifier,
        text: String,
        icon: Int? = null,
        onClick: () -> Unit,
        isWeight: Boolean = true,
    ) {
        // Modifier order matters here. Clipping before clickable keeps the press indication inside
        // the rounded shape, the background fills the clipped area, and padding comes last so the
        // 10 dp inset is still part of the clickable area.
        Row(
            modifier = modifier
                .clip(AppTheme.shape.r200)
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable(onClick = onClick)
                .background(AppTheme.colors.primary, RectangleShape)
                .padding(10.dp),
            horizontalArrangement = AppTheme.spacedArrangement(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null icon the button shows only the text.
            if (icon != null) {
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(AppTheme.size.icon),
                    tint = AppTheme.colors.secondaryContainer,
                )
            }
            // When isWeight is true, the text takes the width left after the icon, so centered
            // alignment centers it within the button. When it is false, the row is only as wide as
            // its content.
            Text(
                text = text,
                modifier = if (isWeight) Modifier.weight(1f) else Modifier,
                color = AppTheme.colors.container,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.titleSmall,
            )
        }
    }

    @Composable
    fun AIcon(table: LuaTable) {
        // Each field falls back to a default when it is absent from the table; an absent url gives
        // an empty string as the image model.
        val url = table.rawget("url").optjstring("")
        val drawable = table.rawget("drawable").optuserdata(null)
        // Size defaults to the theme's s48 dp value truncated to an Int, and shape to a 6 dp
        // corner radius.
        val size = table.rawget("size").optint(AppTheme.size.s48.value.toInt())
        val shape = table.rawget("shape").optint(6)
        // Size and shape are used only to build this default modifier, so a table that supplies
        // its own modifier ignores both.
        val modifier = table.rawget("modifier")
            .optuserdata(Modifier.size(size.dp).clip(RoundedCornerShape(shape.dp))) as Modifier
        // Only clickable when the Lua table provides a callback
        val hasFunc = !table.rawget("func").isnil()
        // func is looked up again at click time, so a replaced callback is the one that runs.
        // Whether clicks are enabled still depends on func being present at the last composition.
        SubcomposeAsyncImage(
            model = url,
            contentDescription = stringResource(2131951676),
            modifier = modifier.clickable(enabled = hasFunc) { table.rawget("func").call() },
            error = {
                if (drawable is Drawable) {
                    BitmapDrawableImage(drawable)
                }
            },
        )
    }

    @Composable
    fun AText(table: LuaTable) {
        // These fields must hold Compose objects wrapped as userdata, because the casts throw when
        // a field holds userdata of another type.
        val modifier = table.rawget("modifier").optuserdata(Modifier) as Modifier
        val color = table.rawget("color").optuserdata(AppTheme.colors.primary) as Color
        val style = table.rawget("style").optuserdata(AppTheme.typography.titleSmall) as TextStyle
        // An unspecified font size leaves the size from style in effect.
        val fontSize = table.rawget("fontSize").optuserdata(TextUnit.Unspecified) as TextUnit
        // Int.MAX_VALUE puts no limit on line count, and minLines defaults to one.
        val maxLines = table.rawget("maxLines").optint(Int.MAX_VALUE)
        val minLines = table.rawget("minLines").optint(1)
        val textAlign = table.rawget("textAlign").optuserdata(null) as TextAlign?
        val hasFunc = !table.rawget("func").isnil()
        // text is required: checkjstring raises a LuaError when the field is missing or is not a
        // string.
        Text(
            text = table.rawget("text").checkjstring(),
            modifier = modifier.clickable(enabled = hasFunc) { table.rawget("func").call() },
            color = color,
            fontSize = fontSize,
            textAlign = textAlign,
            maxLines = maxLines,
            minLines = minLines,
            style = style,
        )
    }

    @Composable
    fun AsynchronousConversion(table: LuaTable) {
        val state = remember { mutableStateOf(Unit) }
        val scope = rememberCoroutineScope()
        // Keyed on the table, so func runs once for each table instance and runs again only when a
        // different table is passed in.
        LaunchedEffect(table) {
            scope.launch { table.rawget("func").call() }
        }
    }

    @Composable
    fun BitmapDrawableImage(bitmapDrawable: Drawable, modifier: Modifier = Modifier) {
        // The drawable is converted on every composition, because the bitmap is not remembered.
        val bitmap = bitmapDrawable.toBitmap()
        Image(bitmap.asImageBitmap(), null, modifier)
    }

    @Composable
    fun ComposeType(luaTable: LuaTable, vScope: Any) {
        // composeType is read from the table first passed in, so a table pushed through update
        // redraws in the same branch even if its own composeType differs.
        val composeType = luaTable.rawget("composeType").optjstring("")
        // Keyed by type and table identity so a replaced table gets its own state
        key("$composeType${System.identityHashCode(luaTable)}") {
            // The key depends only on the original table, so state written by update lasts across
            // recompositions until the caller passes a different table.
            val state = remember { mutableStateOf(luaTable) }
            // Lets Lua push a new table to redraw this component
            luaTable.set("update", object : OneArgFunction() {
                override fun call(arg: LuaValue): LuaValue {
                    // A non-table argument makes checktable raise a LuaError and leaves the state
                    // unchanged.
                    state.value = arg.checktable()
                    return NIL
                }
            })
            val value = state.value
            // contentLua receives the current table and vScope before the type-specific component
            // is drawn.
            contentLua(value, vScope)
            // A missing composeType (the empty default) or an unknown one falls to the else
            // branch, which shows a fixed placeholder text. Icon and Text go to AIcon and AText
            // above, and Menu passes false with an empty callback.
            when (composeType) {
                "WaveSlider" -> LuaWaveSlider(value)
                "ScrollBar" -> LuaScrollBar(value)
                "Slider" -> LuaSlider(value)
                "Spacer" -> LuaSpacer(value)
                "Switch" -> LuaSwitch(value)
                "TextNumberButton" -> LuaTextNumberButton(value)
                "Expandable" -> LuaExpandable(value)
                "KonfettiView" -> LuaKonfetti(value)
                "LazyColumn" -> LuaLazyColumn(value)
                "AnimatedContent" -> LuaAnimatedContent(value)
                "BasicTextField" -> LuaBasicTextField(value)
                "Setting" -> LuaSetting(value)
                "MenuList" -> MenuList(value)
                "DropdownMenuItem" -> LuaDropdownMenuItem(value)
                "UserItem" -> LuaUserItem(value)
                "Surface" -> LuaSurface(value)
                "Box" -> LuaBox(value)
                "Row" -> LuaRow(value)
                "Chip" -> LuaChip(value)
                "Icon" -> AIcon(value)
                "Menu" -> ServerTypeItem(value, false, { })
                "Text" -> AText(value)
                "RailMenu" -> SidebarMenuShow(value)
                "AnimatedVisibility" -> LuaAnimatedVisibility(value)
                "NumberButton" -> LuaNumberButton(value)
                "TextFiled" -> LuaTextFiled(value)
                "UserLabCard" -> LuaUserLabCard(value)
                "NextItem" -> LuaUserNextItem(value)
                "CheckBox" -> LuaCheckBox(value)
                "LazyRow" -> LuaLazyRow(value)
                "LazyVerticalGrid" -> LuaLazyVerticalGrid(value)
                "Banner" -> LuaBanner(value)
                "Button" -> LuaButton(value)
                "Column" -> LuaColumn(value)
                "ConstraintLayout" -> LuaConstraintLayout(value)
                else -> Text("\u672a\u5b9e\u73b0\u7684\u529f\u80fd")
            }
        }
    }
}
