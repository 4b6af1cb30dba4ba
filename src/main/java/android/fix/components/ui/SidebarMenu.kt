/*
 * Bridges Compose UI events and recomposition to Lua tables from LuaJ through static helpers in
 * the companion object. There are three main kinds of helper. Recomposition restarters call one of
 * the menu's composables again, passing `changed or 1` through v_2.E. Event handlers may first
 * update a state object's value, then wrap the table or function in an action object and hand it
 * to menu.threadError. Action bodies read the table's "func" entry and call it, sometimes with an
 * argument taken from the event or the state. The public functions only forward to private ones,
 * so the private naming stays internal while other classes get readable entry points. There is
 * also a WebView factory and a chooser for animated content transitions.
 */
package android.fix.components.ui

import android.content.Context
import android.fix.components.luacomposelib.FunctionValueAction
import android.fix.components.luacomposelib.IntValueCallback
import android.fix.components.luacomposelib.TableIntAction
import android.graphics.drawable.Drawable
import android.webkit.WebView
import j2.d1_2
import j2.p_2
import j2.v_2
import j4.k0_2
import java.util.concurrent.ExecutorService
import org.luaj.vm2.LuaFunction
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import org.luaj.vm2.lib.jse.CoerceJavaToLua
import u7.a0_2
import w0.c0_2
import w0.g0_2
import w0.o_2
import x2.r_2

/**
 * The class body holds only the companion object. executor and onLoad are kept as private
 * properties; onSelection is a constructor parameter only, with no property behind it.
 */
class SidebarMenu(
    private val executor: ExecutorService?,
    private val onLoad: (Any?) -> Unit,
    onSelection: (Any?) -> Unit
) {

    companion object {

        // Static entry points called by the lambda classes of this menu.

        @JvmStatic
        fun recomposeSlider(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaSlider$lambda$149`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun onBannerClick(menu: SidebarMenu, table: LuaTable, index: Int): Unit {
            // The banner index travels with the table so the eventual Lua call can receive it.
            return `LuaBanner$lambda$251$lambda$250`(menu, table, index)
        }

        @JvmStatic
        fun onTextFieldValueChange(function: LuaFunction?, menu: SidebarMenu, value: k0_2): Unit {
            return `LuaBasicTextField$lambda$34$lambda$33`(function, menu, value)
        }

        @JvmStatic
        private fun `AButton$lambda$152`(
            menu: SidebarMenu, modifier: r_2?, text: String?, icon: Int?, onClick: (() -> Unit)?,
            enabled: Boolean, changed: Int, defaults: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            // Bit 0 of changed is forced on before v_2.E; for example, changed 6 becomes 7 and 7
            // stays 7. defaults is passed through untouched.
            menu.AButton(modifier, text, icon, onClick, enabled, composer, v_2.E(changed or 1), defaults)
        }

        @JvmStatic
        private fun `AIcon$lambda$108$lambda$107`(menu: SidebarMenu, table: LuaTable): Unit {
            // The click does not call Lua directly; it wraps the table in a LuaTableAction and
            // gives it to threadError. The text and column handlers use the same route with other
            // numeric codes.
            menu.threadError(LuaTableAction(table, 6))
        }

        @JvmStatic
        private fun `AIcon$lambda$108$lambda$107$lambda$106`(table: LuaTable): Unit {
            // rawget reads func without consulting the table's metatable, so a func supplied only
            // through __index is not seen. A nil func makes the click a no-op.
            if (table.rawget("func").isnil()) {
                return
            }
            // checkfunction raises a LuaError when func holds a non-function value. The function
            // gets no arguments and its results are dropped.
            table.rawget("func").checkfunction().call()
        }

        @JvmStatic
        private fun `AIcon$lambda$109`(
            image: Any?, menu: SidebarMenu, scope: a0_2, state: u7.b_2, composer: p_2, changed: Int
        ): Unit {
            // Only bits 0 and 7 count: the result is false just when bit 7 is set and bit 0 is
            // clear. For example, 128 gives false, while 129 and 0 give true.
            val parametersChanged = (changed and 0x81) != 128
            val flags = changed and 1
            // The cast assumes the composer is a j2.u; any other p_2 implementation fails here
            // with ClassCastException.
            val composerImpl = composer as j2.u
            if (composerImpl.O(flags, parametersChanged)) {
                // The `is` test also rules out null, so a null image or any non-Drawable value
                // falls to ImageNotFound.
                if (image != null && image is Drawable) {
                    // Each branch passes its own constant key to X and ends with p(false), keeping
                    // those calls paired whichever branch runs.
                    composerImpl.X(-1730838195)
                    menu.BitmapDrawableImage(image, null, composerImpl, 0, 2)
                    composerImpl.p(false)
                } else {
                    composerImpl.X(-1730705670)
                    ImageNotFound(composerImpl, 0)
                    composerImpl.p(false)
                }
            } else {
                // Reached when composerImpl.O returns false; neither image composable is called on
                // this path.
                composerImpl.R()
            }
        }

        @JvmStatic
        private fun `AIcon$lambda$110`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            // Same restart rule as AButton: changed gets bit 0 set before v_2.E.
            menu.AIcon(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `AText$lambda$104$lambda$103`(menu: SidebarMenu, table: LuaTable): Unit {
            menu.threadError(LuaTableAction(table, 8))
        }

        @JvmStatic
        private fun `AText$lambda$104$lambda$103$lambda$102`(table: LuaTable): Unit {
            // Same guard as the icon body: a nil func reached through rawget makes the click do
            // nothing.
            if (table.rawget("func").isnil()) {
                return
            }
            // Called without arguments; a non-function func raises a LuaError from checkfunction.
            table.rawget("func").checkfunction().call()
        }

        @JvmStatic
        private fun `AText$lambda$105`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.AText(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `AsynchronousConversion$lambda$91`(
            menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            menu.AsynchronousConversion(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        fun runUserLabCardCallback(table: LuaTable, state: d1_2): Unit {
            return `LuaUserLabCard$lambda$222$lambda$221$lambda$220`(table, state)
        }

        @JvmStatic
        fun onServerTypeItemClick(state: d1_2): Unit {
            return `ServerTypeItem$lambda$247$lambda$246`(state)
        }

        @JvmStatic
        fun onColumnClick(menu: SidebarMenu, table: LuaTable): Unit {
            return `LuaColumn$lambda$55$lambda$54`(menu, table)
        }

        @JvmStatic
        private fun `BitmapDrawableImage$lambda$111`(
            menu: SidebarMenu, drawable: Drawable?, modifier: r_2?, changed: Int, defaults: Int,
            composer: p_2, scopeChanged: Int
        ): Unit {
            // defaults is forwarded as is, so a null modifier stays whatever the composable treats
            // as its default.
            menu.BitmapDrawableImage(drawable, modifier, composer, v_2.E(changed or 1), defaults)
        }

        @JvmStatic
        fun recomposeMenuList(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `MenuList$lambda$139`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun recomposeServerTypeItem(
            menu: SidebarMenu, table: LuaTable, selected: Boolean, onSelect: (Any?) -> Unit,
            changed: Int, defaults: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            return `ServerTypeItem$lambda$248`(menu, table, selected, onSelect, changed, defaults, composer, scopeChanged)
        }

        @JvmStatic
        private fun `ComposeType$lambda$95`(
            menu: SidebarMenu, table: LuaTable, scope: Any?, changed: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            menu.ComposeType(table, scope, composer, v_2.E(changed or 1))
        }

        // Ignores the given value.
        @JvmStatic
        private fun `ComposeType$lambda$98$lambda$97`(text: String): Unit {
        }

        @JvmStatic
        private fun `ComposeType$lambda$99`(
            menu: SidebarMenu, table: LuaTable, scope: Any?, changed: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            menu.ComposeType(table, scope, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `ComposeWebView$lambda$260$lambda$259`(
            javaScriptEnabled: Boolean, domStorageEnabled: Boolean, url: String?,
            onPageStarted: () -> Unit, onPageFinished: () -> Unit, context: Context
        ): WebView {
            // Builds a fresh WebView on every factory call with the given context; nothing is
            // cached between calls.
            val view = WebView(context)
            // Both settings are applied before loadUrl, so they already hold for the first page
            // load and not just for later navigations.
            view.settings.javaScriptEnabled = javaScriptEnabled
            view.settings.domStorageEnabled = domStorageEnabled
            // The client is installed before loading starts, so the initial URL can also report
            // through onPageStarted and onPageFinished.
            view.webViewClient = `SidebarMenu$ComposeWebView$1$1$1$1`(onPageStarted, onPageFinished)
            view.loadUrl(url)
            // The view is returned while its first load may still be in progress.
            return view
        }

        @JvmStatic
        private fun `ComposeWebView$lambda$261`(
            menu: SidebarMenu, url: String?, modifier: r_2?, javaScriptEnabled: Boolean,
            domStorageEnabled: Boolean, onPageStarted: () -> Unit, onPageFinished: () -> Unit,
            changed: Int, defaults: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            // Restart path: all configuration arguments are replayed unchanged, and only changed
            // gets bit 0 set.
            menu.ComposeWebView(
                url, modifier, javaScriptEnabled, domStorageEnabled, onPageStarted, onPageFinished,
                composer, v_2.E(changed or 1), defaults
            )
        }

        @JvmStatic
        fun onTextFiledValueChange(table: LuaTable, menu: SidebarMenu, state: d1_2, text: String): Unit {
            return `LuaTextFiled$lambda$212$lambda$211$lambda$210`(table, menu, state, text)
        }

        @JvmStatic
        fun recomposeIcon(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `AIcon$lambda$110`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun renderDropdownMenuItems(item: Any?, composer: p_2, changed: Int): Unit {
            return `LuaDropdownMenuItems$lambda$127`(item, composer, changed)
        }

        @JvmStatic
        fun onUserLabCardStateClick(menu: SidebarMenu, state: d1_2, table: LuaTable): Unit {
            // The arguments are reordered: this takes state before table, while the private target
            // expects table before state.
            return `LuaUserLabCard$lambda$222$lambda$221`(menu, table, state)
        }

        @JvmStatic
        fun runDropdownMenuItemCallback(table: LuaTable): Unit {
            // Single-argument forwarder; no state or index accompanies the table here.
            return `LuaDropdownMenuItem$lambda$125$lambda$124$lambda$123`(table)
        }

        @JvmStatic
        fun recomposeTextFiled(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaTextFiled$lambda$213`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun onComposeTypeValueChange(text: String): Unit {
            // The target has an empty body, so the value passed in is discarded.
            return `ComposeType$lambda$98$lambda$97`(text)
        }

        @JvmStatic
        fun recomposeSetting(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaSetting$lambda$257`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun renderDropdownMenuItemText(text: String, composer: p_2, changed: Int): Unit {
            return `LuaDropdownMenuItem$lambda$122`(text, composer, changed)
        }

        @JvmStatic
        fun recomposeComposeType(
            menu: SidebarMenu, table: LuaTable, scope: Any?, changed: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            return `ComposeType$lambda$99`(menu, table, scope, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun recomposeRow(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaRow$lambda$40`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun recomposeNumberButton(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaNumberButton$lambda$166`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun recomposeButton(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaButton$lambda$49`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun runChipCallback(table: LuaTable, state: d1_2): Unit {
            return `LuaChip$lambda$195$lambda$194$lambda$193`(table, state)
        }

        @JvmStatic
        fun onUserLabCardClick(menu: SidebarMenu, table: LuaTable): Unit {
            return `LuaUserLabCard$lambda$219$lambda$218`(menu, table)
        }

        @JvmStatic
        fun recomposeSidebarMenuShow(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `SidebarMenuShow$lambda$28`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun runRowCallback(table: LuaTable): Unit {
            return `LuaRow$lambda$38$lambda$37$lambda$36`(table)
        }

        @JvmStatic
        fun runNumberButtonCallback(table: LuaTable, value: Int): Unit {
            return `LuaNumberButton$lambda$165$lambda$164$lambda$163`(table, value)
        }

        @JvmStatic
        fun runSidebarMenuShowCallback(table: LuaTable, value: Int): Unit {
            // Forwards the table and an integer, which the target receives as its second argument.
            return `SidebarMenuShow$lambda$27$lambda$23$lambda$22$lambda$21$lambda$20$lambda$19$lambda$18$lambda$17`(
                table,
                value
            )
        }

        @JvmStatic
        fun recomposeWaveSlider(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaWaveSlider$lambda$121`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun recomposeColumn(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaColumn$lambda$57`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun renderLazyColumnItem(
            table: LuaTable, menu: SidebarMenu, scope: h1.b_2, index: Int, composer: p_2, changed: Int
        ): Unit {
            // The scope and index come from the caller; the table and menu are passed to the
            // target in swapped order.
            return `LuaLazyColumn$lambda$63$lambda$62$lambda$61`(table, menu, scope, index, composer, changed)
        }

        @JvmStatic
        fun recomposeExpandable(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            return `LuaExpandable$lambda$168`(menu, table, changed, composer, scopeChanged)
        }

        @JvmStatic
        fun onChipClick(menu: SidebarMenu, state: d1_2, table: LuaTable): Unit {
            return `LuaChip$lambda$195$lambda$194`(menu, state, table)
        }

        @JvmStatic
        fun runThreadErrorAction(menu: SidebarMenu, action: () -> Unit) {
            // Passes the menu and the action straight on.
            `threadError$lambda$263`(menu, action)
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$86$lambda$85`(targetIndex: Int, scope: o_2): g0_2 {
            val transform: g0_2
            // Compares the target index with the Number that a() returns on the scope. A strictly
            // larger target picks the first pair, while an equal or smaller one picks the second.
            // For example, going from 1 to 2 takes the first branch; 2 to 2 or 2 to 1 takes the
            // second. A non-Number from a() throws ClassCastException.
            if (targetIndex > ((scope as w0.u).a() as Number).toInt()) {
                // Both branches build the same structure from n0_2.l and n0_2.n, combined with d
                // and e; they differ only in the IntValueCallback codes.
                transform = w0.j_2.d(
                    w0.n0_2.l(IntValueCallback(3)).a(w0.n0_2.d(null, 3)),
                    w0.n0_2.n(IntValueCallback(4)).a(w0.n0_2.e(null, 3))
                )
            } else {
                transform = w0.j_2.d(
                    w0.n0_2.l(IntValueCallback(5)).a(w0.n0_2.d(null, 3)),
                    w0.n0_2.n(IntValueCallback(6)).a(w0.n0_2.e(null, 3))
                )
            }
            // Field d of the result is set to the same value whichever branch ran.
            transform.d = w0.j_2.c(null, 2)
            return transform
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$86$lambda$85$lambda$81`(offset: Int): Int {
            // Helpers 81 and 84 return the offset as is, while 82 and 83 negate it, so the same
            // offset 40 yields 40 from one and -40 from the other.
            return offset
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$86$lambda$85$lambda$82`(offset: Int): Int {
            return -offset
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$86$lambda$85$lambda$83`(offset: Int): Int {
            return -offset
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$86$lambda$85$lambda$84`(offset: Int): Int {
            return offset
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$87`(
            table: LuaTable, menu: SidebarMenu, scope: w0.m, index: Int, composer: p_2, changed: Int
        ): Unit {
            // rawget(index) uses the raw integer key, so index must match the table's own keys,
            // and Lua arrays usually start at 1. A nil entry makes opttable return null and the !!
            // throws NullPointerException.
            val child = table.rawget(index).opttable(null)!!
            // Bits 1 to 3 of changed move to bits 4 to 6 and everything else is masked off. For
            // example, 6 gives 48, 14 gives 112 and 16 gives 0.
            menu.ComposeType(child, scope, composer, (changed shl 3) and 0x70)
        }

        @JvmStatic
        private fun `LuaAnimatedContent$lambda$88`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaAnimatedContent(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaAnimatedVisibility$lambda$79`(
            table: LuaTable?, menu: SidebarMenu, scope: c0_2, composer: p_2, changed: Int
        ): Unit {
            val composerImpl = composer as j2.u
            // A null table composes nothing, but it still goes through X with another key and the
            // shared p(false) below.
            if (table != null) {
                composerImpl.X(-754645177)
                // Unit is passed as the scope, and the fixed value 48 replaces the incoming
                // changed.
                menu.ComposeType(table, Unit, composerImpl, 48)
            } else {
                composerImpl.X(-787605245)
            }
            composerImpl.p(false)
        }

        @JvmStatic
        private fun `LuaAnimatedVisibility$lambda$80`(
            menu: SidebarMenu, table: LuaTable?, changed: Int, composer: p_2, scopeChanged: Int
        ): Unit {
            menu.LuaAnimatedVisibility(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaBanner$lambda$251$lambda$250`(menu: SidebarMenu, table: LuaTable, index: Int): Unit {
            // The index is bundled with the table so the Lua function can receive it when the
            // action runs.
            menu.threadError(TableIntAction(table, index, 1))
        }

        @JvmStatic
        private fun `LuaBanner$lambda$251$lambda$250$lambda$249`(table: LuaTable, index: Int): Unit {
            if (table.rawget("func").isnil()) {
                return
            }
            // The index becomes the single Lua integer argument without being shifted, so it keeps
            // whatever base the caller used.
            table.rawget("func").checkfunction().call(LuaValue.valueOf(index))
        }

        @JvmStatic
        private fun `LuaBanner$lambda$252`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaBanner(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaBasicTextField$lambda$31$lambda$30`(function: LuaFunction?, menu: SidebarMenu, text: String): Unit {
            // With no function, the text change is dropped and nothing is given to threadError.
            if (function == null) {
                return
            }
            menu.threadError(FunctionValueAction(4, function, text))
        }

        @JvmStatic
        private fun `LuaBasicTextField$lambda$31$lambda$30$lambda$29`(function: LuaFunction, text: String?): Unit {
            // The text reaches Lua as its single argument, converted by LuaValue.valueOf.
            function.call(LuaValue.valueOf(text))
        }

        @JvmStatic
        private fun `LuaBasicTextField$lambda$34$lambda$33`(function: LuaFunction?, menu: SidebarMenu, value: k0_2): Unit {
            if (function == null) {
                return
            }
            // Same pattern as the text handler above, but with code 2 and the raw value instead of
            // a String.
            menu.threadError(FunctionValueAction(2, function, value))
        }

        @JvmStatic
        private fun `LuaBasicTextField$lambda$34$lambda$33$lambda$32`(function: LuaFunction, value: k0_2?): Unit {
            // CoerceJavaToLua.coerce wraps the value itself rather than its text, so Lua receives
            // the Java object.
            function.call(CoerceJavaToLua.coerce(value))
        }

        @JvmStatic
        private fun `LuaBasicTextField$lambda$35`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaBasicTextField(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaBox$lambda$42`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaBox(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaButton$lambda$44`(state: d1_2): String? {
            // The nullable cast accepts null but throws ClassCastException if the state holds a
            // non-String.
            return state.value as String?
        }

        @JvmStatic
        private fun `LuaButton$lambda$45`(state: d1_2, text: String?) {
            state.value = text
        }

        @JvmStatic
        private fun `LuaButton$lambda$48$lambda$47`(menu: SidebarMenu, table: LuaTable, state: d1_2): Unit {
            // Like the other handlers, the Lua work goes through threadError, carrying the state
            // so the action can update it afterwards.
            menu.threadError(TableStateAction(table, state, 4))
        }

        @JvmStatic
        private fun `LuaButton$lambda$48$lambda$47$lambda$46`(table: LuaTable, state: d1_2): Unit {
            // A nil func also skips the text refresh below, so the state keeps its old value.
            if (table.rawget("func").isnil()) {
                return
            }
            table.rawget("func").checkfunction().call()
            // text is read only after the callback returns, so a callback that assigns table.text
            // puts the new value into the state. A nil text becomes the empty string.
            `LuaButton$lambda$45`(state, table.rawget("text").optjstring(""))
        }

        @JvmStatic
        private fun `LuaButton$lambda$49`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaButton(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaCheckBox$lambda$198`(state: d1_2): Boolean {
            // Casting to non-null Boolean throws if the state holds null or a non-Boolean.
            return state.value as Boolean
        }

        @JvmStatic
        private fun `LuaCheckBox$lambda$199`(state: d1_2, checked: Boolean) {
            state.value = checked
        }

        @JvmStatic
        private fun `LuaCheckBox$lambda$203$lambda$202$lambda$201`(
            menu: SidebarMenu, state: d1_2, table: LuaTable, checked: Boolean
        ): Unit {
            // The state is written before the action is handed off. The Lua function later reads
            // the state when it runs rather than using the checked argument.
            `LuaCheckBox$lambda$199`(state, checked)
            menu.threadError(TableStateAction(table, state, 5))
        }

        @JvmStatic
        private fun `LuaCheckBox$lambda$203$lambda$202$lambda$201$lambda$200`(table: LuaTable, state: d1_2): Unit {
            if (table.rawget("func").isnil()) {
                return
            }
            // The Lua function receives the current Boolean in the state as its only argument.
            table.rawget("func").checkfunction().call(LuaValue.valueOf(`LuaCheckBox$lambda$198`(state)))
        }

        @JvmStatic
        private fun `LuaCheckBox$lambda$204`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaCheckBox(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaChip$lambda$191`(state: d1_2): Boolean {
            return state.value as Boolean
        }

        @JvmStatic
        private fun `LuaChip$lambda$192`(state: d1_2, selected: Boolean) {
            state.value = selected
        }

        @JvmStatic
        private fun `LuaChip$lambda$195$lambda$194`(menu: SidebarMenu, state: d1_2, table: LuaTable): Unit {
            // Toggles the state, so true becomes false and false becomes true; the later Lua call
            // receives the toggled value.
            `LuaChip$lambda$192`(state, !`LuaChip$lambda$191`(state))
            menu.threadError(TableStateAction(table, state, 2))
        }

        @JvmStatic
        private fun `LuaChip$lambda$195$lambda$194$lambda$193`(table: LuaTable, state: d1_2): Unit {
            // optfunction(null) yields null when func is nil, and the call then ends without
            // touching Lua.
            val value: LuaValue? = table.rawget("func").optfunction(null)
            if (value == null) {
                return
            }
            value.call(LuaValue.valueOf(`LuaChip$lambda$191`(state)))
        }

        @JvmStatic
        private fun `LuaChip$lambda$196`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            menu.LuaChip(table, composer, v_2.E(changed or 1))
        }

        @JvmStatic
        private fun `LuaColumn$lambda$55$lambda$54`(menu: SidebarMenu, table: LuaTable): Unit {
            // Same hand-off as the icon and text handlers, using code 0.
            menu.threadError(LuaTableAction(table, 0))
        }

        @JvmStatic
        private fun `LuaColumn$lambda$55$lambda$54$lambda$53`(table: LuaTable): Unit {
            // A nil func, read raw without metatables, makes the column click a no-op.
            if (table.rawget("func").isnil()) {
                return
            }
            // No arguments are passed; a non-function func raises a LuaError from checkfunction.
            table.rawget("func").checkfunction().call()
        }

        @JvmStatic
        private fun `LuaColumn$lambda$57`(menu: SidebarMenu, table: LuaTable, changed: Int, composer: p_2, scopeChanged: Int): Unit {
            // Restart for the column: changed gets bit 0 set before v_2.E, like every other
            // restarter in this object.
            menu.LuaColumn(table, composer, v_2.E(changed or 1))
        }
    }
}
