package lua.ui.bridge;

import android.ext.LuaApiFunction;
import android.ext.ScriptHost;
import android.ext.ThreadManager;
import android.ext.Tools;
import android.fix.rail.MainRail;

import org.luaj.vm2.Globals;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/** gg.mainRail(content [, selected = 1 [, labelMode = -1]]): opens a MainRail window and returns the rail. */
public final class MainRailFunction extends LuaApiFunction {
    public Globals luaGlobals;
    public ScriptHost luaHost;

    @Override
    public Varargs invoke2(final Varargs args) {
        final MainRail rail = new MainRail(args.checktable(1), args.optint(2, 1), args.optint(3, -1), luaGlobals);
        final Object lock = new Object();
        synchronized (lock) {
            // init and show inflate and add the window, so they run on the UI thread; the script waits for them.
            ThreadManager.runOnUiThread(() -> {
                try {
                    rail.init();
                    rail.show();
                } catch (RuntimeException e) {
                    Tools.alertBigText("悬浮窗错误", e, 1);
                } finally {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            });
            ScriptHost.waitFor(lock);
        }
        return CoerceJavaToLua.coerce(rail);
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public String usage() {
        return "gg.mainRail(table content [, int selected = 1 [, int labelMode = -1]]) -> MainRail";
    }
}
