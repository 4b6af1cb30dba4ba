package android.ext;

import android.os.Looper;

import lua.ui.bridge.MainRailFunction;
import lua.ui.bridge.MainSwitchFunction;
import lua.ui.bridge.MainSwitchViewFunction;
import lua.ui.bridge.MainTabFunction;
import lua.ui.bridge.ThreadListFunction;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.File;

/**
 * One running script: its luaj Globals, and the `gg` table of the bridge functions, each given these
 * globals and this host. A script thread that is interrupted stops at its next instruction.
 */
public class ScriptHost {
    public final Globals globals = JsePlatform.standardGlobals();

    public ScriptHost() {
        globals.load(new DebugLib() {
            @Override
            public void onInstruction(int pc, org.luaj.vm2.Varargs v, int top) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new LuaError("脚本已停止");
                }
                super.onInstruction(pc, v, top);
            }
        });
        LuaTable gg = new LuaTable();
        gg.set("threadTable", MainService.threadTable);
        MainSwitchFunction mainSwitch = new MainSwitchFunction();
        mainSwitch.luaGlobals = globals;
        mainSwitch.luaHost = this;
        gg.set("mainSwitch", mainSwitch);
        MainSwitchViewFunction mainSwitchView = new MainSwitchViewFunction();
        mainSwitchView.luaGlobals = globals;
        mainSwitchView.luaHost = this;
        gg.set("mainSwitchView", mainSwitchView);
        for (int mode = 0; mode < 2; mode++) {
            MainTabFunction mainTab = new MainTabFunction(mode);
            mainTab.luaGlobals = globals;
            mainTab.luaHost = this;
            gg.set(mode == 0 ? "mainTab" : "mainTab1", mainTab);
        }
        MainRailFunction mainRail = new MainRailFunction();
        mainRail.luaGlobals = globals;
        mainRail.luaHost = this;
        gg.set("mainRail", mainRail);
        ThreadListFunction threadList = new ThreadListFunction();
        threadList.luaGlobals = globals;
        gg.set("threadList", threadList);
        globals.set("gg", gg);
    }

    /** Runs the script file on its own ScriptThread. */
    public ScriptThread start(File file) {
        ScriptThread thread = new ScriptThread(this, file);
        thread.start();
        return thread;
    }

    /** Calls a function of the script off the UI thread, as the script's own code; a Lua error is reported. */
    public void call(LuaFunction function, LuaValue arg) {
        new Thread(() -> {
            try {
                function.call(arg);
            } catch (LuaError e) {
                Tools.alertBigText("脚本错误", e, 1);
            }
        }, "script-callback").start();
    }

    /**
     * Waits until a UI task releases the lock, which the caller holds. Returns at once on the main
     * thread, where the task has already run inline. An interrupt (the script was stopped) ends the script.
     */
    public static void waitFor(Object lock) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        try {
            lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LuaError("脚本已停止");
        }
    }
}
