/*
 * One class serves two Lua functions, chosen by the mode fixed at construction. Mode 0 goes
 * through fetchView and posts a TabTask with code 5, and any other mode posts one with code 6.
 * Both paths need a View as argument 2, block the script thread on a per-call lock until the UI
 * task finishes, then return the tab field coerced to Lua. The lazily built order table and tab
 * are instance state that carries over between calls.
 */
package lua.ui.bridge;

import android.ext.ThreadManager;
import android.ext.LuaApiFunction;
import android.ext.ScriptHost;
import android.fix.floating.view.MainTab;
import android.view.View;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public final class MainTabFunction extends LuaApiFunction {
public Globals luaGlobals;
public ScriptHost luaHost;
/**
 * 0 selects fetchView; every other value takes the default branch of invoke2.
 */
public final int mode;
    /**
     * Set by the TabTask on the UI thread, then read back by the script thread after the wait.
     */
    public MainTab tab;
    public MainTabFunction(int mode)
    {
        this.mode=mode;
    }
 
    /**
     * Built on the first call in either mode, holding an empty table under "lock". Later calls
     * reuse it.
     */
    public LuaTable order;
    private  Varargs fetchView(final Varargs args)
    {
        if(order==null)
        {
                    order=new LuaTable();
                    order.set("lock", new LuaTable());
        }
        // checkuserdata raises a Lua error when argument 2 is not userdata. Userdata that is not a
        // View gets a fixed message string back instead, and no task is posted.
        if(!(args.checkuserdata(2) instanceof View))
        {
            
            return LuaValue.valueOf("参数2非view");
        }
        final Object lock=new Object();
        synchronized(lock)
        {
        // the UI task fills in tab, then releases the lock
        ThreadManager.runOnUiThread(new TabTask(this,args,lock,5));
        
        ScriptHost.waitFor(lock);
        }
        // tab holds whatever the UI task stored during this call.
        return CoerceJavaToLua.coerce(tab);
    }
    @Override
    public Varargs invoke2(final Varargs args)  {
        // The two branches differ only in the task code given to TabTask: 5 here against 6 below.
        switch(mode) {
            case 0:
                return fetchView(args);
            default:
            // This repeats fetchView's lazy setup, so order exists whichever mode runs first.
            if(order==null)
                    {
                    order=new LuaTable();
                    order.set("lock", new LuaTable());
                    }
                LuaValue tabView;
                // A non-View argument returns the same message string as fetchView, without
                // touching the UI.
                if(!(args.checkuserdata(2) instanceof View))
                {
                    tabView=LuaValue.valueOf("参数2非view");
                }else{
                    final Object lock=new Object();
                    synchronized(lock)
                    {
                       ThreadManager.runOnUiThread(new TabTask(this,args,lock,6));
                       
                        ScriptHost.waitFor(lock);
                    }
                    
                   // Read after waitFor returns, so it reflects the tab the code-6 task stored.
                   tabView=CoerceJavaToLua.coerce(tab);
                }
                
                return tabView;
        }
    }
 

    @Override
    public int getMaxArgs() {
         // Both modes report the same limit.
         switch(mode) {
            case 0:
                return 1;
            default:
                return 1;
              }
    }

    @Override
    public String usage() {
        switch(mode) {
            case 0:
                return "gg.mainLua(string text [, string positive = 'ok' [, string negative = nil [, string neutral = nil]]]) -> int: 0 = cancel, 1 = positive, 2 = negative, 3 = neutral";
            default:
                return "gg.mainLua(string text [, string positive = 'ok' [, string negative = nil [, string neutral = nil]]]) -> int: 0 = cancel, 1 = positive, 2 = negative, 3 = neutral";
        }
}
}
