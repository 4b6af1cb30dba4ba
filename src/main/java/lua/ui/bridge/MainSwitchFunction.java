/*
 * Turns a Lua array of item tables into MainSwitch items, then builds a MainSwitch from the call
 * arguments, the host and the globals, and posts it to the UI thread. invoke2 does not wait for
 * that UI task to run, so the script gets its result before anything is shown.
 */
package lua.ui.bridge;

import android.ext.MainService;
import android.ext.ThreadManager;
import android.ext.LuaApiFunction;
import android.ext.ScriptHost;
import android.fix.floating.view.MainSwitch;

import uitask.UiRunnable;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MainSwitchFunction extends LuaApiFunction  {
/**
 * Both fields are read on every call and passed to the new MainSwitch unchanged.
 */
public Globals luaGlobals;
public ScriptHost luaHost;

    @Override
    public Varargs invoke2(final Varargs args)  {
        final ArrayList<MainSwitch.Item> data = new ArrayList<>();
        final LuaTable tables = args.checktable(1);
        // keyCount only counts entries; items are read by index 1 to n, so every counted entry
        // must be a table at a consecutive integer key, or checktable raises a Lua error.
        final int count = tables.keyCount();
        // The increment comes first, so with count 3 items are read at keys 1, 2 and 3.
        int i = 0;
        while (i < count) {
            i++;
            final LuaTable table = tables.get(i).checktable();
            String title = table.get("title").checkjstring();
            LuaFunction func = table.get("func").checkfunction();
            MainSwitch.Item item = new MainSwitch.Item();
            // isCheck is optional. When it is absent, the item keeps the default from
            // MainSwitch.Item. When it is present, it must be a boolean or checkboolean raises a
            // Lua error.
            if (!table.get("isCheck").isnil()) {
            item.setCheck(table.get("isCheck").checkboolean());
            }
            // The whole source table is stored on the item, alongside the parsed title and func.
            item.setTable(table);
            item.setTitle(title);
            item.setFunc(func);
            data.add(item);
        }
        MainSwitch ms = new MainSwitch(MainService.context,args,luaHost);
        ms.setDataList(data);
        ms.setLuaGlobals(luaGlobals);
// The task is only posted here. The view may not exist yet when the value below reaches the
// script.
ThreadManager.runOnUiThread(new UiRunnable(12,this,ms));
        // The result is 1 whatever the UI later does.
        return LuaValue.valueOf(1);
    }
 

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String usage() {
        return "gg.mainLua(string text [, string positive = 'ok' [, string negative = nil [, string neutral = nil]]]) -> int: 0 = cancel, 1 = positive, 2 = negative, 3 = neutral";
    }
}
