/*
 * Turns Lua tables into sidebar UI by reading named entries with luaj's opt and check accessors
 * and passing them, together with AppTheme values, to library composables. Every function follows
 * the same order. It computes the i2 flags and branches on c.O to either call c.R or build the
 * content. It then reuses or rebuilds cached values through c.L and c.i0, keyed on changed inputs,
 * and emits the widget. Finally, if c.r() returns an object, it stores in that object's d field a
 * lambda holding this, the table, i and an integer specific to that function. LuaRow reads its
 * array part as child tables and passes each one to ComposeType, so rows can nest other entries.
 */
package android.fix.components.ui

import android.content.Context
import android.fix.components.theme.AppTheme
import android.fix.components.utils.setting.NightMode
import android.fix.components.utils.setting.SettingsManager
import android.fix.components.window.BaseViewKt

import androidx.compose.material3.b9_2
import androidx.compose.material3.t8_2
import androidx.compose.material3.wa
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import e3.e0_2

import f1.g2_2
import f1.i2_2
import f1.k2_2
import f1.p2_2

import i1.d0_2

import j2.c1_2
import j2.j1_2
import j2.p_2
import j2.u
import j2.v_2
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue

/**
 * Lua-driven composables of the sidebar menu: lazy rows, grids,
 * number buttons, rows, scroll bars, settings, sliders, spacers and surfaces.
 */
class SidebarMenu {

    /**
     * Builds a horizontally scrolling row from the table, where every entry is optional, and
     * registers two separate effect lambdas against the same scrollState.
     */
    fun LuaLazyRow(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(430667172)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i
        val i2 = if (i and 0x30 == 0) y or (if (c.h(this)) 32 else 16) else y

        if (!c.O(i2 and 1, i2 and 0x13 != 18)) {
            c.R()
        } else {
            val scrollState = h1.c0_2.a(0, 0, c, 3)
            val empty = j2.o_2.a

            // The non-short-circuit or calls both c.f and c.h on every pass. Changing it to ||
            // would skip c.h whenever c.f returns true, which alters the sequence of calls the c
            // object sees.
            val changed = c.f(scrollState) or c.h(table)
            var state = c.L()
            // A fresh lambda is built and handed to c.i0 when a change is reported or when c.L()
            // returns the j2.o_2.a value. Otherwise the value returned by c.L() is reused as is.
            if (changed || state === empty) {
                state = luaLazyRowState1(scrollState, table, null)
                c.i0(state)
            }
            v_2.e(c, scrollState, state as ke.e_2<*, *, *>)

            // Missing index or scroll entries read as 0, while values that cannot be read as
            // numbers make optint raise a LuaError.
            val index = table.rawget("index").optint(0)
            val scroll = table.rawget("scroll").optint(0)
            // This second lambda is keyed only on scroll, index and scrollState. It is rebuilt
            // when those numbers change even if the table object is the same, and it ignores edits
            // to other entries.
            val changedScroll = c.d(scroll) or c.d(index) or c.f(scrollState)
            var scrollEffect = c.L()
            if (changedScroll || scrollEffect === empty) {
                scrollEffect = luaLazyRowState2(scroll, index, scrollState, null)
                c.i0(scrollEffect)
            }
            v_2.e(c, scrollState, scrollEffect as ke.e_2<*, *, *>)

            // The padding entry only shapes the default modifier built below. When the table
            // supplies its own modifier userdata, both padding and the container colour are
            // ignored.
            val padding = table.rawget("padding").optint(0)
            val modifier: LuaValue = table.rawget("modifier")
            val container = AppTheme.INSTANCE.getColors(c, 6).getContainer_0d7_KjU()
            val rectangle = e0_2.b
            val rowModifier = modifier.optuserdata(
                f1.f.B(z0.o_2.g(x2.o_2.b, container, rectangle), padding.toFloat())
            ) as x2.r_2
            val paddingDp = table.rawget("contentPadding").optint(0)
            val reverseLayout = table.rawget("reverseLayout").optboolean(false)
            // reverseLayout picks f1.m.b instead of f1.m.a as the default, but an explicit
            // horizontalArrangement entry overrides either choice.
            val defaultArrangement = if (!reverseLayout) f1.m.a else f1.m.b
            val arrangement = table.rawget("horizontalArrangement").optuserdata(defaultArrangement) as f1.i_2
            val alignment = table.rawget("verticalAlignment").optuserdata(x2.c_2.p) as x2.i_2

            // contentPadding is a single number applied to all four sides, so a value of 8 gives
            // (8, 8, 8, 8).
            val paddingValues = f1.b2(paddingDp.toFloat(), paddingDp.toFloat(), paddingDp.toFloat(), paddingDp.toFloat())
            val changedContent = c.h(table) or c.h(this)
            var onScroll = c.L()
            if (changedContent || onScroll === empty) {
                // The final argument 0 distinguishes this callback from the grid's, which passes 1
                // to the same factory.
                onScroll = rowScrollCallback(this, table, 0)
                c.i0(onScroll)
            }

            s8.g_2.c(
                rowModifier, scrollState, paddingValues, reverseLayout, arrangement,
                alignment, null, false, null, onScroll as ke.c_2<*, *>, c, 0, 448
            )
        }

        // If c.r() returns null, the function ends without attaching anything. Otherwise d
        // receives a ShowMenuLambda with the same table and i, tagged 13.
        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 13)
    }

    /**
     * Grid counterpart of LuaLazyRow, with the same two cached effect lambdas but laid out in a
     * fixed number of columns.
     */
    fun LuaLazyVerticalGrid(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(826167906)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i
        val i2 = if (i and 0x30 == 0) y or (if (c.h(this)) 32 else 16) else y

        if (!c.O(i2 and 1, i2 and 0x13 != 18)) {
            c.R()
        } else {
            val gridState: d0_2 = i1.g0_2.a(0, 0, c, 3)
            val empty = j2.o_2.a

            val changed = c.f(gridState) or c.h(table)
            var state = c.L()
            if (changed || state === empty) {
                state = luaLazyGridState1(gridState, table, null)
                c.i0(state)
            }
            v_2.e(c, gridState, state as ke.e_2<*, *, *>)

            val index = table.rawget("index").optint(0)
            val scroll = table.rawget("scroll").optint(0)
            val changedScroll = c.d(scroll) or c.d(index) or c.f(gridState)
            var scrollEffect = c.L()
            if (changedScroll || scrollEffect === empty) {
                scrollEffect = luaLazyGridState2(scroll, index, gridState, null)
                c.i0(scrollEffect)
            }
            v_2.e(c, gridState, scrollEffect as ke.e_2<*, *, *>)

            // Without a column entry the grid uses 3 columns. verticalPadding and
            // horizontalPadding default to 0 and are converted to Float before f1.m.g receives
            // them.
            val column = table.rawget("column").optint(3)
            val vPadding = table.rawget("verticalPadding").optint(0)
            val hPadding = table.rawget("horizontalPadding").optint(0)
            val gridCells = i1.b_2(column)
            val vPaddingDp: f1.k_2 = f1.m.g(vPadding.toFloat())
            val hPaddingDp: f1.k_2 = f1.m.g(hPadding.toFloat())
            val changedContent = c.h(table) or c.h(this)
            var onScroll = c.L()
            if (changedContent || onScroll === empty) {
                // Passes 1 where LuaLazyRow passes 0, so the shared factory receives a different
                // tag from each caller.
                onScroll = rowScrollCallback(this, table, 1)
                c.i0(onScroll)
            }

            me.a_2.b(
                gridCells, null, gridState, null, false, vPaddingDp, hPaddingDp, null, false, null,
                onScroll as ke.c_2<*, *>, c, 0, 922
            )
        }

        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 23)
    }

    /**
     * Number picker whose current value lives in a holder that is created once from initialNumber
     * and kept across passes.
     */
    fun LuaNumberButton(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(-1300891379)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i
        val i2 = if (i and 0x30 == 0) y or (if (c.h(this)) 32 else 16) else y

        if (!c.O(i2 and 1, i2 and 0x13 != 18)) {
            c.R()
        } else {
            val empty = j2.o_2.a
            var remembered = c.L()
            // The holder is built only when c.L() returns the j2.o_2.a value. Later changes to
            // initialNumber in the table therefore do not reset a number already held.
            if (remembered === empty) {
                val initialNumber = table.rawget("initialNumber").optint(1)
                val holder = j1_2(initialNumber)
                c.i0(holder)
                remembered = holder
            }
            val state = remembered as c1_2
            val modifier = table.rawget("modifier").optuserdata(x2.o_2.b) as x2.r_2
            val number = luaNumberButtonLambda161(state)
            // min defaults to 1, max to Int.MAX_VALUE and the range entry to 1. All three go
            // straight to NumberButton without any check that min is below max.
            val min = table.rawget("min").optint(1)
            val max = table.rawget("max").optint(Int.MAX_VALUE)
            val range = table.rawget("range").optint(1)
            val changed = c.h(this) or c.h(table)
            var onChange = c.L()
            // The change callback captures the holder, so rebuilding it after a table change keeps
            // the same stored number.
            if (changed || onChange === empty) {
                onChange = numberButtonCallback(this, state, table, 0)
                c.i0(onChange)
            }

            BaseViewKt.NumberButton(modifier, number, min, max, range, onChange as ke.c_2<*, *>, c, 0, 0)
        }

        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 3)
    }

    /**
     * Horizontal container styled from the theme that emits each element of the table's array part
     * as a child. It receives a click lambda, flagged by whether a func entry exists.
     */
    fun LuaRow(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(1646224312)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i
        val i2 = if (i and 0x30 == 0) y or (if (c.h(this)) 32 else 16) else y

        if (!c.O(i2 and 1, i2 and 0x13 != 18)) {
            c.R()
        } else {
            val padding = table.rawget("padding").optint(0)
            val modifier: LuaValue = table.rawget("modifier")

            // The default modifier chain uses the theme's R350 shape and container colour, then
            // calls f1.f.B with the padding value on both sides of a fixed 4f step. A modifier
            // entry in the table replaces this whole chain.
            val r350 = AppTheme.INSTANCE.getShape(c, 6).getR350()
            val bgColor = z0.o_2.g(
                b3.i_2.c(x2.o_2.b, r350),
                AppTheme.INSTANCE.getColors(c, 6).getContainer_0d7_KjU(), e0_2.b
            )
            val paddingDp = padding.toFloat()
            val baseModifier = b3.i_2.c(
                f1.f.B(f1.f.B(bgColor, paddingDp), 4f),
                AppTheme.INSTANCE.getShape(c, 6).getR350()
            )
            val finalModifier = f1.f.B(baseModifier, paddingDp)
            val chainModifier = modifier.optuserdata(finalModifier) as x2.r_2

            val alignment = table.rawget("verticalAlignment").optuserdata(x2.c_2.p) as x2.i_2
            val arrangement = table.rawget("horizontalArrangement").optuserdata(f1.m.a) as f1.i_2
            // Only the presence of func is checked here. The resulting boolean goes to z0.o_2.l
            // beside the click lambda, so a row without func still gets the lambda, paired with
            // false.
            val hasFunc = !table.rawget("func").isnil()
            val changed = c.h(this) or c.h(table)
            var onClick = c.L()
            if (changed || onClick === j2.o_2.a) {
                onClick = rowFuncCallback(this, table, 2)
                c.i0(onClick)
            }
            val clickModifier = z0.o_2.l(chainModifier, hasFunc, null, null, onClick as ke.a_2<*>, 14)

            val measurePolicy: i2_2 = g2_2.a(arrangement, alignment, c, 0)
            val l = c.T
            // Folds the 64-bit c.T into an Int by xoring its two halves. For example, for
            // 0x0000000100000002 the upper half 1 xored into the lower half 2 gives 3.
            val hash = (l xor (l ushr 32)).toInt()
            val localMap = c.l()
            val contentModifier = x2.a_2.c(c, clickModifier)
            val factory = y3.g_2.b

            // Emit the layout node, or reuse the existing one
            c.b0()
            if (c.S) {
                c.k(factory)
            } else {
                c.l0()
            }
            v_2.B(c, measurePolicy, y3.g_2.f_2)
            v_2.B(c, localMap, y3.g_2.e)
            v_2.t(c, hash, y3.g_2.g)
            v_2.x(c, y3.g_2.h)
            v_2.B(c, contentModifier, y3.g_2.d)
            c.X(-1306202568)

            // Children are the table's array part from index 1 to its length, so an empty table
            // emits none. Any element that is not a table makes checktable raise a LuaError, which
            // stops the loop.
            val childCount = table.len().checkint()
            for (idx in 1..childCount) {
                val child = table.rawget(idx).checktable()
                // i2 is shifted left by 3 and masked with 0x380, then 0x30 is set, before being
                // passed as each child's flag argument.
                ComposeType(child, k2_2.a, c, i2 shl 3 and 0x380 or 0x30)
            }
            // Keep these two c.p calls after the loop and in this order, false then true,
            // mirroring the c.X and c.b0 calls made before the children.
            c.p(false)
            c.p(true)
        }

        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 18)
    }

    /**
     * Draws a scroll bar tied to a scrollState supplied by Lua. Unlike the others, its flag
     * computation checks only c.h(table), not c.h(this).
     */
    fun LuaScrollBar(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(-1308550044)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i

        if (!c.O(y and 1, y and 3 != 2)) {
            c.R()
        } else {
            // scrollState is required. A nil or non-userdata value makes checkuserdata raise a
            // LuaError, and userdata of another type fails the cast to z0.b2.
            val scrollState = table.rawget("scrollState").checkuserdata() as z0.b2
            val modifier = table.rawget("modifier").optuserdata(x2.o_2.b) as x2.r_2
            ScrollBarKt.ScrollBar_5i5VNMo(scrollState, modifier, null, 0.0f, 0.0f, 0L, 0L, 0.0f, 0.0f, 0L, c, 0, 1020)
        }

        val block = c.r() ?: return
        // Attaches a composableCallback tagged 1 instead of a ShowMenuLambda.
        block.d = composableCallback(this, table, i, 1)
    }

    /**
     * Settings group with a fixed title. The table is not read here and only travels to the lambda
     * attached at the end.
     */
    fun LuaSetting(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(-713139282)
        val y = if (i and 0x30 == 0) i or (if (c.h(this)) 32 else 16) else i

        if (!c.O(y and 1, y and 0x11 != 16)) {
            c.R()
        } else {
            // The Context comes from c.j with AndroidCompositionLocals_androidKt.b. nightMode is
            // read from SettingsManager on every pass and handed, together with the Context, to
            // the content lambda.
            val context = c.j(AndroidCompositionLocals_androidKt.b) as Context
            val settings = SettingsManager.INSTANCE.getSettings()
            val title = "悬浮窗"
            val flag: NightMode = settings.nightMode
            val content = r2.e_2.c(-942354448, settingsContent(this, context, flag), c)

            SettingsGroupKt.SettingsGroup(title, false, null, content, c, 3078, 6)
        }

        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 0)
    }

    /**
     * Labelled slider whose value is held in a float holder created from the value entry and kept
     * across passes.
     */
    fun LuaSlider(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(895311891)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i
        val i2 = if (i and 0x30 == 0) y or (if (c.h(this)) 32 else 16) else y

        if (!c.O(i2 and 1, i2 and 0x13 != 18)) {
            c.R()
        } else {
            val empty = j2.o_2.a
            var remembered = c.L()
            if (remembered === empty) {
                // value is read only when the holder is first created, and a missing value starts
                // the slider at 0.0.
                val initialValue = table.rawget("value").optdouble(0.0).toFloat()
                val holder = j2.i1_2(initialValue)
                c.i0(holder)
                remembered = holder
            }
            val state = remembered as j2.b1_2

            val columnPolicy: f1.a0_2 = f1.z.a(f1.m.c, x2.c_2.v, c, 0)
            val l = c.T
            val hash = (l xor (l ushr 32)).toInt()
            val localMap = c.l()
            val modifierStack = x2.a_2.c(c, x2.o_2.b)
            val factory = y3.g_2.b

            // Emit the column node, or reuse the existing one
            c.b0()
            if (c.S) {
                c.k(factory)
            } else {
                c.l0()
            }
            v_2.B(c, columnPolicy, y3.g_2.f_2)
            v_2.B(c, localMap, y3.g_2.e)
            v_2.t(c, hash, y3.g_2.g)
            v_2.x(c, y3.g_2.h)
            v_2.B(c, modifierStack, y3.g_2.d)

            // The label joins the text entry and the current value. For example, text "Speed"
            // gives "Speed: " followed by whatever luaSliderLambda141 returns.
            val label = table.rawget("text").optjstring("") + ": " + luaSliderLambda141(state)
            val style: j4.n0_2 = AppTheme.INSTANCE.getTypography(c, 6).getTitleSmall()
            val color = AppTheme.INSTANCE.getColors(c, 6).getOnSurfaceVariant_0d7_KjU()

            wa.b(
                label, null, color, 0L, null, null, null, 0L, null, null, 0L, 0,
                false, 0, 0, null, style, c, 0, 0, 131066
            )

            val value = luaSliderLambda141(state)
            var onValueChange = c.L()
            // Only the holder is captured here, so this lambda is created once and never rebuilt.
            // onChange below, by contrast, is rebuilt whenever this or the table changes.
            if (onValueChange === empty) {
                onValueChange = sliderValueCallback(state, 1)
                c.i0(onValueChange)
            }
            val changed = c.h(this) or c.h(table)
            var onChange = c.L()
            if (changed || onChange === empty) {
                onChange = sliderChangeCallback(this, table, state, 0)
                c.i0(onChange)
            }
            val thumb = `ComposableSingletons$SidebarMenuKt`.INSTANCE.`getLambda$_1945727674$app_release`()
            // The slider range comes from the table's min and max, 0 to 1 when they are absent.
            val range = qe.a_2(table.rawget("min").optdouble(0.0).toFloat(), table.rawget("max").optdouble(1.0).toFloat())

            t8_2.e(
                value, onValueChange as ke.c_2<*, *>, null, false, onChange as ke.a_2<*>, null, null, 0,
                null, thumb, range, c, 0x30000030, 0, 0x1EC
            )
            // This call must stay after the slider so that both the label and the slider fall
            // between it and the earlier c.b0.
            c.p(true)
        }

        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 19)
    }

    /**
     * Empty space sized by the height and width entries, both defaulting to 0.
     */
    fun LuaSpacer(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(176366238)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i

        if (!c.O(y and 1, y and 3 != 2)) {
            c.R()
        } else {
            val modifier: LuaValue = table.rawget("modifier")
            val rawHeight = table.rawget("height").optint(0).toFloat()
            val heightModifier = p2_2.c(x2.o_2.b, rawHeight)
            val rawWidth = table.rawget("width").optint(0)
            val finalModifier = p2_2.p(heightModifier, rawWidth.toFloat())
            // A modifier entry replaces the computed size modifier entirely, so height and width
            // are ignored when it is present.
            val resolved = modifier.optuserdata(finalModifier) as x2.r_2
            f1.f.g(c, resolved)
        }

        val block = c.r() ?: return
        // Tagged 4 with composableCallback, as LuaScrollBar uses 1.
        block.d = composableCallback(this, table, i, 4)
    }

    /**
     * Container whose shape, colours, elevations and optional border come from the table, with its
     * content produced by surfaceContent.
     */
    fun LuaSurface(table: LuaTable, p: p_2, i: Int) {
        val c = p as u
        c.Z(687592651)
        val y = if (i and 6 == 0) i or (if (c.h(table)) 4 else 2) else i
        val i2 = if (i and 0x30 == 0) y or (if (c.h(this)) 32 else 16) else y

        if (!c.O(i2 and 1, i2 and 0x13 != 18)) {
            c.R()
        } else {
            val modifier = table.rawget("modifier").optuserdata(x2.o_2.b) as x2.r_2
            val shape = table.rawget("shape").optuserdata(e0_2.b) as e3.x0_2
            val color: LuaValue = table.rawget("color")

            // The color entry is resolved through a5.w_2.f with the theme's surface colour as the
            // first argument, and the result's a field becomes the target colour.
            val targetColor = (a5.w_2.f(
                AppTheme.INSTANCE.getColors(c, 6).getSurface_0d7_KjU(),
                color,
                "null cannot be cast to non-null type androidx.compose.ui.graphics.Color"
            ) as e3.w_2).a
            // The target colour passes through w0.b1_2.b, and the background uses the value that
            // call returns rather than targetColor itself.
            val bgColor = (w0.b1_2.b(targetColor, null, null, c, 0, 14).value as e3.w_2).a

            // Without a contentColor entry the theme's text colour is used, so content stays readable
            // on the surface.
            val contentColor = (a5.w_2.f(
                AppTheme.INSTANCE.getColors(c, 6).getOnSurfaceVariant_0d7_KjU(),
                table.rawget("contentColor"),
                "null cannot be cast to non-null type androidx.compose.ui.graphics.Color"
            ) as e3.w_2).a

            // Elevations are whole numbers defaulting to 0, converted to Float for b9_2.a.
            val tonalElevation = table.rawget("tonalElevation").optint(0)
            val shadowElevation = table.rawget("shadowElevation").optint(0)
            val borderValue = table.rawget("border").optuserdata(null)
            // A missing border gives null, and so does userdata of any other type, because as?
            // yields null instead of throwing.
            val border = borderValue as? z0.v_2
            val content = r2.e_2.c(-687888560, surfaceContent(this, table, 2), c)

            b9_2.a(
                modifier, shape, bgColor, contentColor, tonalElevation.toFloat(),
                shadowElevation.toFloat(), border, content, c, 0xC00000, 0
            )
        }

        val block = c.r() ?: return
        block.d = ShowMenuLambda(this, table, i, 14)
    }

}
