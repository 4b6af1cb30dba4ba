/*
 * Builds a ThreadListView from the script's gg.threadTable. Each entry supplies a display name and
 * the ScriptThread stored under "this", which together become one list item. The view is then
 * prepared on the UI thread while the calling thread blocks on a per-call lock. The finished view
 * is returned to Lua, and the call's own argument is passed only to the view constructor.
 */
package lua.ui.bridge;

import android.ext.MainService;
import android.ext.ThreadManager;
import android.ext.LuaApiFunction;
import android.ext.ScriptThread;
import android.ext.ScriptHost;
import android.fix.floating.view.ThreadListView;

import uitask.UiRunnable;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public final class ThreadListFunction extends LuaApiFunction  {

/**
 * Read on each call to find gg.threadTable, and handed to the view.
 */
public Globals luaGlobals;
    
    @Override
    public Varargs invoke2(final Varargs args) {
        final ArrayList<ThreadListView.Item> data = new ArrayList<>();
        final LuaTable table = luaGlobals.get("gg").get("threadTable").checktable();
        // len() is evaluated again on each pass. Entries are read at Lua keys 1 to n while i
        // counts from zero, so the first thread comes from key 1 and gets size 0.
        for (int i = 0;i<table.len().checkint();i++) {
            final LuaTable tb = table.get(i+1).checktable();
            String title = tb.get("name").checkjstring();
            // "this" must be userdata wrapping a ScriptThread. Other userdata fails the cast with
            // ClassCastException, and a value that is not userdata raises a Lua error.
            final ScriptThread t = (ScriptThread) tb.get("this").checkuserdata();
            ThreadListView.Item item = new ThreadListView.Item();
            item.setThread(t);
            item.setTitle(title);
            // The subtitle is the Java thread's name, which can differ from the Lua-side name used
            // as the title.
            item.setSubTitle(t.getName());
            // setSize receives the item's zero-based position in the list.
            item.setSize(i);
            data.add(item);
        }
       
        final ThreadListView tlv=new ThreadListView(MainService.context,args);
        tlv.setDataList(data);
        tlv.setLuaGlobals(luaGlobals);
          final Object lock=new Object();
                    synchronized(lock)
                    {
         // Posting and waiting share one monitor. getView below runs only after waitFor returns.
         ThreadManager.runOnUiThread(new UiRunnable(20,tlv,lock,false));
                        
                        ScriptHost.waitFor(lock);
                    }
        return CoerceJavaToLua.coerce(tlv.getView());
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
