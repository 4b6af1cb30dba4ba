/*
 * Builds a two-pane sidebar screen from a Lua table, with a narrow list of titles on the left and,
 * on the right, a pane that animates to the chosen entry's Lua-drawn content. SidebarMenuShow
 * reads "menus" (titles), "compose" (content tables at the same indices) and "main" (banner and
 * stored selection). It writes the scroll position and the selected index back into those tables,
 * so they outlive each composition. contentLua runs a table's "content" function with a fresh
 * table of Compose helpers. threadError runs a block on another thread, through an executor when
 * one is set.
 */
package android.fix.components.ui

import android.fix.components.theme.AppTheme

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import java.util.concurrent.ExecutorService

import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue
import org.luaj.vm2.lib.compose.ModifierWrapper
import org.luaj.vm2.lib.jse.CoerceJavaToLua

object SidebarMenu {
    private val currentThread = mutableStateOf<Thread?>(null)
    private val executor: ExecutorService? = null
    var activeRun by mutableStateOf(false)
    
    // 支持的组件类型列表
    private val SUPPORTED_COMPOSE_TYPES = setOf(
        "SidebarMenu"
    )

    data class ComposeItem(
        val composeType: String,
        val composeTable: LuaTable,
        val id: Int = 0
    )

    /**
     * Pairs a title with the composable that draws its pane; the content lambdas pass their own
     * receiver scope on to contentLua.
     */
    data class MenuItem(val title: String, val content: @Composable () -> Unit) {}

    @Composable
    fun SidebarMenuShow(
        table: LuaTable?
    ) {
        // Starts null, which shows the banner pane.
        var selectedItem by remember { mutableStateOf<MenuItem?>(null) }

        // <editor-fold>
        val menus = table!!.rawget("menus").checktable()
        // Like menus, compose and main must be tables or checktable throws; only banner may be
        // absent.
        val contents = table.rawget("compose").checktable()
        val main = table.rawget("main").checktable()
        val banner = main.rawget("banner").opttable(null)
        // The banner entry is titled "user" and draws nothing when main has no banner table.
        val mainBanner = MenuItem("user") {
            if (banner != null) {
                contentLua(banner, this)
            }
        }
        // A value of -1 means the banner is selected or no selection has been stored.
        val selectedPosition = main.rawget("selectedPosition").optint(-1)

        // Rebuilt only when the menus or compose table changes identity, not when their contents
        // change.
        val luaContents = remember(menus, contents) {
            val menuItems = mutableListOf<MenuItem>()
            // Lua arrays are 1-based, so for menus {"A","B"} the length is 2 and list positions 0
            // and 1 read compose[1] and compose[2]; position p always maps to compose[p+1].
            for (i: Int in 1..menus.len().checkint()) {

                // A title with no compose entry at its index gets an empty pane.
                menuItems.add(MenuItem(menus.rawget(i).checkjstring()) { if (contents.rawget(i) != LuaValue.NIL) contentLua(contents.rawget(i).checktable(), this) })
            }
            menuItems
        }
        // </editor-fold>
        Row(Modifier.fillMaxSize()) {
            Column(
                Modifier.width(100.dp).fillMaxHeight()
                    .background(AppTheme.colors.secondaryContainer)
            ) {

                val listState = rememberLazyListState()
                // Each change of first visible item or offset is written into menus as "index" and
                // "scroll", so a later composition with the same menus table can restore it.
                LaunchedEffect(listState) {
                    snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
                        .collect { (index, scroll) ->
                            menus.rawset("index", index)
                            menus.rawset("scroll", scroll)
                        }
                }
                // Read on every composition, defaulting to the top of the list.
                val index = menus.rawget("index").optint(0)
                val scroll = menus.rawget("scroll").optint(0)
                // Keyed on listState, so it jumps to the stored position once rather than on every
                // recomposition.
                LaunchedEffect(listState) {
                    listState.scrollToItem(index, scroll)
                }
                LazyColumn(
                    Modifier.padding(12.dp),
                    listState,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The banner row sits ahead of the Lua items and is not part of luaContents,
                    // so the positions from itemsIndexed still index luaContents from 0.
                    item {
                        BasicText(mainBanner.title, Modifier.clickable {
                            selectedItem = mainBanner
                            main.rawset("selectedPosition", -1)
                        })
                    }
                    itemsIndexed(luaContents) { position, menuItem ->
                        BasicText(menuItem.title, Modifier.clickable {
                            selectedItem = menuItem
                            // Stored in main so the selection survives; tapping the second title
                            // stores 1, which the check below turns back into that item.
                            main.rawset("selectedPosition", position)
                        })
                    }
                }
            }
            // The stored position gives the selected item on every recomposition; a tap on the banner
            // stores -1. A position past the end gives null, which shows the banner.
            if (selectedPosition != -1) {
                selectedItem = luaContents.getOrNull(selectedPosition)
            }
            Box(
                Modifier.fillMaxHeight().fillMaxWidth()
                    .background(AppTheme.colors.container),
                contentAlignment = Alignment.Center
            ) {
                Box(Modifier.padding(4.dp).clip(AppTheme.shape.r350)) {
                    // A null target draws the banner.
                    AnimatedContent(selectedItem, label = "") { target ->
                        (target ?: mainBanner).content()
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the table's "content" is a function. That function gets env as its
     * single argument, which holds Modifier wrapped around vScope, the color, shape and text-unit
     * helpers, and the table itself.
     */
    @Composable
    fun contentLua(luaTable: LuaTable, vScope: Any) {
        val content = luaTable.rawget("content")
        if (!content.isfunction()) return

        // Built anew on every composition, so values put in env do not persist.
        val env = LuaTable().apply {
            rawset("Modifier", CoerceJavaToLua.coerce(ModifierWrapper(Modifier, vScope)))
            rawset("Color", ColorUtils())
            rawset("Shape", ShapeUtils())
            rawset("TextUnit", TextUnitUtils())
            
            // The table keeps the target color; the current animated color goes into env, so the Lua
            // content reads the animating value through its argument's animateColor.
            val animateColor = luaTable.rawget("animateColor").optuserdata(null) as Color?
            if (animateColor != null) {
                val animate by animateColorAsState(animateColor, label = "contentColor")
                rawset("animateColor", CoerceJavaToLua.coerce(animate))
            }
            // Lets the Lua function reach its own table, for example to change its target
            // animateColor.
            rawset("this", luaTable)
        }
        content.checkfunction().call(env)
    }

    /**
     * Returns the raw value for key, falling back to defaultValue only when the lookup throws.
     */
    fun safeGet(luaTable: LuaTable, key: String, defaultValue: LuaValue): LuaValue {
        return try {
            luaTable.rawget(key)!!
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * With no executor, each call starts a new thread for onRun; otherwise the block is submitted
     * to the executor.
     */
    fun threadError(onRun: () -> Unit) {
        val controlledExecutor = executor
        if (controlledExecutor == null) {
            Thread {
                try {
                    onRun()
                } catch (e: Exception) {
                }
            }.start()
            return
        }

        // A shut-down executor gets nothing, and onRun is not run.
        if (controlledExecutor.isShutdown) return

        controlledExecutor.submit(Runnable {
            try {
                onRun()
            } catch (e: Exception) {
            }
        })
    }
}
