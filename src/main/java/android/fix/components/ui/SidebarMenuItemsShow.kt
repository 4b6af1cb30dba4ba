/*
 * Builds a Compose sidebar whose content comes from LuaJ tables. SidebarMenuShow reads "home",
 * "items", "user" and an optional "func" from one table. It draws a scrolling column with a user
 * header and one chip per item, plus an animated pane that shows the chosen item's content, or the
 * home content until a chip is picked. Picking a chip stores it in remembered state and calls
 * "func" through threadError. ServerTypeItem is a dropdown over a Lua string array that reports
 * each pick to onSelect and to the array's own "func".
 */
package android.fix.components.ui

import android.fix.R
import android.fix.components.theme.AppTheme
import android.graphics.drawable.Drawable
import androidx.compose.animation.Animatable
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import coil.compose.SubcomposeAsyncImage
import org.luaj.vm2.LuaTable
import org.luaj.vm2.LuaValue

class SidebarMenu{
    @Composable
    fun ServerTypeItem(name:LuaTable, selected:Boolean = false, onSelect: (String) -> Unit){
        val expanded= remember{ mutableStateOf(false) }
        val selectedText= remember{ mutableStateOf("") }
        // Starts at 1 because Lua arrays are one-based, so before any pick the label shows the
        // first element; for {"A","B"} it reads "A" until "B" is chosen.
        val selectedIndex= remember{ mutableIntStateOf(1) }
        Surface(onClick = { expanded.value=true }) {
            Column {
                Row (horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically){
                    // Leading mark shown while this item is the selected one
                    if(selected){
                        Icon(painterResource(2131231148), stringResource(2131952725),
                            modifier = Modifier.size(AppTheme.size.icon),
                            tint = AppTheme.colors.primary)
                    }
                    // An empty selectedText means nothing was chosen yet, so the label falls back
                    // to the element at selectedIndex.
                    Text(text = if(selectedText.value.isEmpty()) name.rawget(selectedIndex.intValue).optjstring("")
                    else selectedText.value, style = AppTheme.typography.labelMedium,
                        color = AppTheme.colors.primary)
                    Icon(painterResource(R.drawable.twotone_arrow_drop_down_24), null,
                        modifier = Modifier.size(AppTheme.size.iconSmall),
                        tint = AppTheme.colors.primary)
                }
                DropdownMenu(expanded = expanded.value, onDismissRequest = {expanded.value=false},
                    containerColor = AppTheme.colors.surface) {
                    // The Lua length operator gives the element count; checkint raises a LuaError
                    // if it is not an integer.
                    val lent=name.len().checkint()
                    for (i in 1..lent){
                        // A non-string element raises a LuaError while the menu composes.
                        val lv=name.rawget(i).checkjstring()
                        // The row for selectedIndex gets primary colouring. A click stores the
                        // text, notifies onSelect, closes the menu and records the index, then
                        // calls the array's "func" with the one-based index i; optfunction yields
                        // null when "func" is absent, so the call is skipped.
                        DropdownMenuItem(text = { Text(text = lv, style = AppTheme.typography.labelMedium,
                            color = if (selectedIndex.intValue==i) AppTheme.colors.onPrimary else AppTheme.colors.onSurface) },
                            onClick = {
                            selectedText.value=lv
                            onSelect(lv)
                                expanded.value=false
                                selectedIndex.intValue=i
                                threadError { name.rawget("func").optfunction(null)?.call(LuaValue.valueOf(i)) } },
                            modifier = Modifier.padding(horizontal = 8.dp)
                                .clip(AppTheme.shape.r300)
                                .background(if (selectedIndex.intValue==i) AppTheme.colors.primary else Color.Transparent))
                    }
                }
            }
        }
    }
    @Composable
    fun SidebarMenuShow(table: LuaTable){
        // Null means no chip is chosen, which makes the right-hand pane fall back to homeItem.
        val selectedItem=remember{mutableStateOf<MenuItem?>(null)}
        val home=table.rawget("home").opttable(null)
        // Remembered, so the home content is built once from the table seen at first composition.
        val homeItem=remember{ MenuItem("", content = { if(home!=null) ComposeType(home, this@SidebarMenu) }) }
        val entries=table.rawget("items").checktable()
        // Built once on first composition; a later change in the length of "items" does not add or
        // remove chips.
        val menuItems=remember{
            val list=ArrayList<MenuItem>()
            // Runs from 1 to the Lua length, so an empty "items" array yields no chips. Each
            // content lambda captures its own i and re-reads entries[i] each time it composes.
            for (i in 1..entries.len().checkint()){
                list.add(MenuItem(entries.rawget(i).checktable().rawget("title").optjstring(""),
                    content = { ComposeType(entries.rawget(i).checktable(), list) }))
            }
            list
        }
        // checktable raises a LuaError if "user" is missing, so this table is required while
        // "home" is optional.
        val user=table.rawget("user").checktable()
        Row {
            LazyColumn {
                item {
                    Column(modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        // LaunchedEffect(Unit) starts one coroutine for this header's lifetime,
                        // fading the name from green to red and back, 2000 ms each way, until it
                        // leaves composition.
                        val nameColor=remember{ Animatable(Color.Green) }
                        LaunchedEffect(Unit) {
                            while (true) {
                                nameColor.animateTo(Color.Red, tween(2000))
                                nameColor.animateTo(Color.Green, tween(2000))
                            }
                        }
                        val userName=user.rawget("name").optjstring("")
                        val icon=user.rawget("icon").optjstring("")
                        val drawable=user.rawget("drawable").optuserdata(null)
                        // Coil loads the "icon" string; if loading fails, the "drawable" userdata
                        // is shown when it is an Android Drawable, otherwise ImageNotFound.
                        SubcomposeAsyncImage(model = icon, contentDescription = stringResource(2131952739),
                            modifier = Modifier.size(AppTheme.size.s48).clip(CircleShape).clickable {
                                // Tapping the avatar returns to the home content and writes -1
                                // into the user table's "selectedPosition".
                                selectedItem.value=homeItem
                                user.rawset("selectedPosition", LuaValue.valueOf(-1L))
                            },
                            error = {
                                if(drawable!=null && drawable is Drawable){
                                    BitmapDrawableImage(drawable)
                                }else{
                                    ImageNotFound()
                                }
                            })
                        Text(text = userName, color = nameColor.value, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Each chip is keyed by its list position.
                items(count = menuItems.size, key = { it }) { index ->
                    val item=menuItems[index]
                    MenuChip(Modifier.animateContentSize().width(80.dp), item.title,
                        selected = selectedItem.value==item,
                        onClick = {
                            selectedItem.value=item
                            threadError {
                                // "func" is optional; it receives the zero-based index, so the
                                // third chip passes 2, unlike the one-based index from
                                // ServerTypeItem.
                                if(!table.rawget("func").isnil()){
                                    table.rawget("func").checkfunction().call(LuaValue.valueOf(index))
                                }
                            }
                        })
                }
            }
            // The transition runs when selectedItem changes to a different MenuItem.
            AnimatedContent(targetState = selectedItem.value) { current ->
                if(current!=null) current.content() else homeItem.content()
            }
        }
    }

    @Composable
    fun ComposeType(table:LuaTable,parent:Any){
        LazyColumn(){
            // Lua arrays are one-based, so list row 0 reads table[1]; an element that is not a
            // table raises a LuaError.
            items(count = table.len().toInt()) { index ->
                val tb=table[index+1].checktable()
                // A missing "name" field shows as an empty string.
                Text(text = tb["name"].optjstring(""))
            }
        }
    }
    /**
     * Runs the callback at once on the calling thread, so Lua calls from click handlers run on the
     * UI thread.
     */
    fun threadError(callback: () -> Unit){
        callback.invoke()
    }
    /**
     * Draws any Drawable by turning it into a bitmap with the androidx core toBitmap extension,
     * then into a Compose ImageBitmap.
     */
    @Composable
    fun BitmapDrawableImage(
        drawable: Drawable, // 传入 BitmapDrawable 类型的 Drawable
        modifier: Modifier = Modifier
    ) {
        // 1. 将 Drawable 转换为 Bitmap
        val bitmap = drawable.toBitmap()
        // 2. 将 Bitmap 转换为 ImageBitmap（Compose 渲染所需类型）
        val imageBitmap = bitmap.asImageBitmap()
        // 3. 用 Image 组件渲染
        Image(
            bitmap = imageBitmap,
            contentDescription = null, // 建议添加描述，增强可访问性
            modifier = modifier
        )
    }
}
