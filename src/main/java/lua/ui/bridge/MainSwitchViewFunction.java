/*
 * Parses a Lua array of item tables into MainSwitch items, then builds a MainSwitch and hands it
 * to the UI thread. The calling script thread blocks on a per-call lock until the UI task lets it
 * go, and the view it produced is then returned to Lua as userdata. The parsing matches
 * MainSwitchFunction, but the result is the view rather than a fixed number.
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
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public final class MainSwitchViewFunction extends LuaApiFunction {
public Globals luaGlobals;
public ScriptHost luaHost;

    @Override
    public Varargs invoke2(final Varargs args)  {
        final ArrayList<MainSwitch.Item> data = new ArrayList<>();
        final LuaTable tables = args.checktable(1);
        // keyCount counts entries, so items must sit at keys 1 to n with no gaps. A hole makes
        // tables.get(i) nil, and checktable then fails.
        final int count = tables.keyCount();
        int i = 0;
        while (i < count) {
            i++;
            final LuaTable table = tables.get(i).checktable();
            String title = table.get("title").checkjstring();
            LuaFunction func = table.get("func").checkfunction();
            MainSwitch.Item item = new MainSwitch.Item();
            // If isCheck is absent the item keeps its default; any non-boolean value raises a Lua
            // error.
            if (!table.get("isCheck").isnil()) {
            item.setCheck(table.get("isCheck").checkboolean());
            }
            item.setTable(table);
            item.setTitle(title);
            item.setFunc(func);
            data.add(item);
        }
        final MainSwitch ms=new MainSwitch(MainService.context,args,luaHost);
        ms.setLuaGlobals(luaGlobals);
        ms.setDataList(data);
        // Each call makes its own lock, so script threads calling this at the same time do not
        // share one.
        final Object lock=new Object();
        // Posting the task and waiting both happen while this thread holds the lock's monitor.
        synchronized(lock)
        {
        // block until the UI thread has built the view
        ThreadManager.runOnUiThread(new UiRunnable(18,ms,lock,false));
        ScriptHost.waitFor(lock);
        }
        // getView is read only after the wait returns, once the UI task has had its turn with ms.
        return CoerceJavaToLua.coerce(ms.getView());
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
